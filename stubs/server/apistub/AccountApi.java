/*
 * Part of the API server stand-in (see ApiServer): accounts: log in, register, activation, sessions, passwords, profile.
 */
package apistub;

final class AccountApi {

    private AccountApi() {
    }

    static void register(ApiServer server) {
    }
}
