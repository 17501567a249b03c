/* Part of the server stand-in (see StubServer): the endpoints of the app's coach area. */
package com.app.okxueche.server;

class CoachRoutes {
    static void register(StubServer s) {
    }
}
