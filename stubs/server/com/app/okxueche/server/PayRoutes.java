/* Part of the server stand-in (see StubServer): the endpoints of the app's pay area. */
package com.app.okxueche.server;

class PayRoutes {
    static void register(StubServer s) {
    }
}
