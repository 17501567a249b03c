/* Part of the server stand-in (see StubServer): the endpoints of the app's question area. */
package com.app.okxueche.server;

class QuestionRoutes {
    static void register(StubServer s) {
    }
}
