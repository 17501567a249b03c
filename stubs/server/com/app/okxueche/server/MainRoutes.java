/* Part of the server stand-in (see StubServer): the endpoints of the app's main area. */
package com.app.okxueche.server;

class MainRoutes {
    static void register(StubServer s) {
    }
}
