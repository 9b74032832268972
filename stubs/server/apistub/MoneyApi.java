/*
 * Part of the API server stand-in (see ApiServer): credit, charge, gateways, transactions, cheques and receipts.
 */
package apistub;

final class MoneyApi {

    private MoneyApi() {
    }

    static void register(ApiServer server) {
    }
}
