/*
 * Each request body is parsed as JSON, recorded per path for received(), and then handled while
 * holding the server's monitor, so handlers that change data never run at the same time. Uploaded
 * bytes are served back from /files/ paths. start() has to be called to get a listening server,
 * and stop() ends it.
 */
package net.garrimex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.garrimex.common.ApiPath;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the help-center server, which can't be had here: a small HTTP server on a free
 * port of 127.0.0.1 that keeps its data in memory, loaded from helpcenter-data.json beside it,
 * and answers each endpoint of {@link ApiPath} from the request and that data.
 */
public class HelpCenterServer {

    interface Endpoint {
        JSONObject handle(JSONObject request) throws Exception;
    }

    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    /** Tickets, tasks and FAQ articles, as loaded and as the requests changed them. */
    public final JSONObject data;
    /** Uploaded files by path. */
    private final Map<String, byte[]> files = new HashMap<>();
    /** Every request body by path, in the order they arrived. */
    private final Map<String, List<JSONObject>> received = new HashMap<>();

    private HelpCenterServer() throws Exception {
        try (InputStream in = HelpCenterServer.class.getResourceAsStream("/helpcenter-data.json")) {
            data = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
        endpoints.put(ApiPath.TRACK_EVENT, request -> new JSONObject());
        endpoints.put(ApiPath.BOT_FEEDBACK, request -> new JSONObject());
        endpoints.put(ApiPath.TICKET_HISTORY, this::historyPage);
        endpoints.put(ApiPath.TICKET_HISTORY_RATE, this::rateTicket);
        endpoints.put(ApiPath.AI_SEARCH, this::aiSearch);
        endpoints.put(ApiPath.UPLOAD, this::upload);
        endpoints.put(ApiPath.TASK_DETAIL, request -> task(request));
        endpoints.put(ApiPath.TASK_REPLY, this::replyToTask);
        endpoints.put(ApiPath.TASK_URGE, request -> task(request).put(request.getBoolean("isHelpful") ? "goodFeedbackNum" : "badFeedbackNum",
                request.getInt("count")));
        endpoints.put(ApiPath.TASK_RESOLVE, request -> task(request).put("resolved", request.getBoolean("resolved")));
        endpoints.put(ApiPath.TASK_EVALUATE, request -> task(request).put("evaluated", true).put("rate", request.getInt("rate"))
                .put("evaluation", request.optString("content")));
        endpoints.put(ApiPath.AI_SEARCH_RATE, this::rateAnswer);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
    }

    public static HelpCenterServer start() throws Exception {
        HelpCenterServer stub = new HelpCenterServer();
        stub.server.start();
        return stub;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The bodies that reached the path so far. */
    public List<JSONObject> received(String path) {
        synchronized (received) {
            List<JSONObject> list = received.get(path);
            return list == null ? new ArrayList<JSONObject>() : new ArrayList<>(list);
        }
    }

    private JSONArray ticketMessages(String ticketId) throws JSONException {
        return data.getJSONObject("tickets").getJSONObject(ticketId).getJSONArray("messages");
    }

    /** The pageSize newest messages older than messageTime (0: the newest page), oldest first. */
    private JSONObject historyPage(JSONObject request) throws JSONException {
        JSONArray messages = ticketMessages(request.getString("ticketId"));
        long before = request.optLong("messageTime");
        List<JSONObject> older = new ArrayList<>();
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.getJSONObject(i);
            if (before <= 0 || message.getLong("timestamp") < before) {
                older.add(message);
            }
        }
        older.sort((x, y) -> Long.compare(x.optLong("timestamp"), y.optLong("timestamp")));
        int from = Math.max(0, older.size() - request.optInt("pageSize", 20));
        return new JSONObject().put("messages", new JSONArray(older.subList(from, older.size())));
    }

    private JSONObject task(JSONObject request) throws JSONException {
        return data.getJSONObject("tasks").getJSONObject(request.getString("taskCode"));
    }

    /** Appends the user's reply, in the message shape, with its attachments in its content. */
    private JSONObject replyToTask(JSONObject request) throws JSONException {
        JSONArray attachments = request.optJSONArray("attachments");
        String content = request.getString("content");
        if (attachments != null && attachments.length() > 0) {
            content = new JSONObject().put("content", content).put("attachments", attachments).toString();
        }
        task(request).getJSONArray("replies").put(new JSONObject().put("msgType", 200)
                .put("timestamp", request.getLong("time")).put("content", content));
        return new JSONObject();
    }

    /**
     * The FAQ article that shares the most words of four or more letters with the query, with a
     * new search record; no shared word gives an empty answer.
     */
    private JSONObject aiSearch(JSONObject request) throws JSONException {
        String query = request.getString("query");
        JSONArray articles = data.getJSONArray("faqs");
        String answer = "";
        int best = 0;
        for (int i = 0; i < articles.length(); i++) {
            JSONObject article = articles.getJSONObject(i);
            String text = (article.getString("title") + " " + article.getString("answer")).toLowerCase();
            int score = 0;
            for (String word : query.toLowerCase().split("\\W+")) {
                if (word.length() >= 4 && text.contains(word)) {
                    score++;
                }
            }
            if (score > best) {
                best = score;
                answer = article.getString("answer");
            }
        }
        JSONObject records = data.optJSONObject("searchRecords");
        if (records == null) {
            records = new JSONObject();
            data.put("searchRecords", records);
        }
        String id = "SR" + (records.length() + 1);
        records.put(id, new JSONObject().put("question", query).put("answer", answer));
        return new JSONObject().put("question", query).put("answer", answer).put("searchRecordId", id);
    }

    /** Stores the rating on its search record. */
    private JSONObject rateAnswer(JSONObject request) throws JSONException {
        data.getJSONObject("searchRecords").getJSONObject(request.getString("searchRecordId"))
                .put("helpful", request.getBoolean("helpful"));
        return new JSONObject();
    }

    /** Stores the rating on the ticket's rating card, so the next page shows it rated. */
    private JSONObject rateTicket(JSONObject request) throws JSONException {
        JSONArray messages = ticketMessages(request.getString("ticketId"));
        for (int i = 0; i < messages.length(); i++) {
            JSONObject card = messages.getJSONObject(i).optJSONObject("card");
            if (card != null) {
                card.put("submitted", true).put("star", request.getInt("star"))
                        .put("selectedOptionIds", request.optJSONArray("optionIds"))
                        .put("feedback", request.optString("feedback"));
                return new JSONObject();
            }
        }
        throw new JSONException("the ticket has no rating card");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Unknown paths answer 404, a failing endpoint 400 with its message. */
    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/files/")) {
            byte[] file;
            synchronized (files) {
                file = files.get(path);
            }
            reply(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file, "application/octet-stream");
            return;
        }
        Endpoint endpoint = endpoints.get(path);
        int status = 200;
        String body;
        if (endpoint == null) {
            status = 404;
            body = "{\"message\":\"no such endpoint\"}";
        } else {
            try {
                String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                JSONObject request = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                synchronized (received) {
                    received.computeIfAbsent(exchange.getRequestURI().getPath(), k -> new ArrayList<>()).add(request);
                }
                synchronized (this) {
                    body = endpoint.handle(request).toString();
                }
            } catch (Exception e) {
                status = 400;
                body = JSONObject.quote(String.valueOf(e.getMessage()));
                body = "{\"message\":" + body + "}";
            }
        }
        reply(exchange, status, body.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void reply(HttpExchange exchange, int status, byte[] bytes, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Stores the uploaded bytes under /files/N/name and answers their URL. */
    private JSONObject upload(JSONObject request) throws JSONException {
        byte[] bytes = Base64.getDecoder().decode(request.getString("data"));
        String path;
        synchronized (files) {
            path = "/files/" + (files.size() + 1) + "/" + request.getString("filename").replaceAll("[^\\w.-]", "_");
            files.put(path, bytes);
        }
        return new JSONObject().put("url", url() + path);
    }
}
