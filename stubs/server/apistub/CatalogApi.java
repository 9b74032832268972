/*
 * Part of the API server stand-in (see ApiServer): categories, products, options, galleries and uploads.
 */
package apistub;

final class CatalogApi {

    private CatalogApi() {
    }

    static void register(ApiServer server) {
    }
}
