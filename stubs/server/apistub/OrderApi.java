/*
 * Part of the API server stand-in (see ApiServer): orders, cancelling, sending ready orders, shipments and addresses.
 */
package apistub;

final class OrderApi {

    private OrderApi() {
    }

    static void register(ApiServer server) {
    }
}
