/*
 * Part of the API server stand-in (see ApiServer): shops, provinces and cities, slides, settings and pages.
 */
package apistub;

final class ShopApi {

    private ShopApi() {
    }

    static void register(ApiServer server) {
        server.store.load("seed-shop.json");
    }
}
