/*
 * Part of the API server stand-in (see ApiServer): accounts: log in, register, activation,
 * sessions, passwords (the address book, user/profile, is in CartApi).
 */
package apistub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Random;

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
        // the register form's fields (ProductCode rows) and its occupation list (Department rows)
        server.on("user/register-fields", request -> new JSONArray(companyRows(store, "register_fields", request.companyId())));
        server.on("user/departments", request -> new JSONArray(companyRows(store, "occupations", request.companyId())));
        // availability checks of the register form: success when no account of the shop has the value
        server.on("user/check-username", request -> free(store, request, "username", "This username is taken"));
        server.on("user/check-mobile", request -> free(store, request, "mobile", "This mobile number is already registered"));
        server.on("user/check-email", request -> free(store, request, "email", "This email is already registered"));
        // register: an inactive account and an activation code sent to its mobile
        server.on("user/register", request -> {
            int companyId = request.companyId();
            for (String key : new String[]{"username", "mobile", "password"}) {
                if (!request.has(key)) {
                    throw new ApiServer.ApiError("The " + key + " is required");
                }
            }
            free(store, request, "username", "This username is taken");
            free(store, request, "mobile", "This mobile number is already registered");
            free(store, request, "email", "This email is already registered");
            JSONObject user = new JSONObject().put("company_id", companyId).put("active", false).put("role_id", 1)
                    .put("credit", 0).put("is_partner", request.integer("is_partner"));
            for (String key : new String[]{"name", "username", "password", "mobile", "email"}) {
                user.put(key, request.str(key));
            }
            // the other fields come under their ProductCode codes
            for (int code = 3; code < FIELD_KEYS.length; code++) {
                if (request.params.containsKey(String.valueOf(code))) {
                    user.put(FIELD_KEYS[code], request.str(String.valueOf(code)));
                }
            }
            for (String key : new String[]{"city", "occupation_id"}) {
                user.put(key, user.optInt(key));
            }
            // the form sends its gender entry's id: 2 male, 3 female
            user.put("gender", Math.max(0, user.optInt("gender") - 1));
            if (!user.optString("birthday").isEmpty()) {
                user.put("birthday", birthday(user.getString("birthday")));
            }
            store.insert("users", user);
            issueCode(store, user, "activation", user.getString("mobile"), "کد اعتبارسنجی شما: ");
            return null;
        });
        server.on("user/activate-mobile", request -> {
            JSONObject code = openCode(store, request.companyId(), "activation", request.str("code"),
                    c -> c.optString("to").equals(request.str("mobile")), "The activation code is wrong");
            JSONObject user = store.find("users", code.getInt("user_id")).put("active", true);
            return session(store, user, store.newSession(user));
        });
        // forgot password: the account's channels, a code sent by one of them, a new password with the code
        server.on("user/find", request -> {
            JSONObject user = account(store, request);
            return new JSONObject().put("email", user.optString("email")).put("mobile", user.optString("mobile"));
        });
        server.on("user/send-code", request -> {
            JSONObject user = account(store, request);
            String to = user.optString(request.integer("code_type") == 1 ? "email" : "mobile");
            if (to.isEmpty()) {
                throw new ApiServer.ApiError("This account has no such contact");
            }
            issueCode(store, user, "password", to, "کد تغییر رمز عبور: ");
            return null;
        });
        server.on("user/reset-password", request -> {
            if (!request.has("password")) {
                throw new ApiServer.ApiError("The password is required");
            }
            JSONObject code = openCode(store, request.companyId(), "password", request.str("reset_token"), c -> true,
                    "The code is wrong or has been used");
            store.find("users", code.getInt("user_id")).put("password", request.str("password"));
            return null;
        });
    }

    /** The user row keys of the register form's ProductCode codes (1 email and 2 mobile come by name). */
    private static final String[] FIELD_KEYS = {null, "email", "mobile", "phone", "office", "postal_code", "gender",
            "city", "birthday", "occupation_id", "address", "melli_code", "phone2", "phone3", "method_acquainting",
            "reagent_code"};

    private static final Random RANDOM = new Random();

    private static List<JSONObject> companyRows(Store store, String table, int companyId) {
        return store.where(table, row -> row.optInt("company_id") == companyId);
    }

    private static Object free(Store store, ApiRequest request, String key, String taken) throws ApiServer.ApiError {
        int companyId = request.companyId();
        String value = request.str(key);
        if (!value.isEmpty() && !store.where("users", u -> u.optInt("company_id") == companyId
                && value.equalsIgnoreCase(u.optString(key))).isEmpty()) {
            throw new ApiServer.ApiError(taken);
        }
        return null;
    }

    /** The shop's account named by its username, mobile or email (the request's "username"). */
    private static JSONObject account(Store store, ApiRequest request) throws ApiServer.ApiError {
        int companyId = request.companyId();
        String key = request.str("username");
        for (JSONObject user : store.where("users", u -> u.optInt("company_id") == companyId)) {
            if (!key.isEmpty() && (key.equals(user.optString("username")) || key.equals(user.optString("mobile"))
                    || key.equalsIgnoreCase(user.optString("email")))) {
                return user;
            }
        }
        throw new ApiServer.ApiError("No account was found for " + key);
    }

    /**
     * A 4-digit code for the user, "sent" to a mobile or email: a row of the table "codes" with the
     * message text the SMS would carry (no SMS is really sent; tests read it here).
     */
    static JSONObject issueCode(Store store, JSONObject user, String purpose, String to, String prefix) throws JSONException {
        String code;
        do {
            code = String.valueOf(1000 + RANDOM.nextInt(9000));
        } while (findCode(store, user.getInt("company_id"), purpose, code) != null);
        return store.insert("codes", new JSONObject().put("company_id", user.getInt("company_id"))
                .put("user_id", user.getInt("id")).put("purpose", purpose).put("to", to).put("code", code)
                .put("message", prefix + code).put("used", false));
    }

    private static JSONObject findCode(Store store, int companyId, String purpose, String code) {
        for (JSONObject row : store.where("codes", c -> c.optInt("company_id") == companyId
                && purpose.equals(c.optString("purpose")) && !c.optBoolean("used") && code.equals(c.optString("code")))) {
            return row;
        }
        return null;
    }

    /** Uses up an issued, unused code (it then no longer works). */
    private static JSONObject openCode(Store store, int companyId, String purpose, String code,
            java.util.function.Predicate<JSONObject> matches, String wrong) throws Exception {
        JSONObject row = findCode(store, companyId, purpose, code);
        if (row == null || !matches.test(row)) {
            throw new ApiServer.ApiError(wrong);
        }
        return row.put("used", true);
    }

    /** A Persian date year/month/day as the Unix time of that day's start in Tehran. */
    private static long birthday(String persian) {
        String[] parts = persian.split("/");
        String wanted = String.format(java.util.Locale.ROOT, "%d/%02d/%02d", Integer.parseInt(parts[0].trim()),
                Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
        java.time.ZoneId tehran = java.time.ZoneId.of("Asia/Tehran");
        java.time.LocalDate day = java.time.LocalDate.of(Integer.parseInt(parts[0].trim()) + 621, 1, 1);
        for (int i = 0; i < 450; i++, day = day.plusDays(1)) {
            long start = day.atStartOfDay(tehran).toEpochSecond();
            if (Store.persianDate(start * 1000).equals(wanted)) {
                return start;
            }
        }
        return 0;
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
