/*
 * Stand-in for the Wi-Fi camcorder, a device that is not rebuilt here: a small HTTP server on this
 * machine that answers the app's camera protocol from its own state (status, marks put, time).
 * Run: java stubs/CameraStub.java PORT KEY=VALUE...   e.g. 50080 CamMode=MonitorMP4Rec CamMotion=Recording
 *   GET status            KEY=VALUE lines
 *   GET tagging           enable=putmk while recording; disable_putmk=tag ids put in the last 10 s
 *   GET putmk?tid=N       OK, or NG when not recording or N was put in the last 10 s
 *   GET video?length=N    the last N seconds of the recording, one line a second; 409 when not recording
 *   GET set?KEY=VALUE     changes the status
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CameraStub implements HttpHandler {
    private static final long REFUSE_MS = 10000;
    private final Map<String, String> status = new LinkedHashMap<>();
    /** tag id -> time it was last put */
    private final Map<Integer, Long> marks = new HashMap<>();

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("camera stand-in on port " + args[0]);
    }

    public static HttpServer start(int port, String... status) throws IOException {
        CameraStub stub = new CameraStub();
        stub.set("CamMode=Monitor", "CamMotion=Normal", "MediaRemains=120", "BatteryLevel=5", "AcExist=false");
        stub.set(status);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", stub);
        server.start();
        return server;
    }

    private void set(String... pairs) {
        for (String pair : pairs) {
            String[] kv = pair.split("=", 2);
            status.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
    }

    private boolean recording() {
        return "Recording".equals(status.get("CamMotion"));
    }

    private boolean refused(int tid, long now) {
        Long put = marks.get(tid);
        return put != null && now - put < REFUSE_MS;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String command = exchange.getRequestURI().getPath().substring(1);
        String query = exchange.getRequestURI().getQuery();
        long now = System.currentTimeMillis();
        StringBuilder body = new StringBuilder();
        int code = 200;
        switch (command) {
        case "status":
            status.forEach((k, v) -> body.append(k).append('=').append(v).append('\n'));
            break;
        case "tagging":
            body.append("enable=").append(recording() ? "putmk" : "").append("\ndisable_putmk=");
            String separator = "";
            for (int tid : marks.keySet()) {
                if (refused(tid, now)) {
                    body.append(separator).append(tid);
                    separator = ",";
                }
            }
            body.append('\n');
            break;
        case "putmk":
            int tid = Integer.parseInt(query.substring("tid=".length()));
            boolean ok = recording() && !refused(tid, now);
            if (ok) marks.put(tid, now);
            body.append(ok ? "OK" : "NG");
            break;
        case "video":
            if (!recording()) {
                code = 409;
                break;
            }
            long last = now / 1000;
            for (long second = last - Integer.parseInt(query.substring("length=".length())); second < last; second++) {
                body.append(status.get("CamMode")).append(" second ").append(second);
                for (Map.Entry<Integer, Long> mark : marks.entrySet()) {
                    if (mark.getValue() / 1000 == second) body.append(" tid=").append(mark.getKey());
                }
                body.append('\n');
            }
            break;
        case "set":
            set(query.split("&"));
            body.append("OK");
            break;
        default:
            code = 404;
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
