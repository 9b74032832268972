/*
 * Part of the API server stand-in (see ApiServer): accounts: log in, register, activation,
 * sessions, passwords, profile.
 */
package apistub;

import org.json.JSONException;
import org.json.JSONObject;

final class AccountApi {

    private AccountApi() {
    }

    static void register(ApiServer server) {
        Store store = server.store;
        store.load("seed-account.json");
        server.on("user/login", request -> {
            int companyId = request.companyId();
            for (JSONObject user : store.where("users", u -> u.optInt("company_id") == companyId)) {
                boolean named = request.str("username").equals(user.optString("username"))
                        || request.str("username").equals(user.optString("mobile"));
                if (named && request.str("password").equals(user.optString("password"))) {
                    if (!user.optBoolean("active", true)) {
                        throw new ApiServer.ApiError("This account is not activated yet");
                    }
                    return session(store, user, store.newSession(user));
                }
            }
            throw new ApiServer.ApiError("The username or password is wrong");
        });
        server.on("user/refresh", request -> session(store, request.requireUser(), request.str("token")));
        server.on("user/logout", request -> {
            store.endSession(request.str("token"));
            return null;
        });
    }

    /** The user as the app reads it (User.fromJson), without the password. */
    static JSONObject userJson(JSONObject user) throws JSONException {
        JSONObject json = new JSONObject(user.toString()).put("user_id", user.getInt("id"));
        json.remove("password");
        return json;
    }

    static JSONObject session(Store store, JSONObject user, String token) throws JSONException {
        return new JSONObject().put("token", token).put("user", userJson(user));
    }
}
