/*
 * Stand-ins for the two cloud services the app reaches besides its own server, which can't be had here (not the real
 * services): the object store (Aliyun OSS) and the message queue (Aliyun MNS), on the stand-in server, where the stored
 * domain list's "oss" and "mns" keys point. The store keeps the bytes of each object put path-style (PUT /BUCKET/KEY,
 * as the OSS SDK sends to an endpoint that is an IP address) and gives them back on GET (an object not kept is 404
 * NoSuchKey); no signature is checked. The queue keeps the body of each message posted to
 * /queues/QUEUE/messages (as the MNS client sends it), so a test can read what the till sent.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CloudEndpoints {

    private static final Pattern MESSAGE_BODY = Pattern.compile("<MessageBody>(.*)</MessageBody>", Pattern.DOTALL);

    private CloudEndpoints() {
    }

    public static void register() {
        StandInServer.registerRaw("/", CloudEndpoints::object);
        StandInServer.registerRaw("/queues/", CloudEndpoints::message);
    }

    /** The bytes the store keeps as [key] of [bucket]; null when none were put. */
    public static byte[] object(String bucket, String key) {
        return (byte[]) StandInServer.STORE.get("oss/" + bucket + "/" + key);
    }

    /** A test's own call: the store holds [bytes] as [key] of [bucket], as an upload would leave them. */
    public static void putObject(String bucket, String key, byte[] bytes) {
        StandInServer.STORE.put("oss/" + bucket + "/" + key, bytes);
    }

    /** The bodies of the messages posted to [queue], oldest first. */
    @SuppressWarnings("unchecked")
    public static List<String> messages(String queue) {
        return (List<String>) StandInServer.STORE.computeIfAbsent("mns/" + queue, k -> new CopyOnWriteArrayList<String>());
    }

    private static void object(HttpExchange exchange) throws IOException {
        String name = "oss" + exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (method.equals("PUT")) {
            byte[] bytes = exchange.getRequestBody().readAllBytes();
            StandInServer.STORE.put(name, bytes);
            exchange.getResponseHeaders().set("ETag", "\"" + md5(bytes) + "\"");
            answer(exchange, 200, new byte[0]);
        } else if (StandInServer.STORE.get(name) instanceof byte[] && method.equals("GET")) {
            byte[] bytes = (byte[]) StandInServer.STORE.get(name);
            exchange.getResponseHeaders().set("ETag", "\"" + md5(bytes) + "\"");
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            answer(exchange, 200, bytes);
        } else {
            exchange.getResponseHeaders().set("Content-Type", "application/xml");
            answer(exchange, 404, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code>"
                    + "<Message>The specified key does not exist.</Message><RequestId>0</RequestId></Error>")
                    .getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void message(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String xml = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher body = MESSAGE_BODY.matcher(xml);
        if (!exchange.getRequestMethod().equals("POST") || path.length != 4 || !path[3].equals("messages") || !body.find()) {
            answer(exchange, 400, new byte[0]);
            return;
        }
        String text = body.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
        List<String> queue = messages(path[2]);
        queue.add(text);
        exchange.getResponseHeaders().set("Content-Type", "text/xml");
        answer(exchange, 201, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Message><MessageId>" + queue.size()
                + "</MessageId><MessageBodyMD5>" + md5(text.getBytes(StandardCharsets.UTF_8))
                + "</MessageBodyMD5></Message>").getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
