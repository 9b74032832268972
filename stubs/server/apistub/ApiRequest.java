/*
 * Part of the API server stand-in (see ApiServer): one request's form fields, uploaded files,
 * and the shop and user they name.
 */
package apistub;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class ApiRequest {

    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, File> files = new LinkedHashMap<>();
    private final Store store;

    ApiRequest(Store store, String query, String contentType, byte[] body) throws IOException {
        this.store = store;
        parseForm(query);
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            parseMultipart(contentType.substring(contentType.indexOf("boundary=") + 9), body);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** A request of the given fields alone (an order line priced again). */
    ApiRequest(Store store, Map<String, String> params) {
        this.store = store;
        this.params.putAll(params);
    }

    public boolean has(String key) {
        String value = params.get(key);
        return value != null && !value.isEmpty() && !value.equals("null");
    }

    public String str(String key) {
        return has(key) ? params.get(key) : "";
    }

    public int integer(String key) {
        try {
            return has(key) ? (int) Double.parseDouble(params.get(key)) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public double number(String key) {
        try {
            return has(key) ? Double.parseDouble(params.get(key)) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The shop the request names by company_id. */
    public JSONObject company() throws ApiServer.ApiError {
        JSONObject company = store.find("companies", integer("company_id"));
        if (company == null) {
            throw new ApiServer.ApiError("unknown shop");
        }
        return company;
    }

    public int companyId() throws ApiServer.ApiError {
        return company().optInt("id");
    }

    /** The user the token names, or null without a token. */
    public JSONObject user() {
        return has("token") ? store.userByToken(str("token")) : null;
    }

    public JSONObject requireUser() throws ApiServer.ApiError {
        JSONObject user = user();
        if (user == null) {
            throw new ApiServer.ApiError("please log in", 403);
        }
        return user;
    }

    void checkToken() throws ApiServer.ApiError {
        if (has("token") && store.userByToken(str("token")) == null) {
            throw new ApiServer.ApiError("your session has ended", 403);
        }
    }

    private void parseForm(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private void parseMultipart(String boundary, byte[] body) throws IOException {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName == null) {
                params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                File file = new File(store.uploadDir, store.nextId("uploads") + "-" + fileName.replaceAll("[^A-Za-z0-9._-]", "_"));
                Files.write(file.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
                files.put(name, file);
            }
        }
    }

    private static String attribute(String headers, String name) {
        String key = "; " + name + "=\"";
        int start = headers.indexOf(key);
        if (start < 0) {
            return null;
        }
        start += key.length();
        return headers.substring(start, headers.indexOf('"', start));
    }
}
