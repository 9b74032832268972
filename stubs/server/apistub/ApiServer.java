/*
 * Stand-in for the print shop's web API server (not the real server): a small HTTP server on the
 * loopback interface that answers the paths app.api.ApiUrls names with the app's envelope
 * {"success", "result", "message": [..], "code"}, doing the work on its own state (Store).
 * Started by the tests and by the run command; each *Api class registers the paths of one area.
 */
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class ApiServer {

    /** What a path does with a request: returns the result, or throws ApiError. */
    public interface Handler {
        Object handle(ApiRequest request) throws Exception;
    }

    /** A failed call: success false, its messages and code. */
    public static class ApiError extends Exception {
        public final int code;

        public ApiError(String message) {
            this(message, 400);
        }

        public ApiError(String message, int code) {
            super(message);
            this.code = code;
        }
    }

    /** A result that carries its own code (e.g. 201: pay the rest through a bank). */
    public static class Coded {
        final Object result;
        final int code;

        public Coded(Object result, int code) {
            this.result = result;
            this.code = code;
        }
    }

    public final Store store;
    private final Map<String, Handler> routes = new HashMap<>();
    private HttpServer server;

    public ApiServer(Store store) {
        this.store = store;
        AccountApi.register(this);
        ShopApi.register(this);
        CatalogApi.register(this);
        CartApi.register(this);
        OrderApi.register(this);
        MoneyApi.register(this);
        MessageApi.register(this);
        BannerApi.register(this);
        PageApi.register(this);
    }

    /** Serves the path with the handler; gives the handler it served the path with before, if any. */
    public Handler on(String path, Handler handler) {
        return routes.put("/api/" + path, handler);
    }

    /** Starts on 127.0.0.1 (port 0: any free port) and returns the base address for app.api.ApiUrls. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        JSONObject answer;
        Object params = null;
        int status = 200;
        try {
            Handler handler = routes.get(exchange.getRequestURI().getPath());
            if (handler == null) {
                status = 404;
                answer = envelope(false, null, 404, "no such path");
            } else {
                ApiRequest request = new ApiRequest(store, exchange.getRequestURI().getRawQuery(),
                        exchange.getRequestHeaders().getFirst("Content-Type"), readAll(exchange.getRequestBody()));
                params = request.params;
                Object result;
                synchronized (store) {
                    request.checkToken();
                    result = handler.handle(request);
                }
                int code = 200;
                if (result instanceof Coded) {
                    code = ((Coded) result).code;
                    result = ((Coded) result).result;
                }
                answer = envelope(true, result, code, null);
            }
        } catch (ApiError e) {
            answer = envelope(false, null, e.code, e.getMessage());
        } catch (Exception e) {
            status = 500;
            answer = envelope(false, null, 500, String.valueOf(e));
        }
        if (System.getenv("APISTUB_LOG") != null) {
            System.err.println("apistub " + exchange.getRequestURI() + " " + params + " -> " + answer);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject envelope(boolean success, Object result, int code, String message) {
        try {
            JSONArray messages = new JSONArray();
            if (message != null) {
                messages.put(message);
            }
            return new JSONObject().put("success", success).put("code", code).put("message", messages)
                    .put("result", result == null ? JSONObject.NULL : result);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
