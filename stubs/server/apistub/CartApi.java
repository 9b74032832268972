/*
 * Part of the API server stand-in (see ApiServer): the cart, adding orders, prices, discount codes and checkout.
 */
package apistub;

final class CartApi {

    private CartApi() {
    }

    static void register(ApiServer server) {
    }
}
