/*
 * Part of the API server stand-in (see ApiServer): tickets, price requests and notifications.
 */
package apistub;

final class MessageApi {

    private MessageApi() {
    }

    static void register(ApiServer server) {
    }
}
