/*
 * Stand-in for the dispatch backend, which can't be had here. It is not the real server: a small
 * loopback server for trying the app, built on OkHttp's MockWebServer and Moshi.
 *
 *   WebSocket /ws      answers {"type":"auth","accessCode":...}: the right code gets a STATE_UPDATE
 *                      with the current offer (or none), a wrong one is closed with code 4401;
 *                      {"type":"ping"} gets {"type":"pong"}.
 *   POST /driver/duty  records the duty update (printed, and listed by GET /stub/duty).
 *   POST /stub/offer   makes the body (a ride offer as JSON) the current offer and pushes it.
 *   DELETE /stub/offer drops the current offer and pushes a STATE_UPDATE without it.
 *
 * Run: java -cp <test class path> stubs/DispatchStub.java --port 8080 --access-code CODE [--offer FILE]
 */
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class DispatchStub {
    private static final JsonAdapter<Map> JSON = new Moshi.Builder().build().adapter(Map.class);
    private static final Set<WebSocket> drivers = new CopyOnWriteArraySet<>();
    private static final List<String> dutyUpdates = new CopyOnWriteArrayList<>();
    private static volatile String offer;

    public static void main(String[] args) throws Exception {
        int port = 8080;
        String accessCode = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--access-code": accessCode = args[i + 1]; break;
                case "--offer": offer = checkedOffer(Files.readString(Path.of(args[i + 1]))); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        if (accessCode == null) throw new IllegalArgumentException("--access-code is required");
        String code = accessCode;

        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                String method = request.getMethod();
                try {
                    if (path.equals("/ws")) return new MockResponse().withWebSocketUpgrade(driverSocket(code));
                    if (path.equals("/driver/duty") && method.equals("POST")) {
                        String body = request.getBody().readUtf8();
                        JSON.fromJson(body);
                        dutyUpdates.add(body);
                        System.out.println("duty update: " + body);
                        return json("{\"success\":true}");
                    }
                    if (path.equals("/stub/duty")) return json("[" + String.join(",", dutyUpdates) + "]");
                    if (path.equals("/stub/offer") && method.equals("POST")) {
                        offer = checkedOffer(request.getBody().readUtf8());
                        broadcast();
                        return json("{\"success\":true}");
                    }
                    if (path.equals("/stub/offer") && method.equals("DELETE")) {
                        offer = null;
                        broadcast();
                        return json("{\"success\":true}");
                    }
                    return new MockResponse().setResponseCode(404);
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(400).setBody(String.valueOf(e.getMessage()));
                }
            }
        });
        server.start(InetAddress.getLoopbackAddress(), port);
        System.out.println("dispatch stub listening on " + server.url("/"));
        Thread.currentThread().join();
    }

    /** The offer text, once it is known to be a JSON object. */
    private static String checkedOffer(String text) throws Exception {
        if (JSON.fromJson(text) == null) throw new IllegalArgumentException("offer is not a JSON object");
        return text.trim();
    }

    private static String state() {
        return "{\"type\":\"STATE_UPDATE\",\"offer\":" + (offer == null ? "null" : offer) + "}";
    }

    private static void broadcast() {
        for (WebSocket ws : drivers) ws.send(state());
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    private static WebSocketListener driverSocket(String accessCode) {
        return new WebSocketListener() {
            @Override
            public void onMessage(WebSocket ws, String text) {
                Map<?, ?> message;
                try {
                    message = JSON.fromJson(text);
                } catch (Exception e) {
                    return;
                }
                Object type = message == null ? null : message.get("type");
                if ("auth".equals(type)) {
                    if (accessCode.equals(message.get("accessCode"))) {
                        drivers.add(ws);
                        ws.send(state());
                    } else {
                        ws.close(4401, "access code rejected");
                    }
                } else if ("ping".equals(type)) {
                    ws.send("{\"type\":\"pong\"}");
                }
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                drivers.remove(ws);
                ws.close(1000, null);
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                drivers.remove(ws);
            }
        };
    }
}
