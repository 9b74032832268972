/*
 * Part of the API server stand-in (see ApiServer): its state. Tables of JSON rows, seeded from
 * the seed-*.json files beside it (what a shop already has: provinces, cities, shops and their catalogue), changed by
 * the calls; sessions by token; uploaded files in a folder of their own.
 */
package apistub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public class Store {

    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    public final File uploadDir;

    public Store() throws IOException {
        uploadDir = Files.createTempDirectory("apistub-uploads").toFile();
    }

    /** Adds the rows of a seed file beside this class: {"table": [row, ...], ...}. */
    public void load(String seedFile) {
        try (InputStream in = Store.class.getResourceAsStream(seedFile)) {
            JSONObject seed = new JSONObject(new String(ApiServer.readAll(in), StandardCharsets.UTF_8));
            for (String table : seed.keySet()) {
                JSONArray rows = seed.getJSONArray(table);
                for (int i = 0; i < rows.length(); i++) {
                    insert(table, rows.getJSONObject(i));
                }
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(seedFile, e);
        }
    }

    public synchronized List<JSONObject> list(String table) {
        return tables.computeIfAbsent(table, t -> new ArrayList<>());
    }

    public synchronized List<JSONObject> where(String table, Predicate<JSONObject> test) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : list(table)) {
            if (test.test(row)) {
                rows.add(row);
            }
        }
        return rows;
    }

    public synchronized JSONObject find(String table, int id) {
        for (JSONObject row : list(table)) {
            if (row.optInt("id") == id) {
                return row;
            }
        }
        return null;
    }

    /** Adds a row; a row without an id gets the next one. */
    public synchronized JSONObject insert(String table, JSONObject row) throws JSONException {
        if (row.optInt("id") == 0) {
            row.put("id", nextId(table));
        } else {
            lastIds.merge(table, row.getInt("id"), Math::max);
        }
        list(table).add(row);
        return row;
    }

    public synchronized boolean delete(String table, int id) {
        return list(table).removeIf(row -> row.optInt("id") == id);
    }

    public synchronized int nextId(String table) {
        return lastIds.merge(table, 1, Integer::sum);
    }

    public synchronized String newSession(JSONObject user) throws JSONException {
        String token = UUID.randomUUID().toString();
        sessions.put(token, user.getInt("id"));
        return token;
    }

    public synchronized void endSession(String token) {
        sessions.remove(token);
    }

    public synchronized JSONObject userByToken(String token) {
        Integer id = sessions.get(token);
        return id == null ? null : find("users", id);
    }

    /** A notification for a user, made by an event on this server (a reply, a status change ...). */
    public synchronized JSONObject notify(JSONObject user, int type, int relationId, JSONObject metaData) throws JSONException {
        JSONObject notification = new JSONObject()
                .put("company_id", user.getInt("company_id"))
                .put("user_id", user.getInt("id"))
                .put("type", type)
                .put("relation_id", relationId)
                .put("meta_data", metaData.toString())
                .put("seen_status", 0)
                .put("status", 1)
                .put("creation_date", (int) (System.currentTimeMillis() / 1000))
                .put("persian_date", persianDate(System.currentTimeMillis()));
        return insert("notifications", notification);
    }

    /** The Persian (solar) date of a moment, as year/month/day. */
    public static String persianDate(long millis) {
        java.time.LocalDate date = java.time.Instant.ofEpochMilli(millis).atZone(java.time.ZoneId.of("Asia/Tehran")).toLocalDate();
        // days since 1 Farvardin 1 (Julian date 1948320.5; 1970-01-01 is 2440587.5)
        long days = date.toEpochDay() + 2440587 - 1948320;
        int year = 1;
        // 2820-year grand cycles of the arithmetic calendar: 1029983 days each
        year += 2820 * (int) (days / 1029983);
        days %= 1029983;
        while (true) {
            int length = isLeap(year) ? 366 : 365;
            if (days < length) {
                break;
            }
            days -= length;
            year++;
        }
        int month = days < 186 ? (int) (days / 31) + 1 : (int) ((days - 186) / 30) + 7;
        int day = (int) (days < 186 ? days % 31 : (days - 186) % 30) + 1;
        return String.format(java.util.Locale.ROOT, "%d/%02d/%02d", year, month, day);
    }

    private static boolean isLeap(int year) {
        // the 2820-year arithmetic calendar's leap rule
        return (((((year - 474) % 2820 + 2820) % 2820) + 474 + 38) * 682) % 2816 < 682;
    }
}
