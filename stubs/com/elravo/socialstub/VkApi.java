/*
 * Part of the social server stand-in (see SocialServer): VK's method API on api.vk.com. Answers
 * /method/groups.join, wall.post, photos.getWallUploadServer and photos.saveWallPhoto from the form
 * parameters it receives (counted ids), and takes the multipart photo upload at the URL it hands out.
 * Every method call is kept in `received`; a test may name a method in `failMethod` to make it answer
 * an error.
 */
package com.elravo.socialstub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Any non-empty access_token is accepted here, unlike VK, which answers error 5 for a token it did
 * not issue; tests steer errors through failMethod instead.
 */
public class VkApi {
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    public volatile String failMethod;
    private int uploads, photos, posts;
    /** upload name -> hash of the JPEG taken */
    private final Map<String, String> uploaded = new HashMap<String, String>();
    private final List<String> saved = new ArrayList<String>();

    synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        if (path.startsWith("/upload/")) {
            upload(ex, body);
            return;
        }
        String method = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> p = new LinkedHashMap<String, String>();
        String form = new String(body, StandardCharsets.UTF_8);
        if (ex.getRequestURI().getRawQuery() != null) form = ex.getRequestURI().getRawQuery() + "&" + form;
        for (String kv : form.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        String token = p.remove("access_token");
        received.add(method + " " + p);
        if (token == null || token.isEmpty()) {
            error(ex, 5, "User authorization failed: no access_token passed.");
        } else if (method.equals(failMethod)) {
            error(ex, 10, "Internal server error");
        } else if (method.equals("groups.join")) {
            SocialServer.reply(ex, 200, "{\"response\":1}");
        } else if (method.equals("wall.post")) {
            for (String a : String.valueOf(p.get("attachments")).split(",")) {
                if (a.startsWith("photo") && !saved.contains(a)) {
                    error(ex, 100, "One of the parameters specified was missing or invalid: attachments");
                    return;
                }
            }
            SocialServer.reply(ex, 200, "{\"response\":{\"post_id\":" + (++posts) + "}}");
        } else if (method.equals("photos.getWallUploadServer")) {
            SocialServer.reply(ex, 200, "{\"response\":{\"upload_url\":\"https://api.vk.com/upload/" + (++uploads) + "\"}}");
        } else if (method.equals("photos.saveWallPhoto")) {
            // The server value from the upload answer is ignored here, while VK's
            // photos.saveWallPhoto takes server, photo and hash together.
            String hash = uploaded.get(p.get("photo"));
            if (hash == null || !hash.equals(p.get("hash"))) {
                error(ex, 121, "Invalid hash");
                return;
            }
            String id = "photo" + p.get("uid") + "_" + (++photos);
            saved.add(id);
            SocialServer.reply(ex, 200, "{\"response\":[{\"id\":\"" + id + "\",\"owner_id\":" + p.get("uid") + "}]}");
        } else {
            error(ex, 3, "Unknown method passed");
        }
    }

    /** Takes the part named "photo" of a multipart/form-data body; it must be a JPEG. */
    private void upload(HttpExchange ex, byte[] body) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).trim();
        String s = new String(body, StandardCharsets.ISO_8859_1);
        int start = s.indexOf(boundary), head = s.indexOf("\r\n\r\n", start);
        int end = s.indexOf("\r\n" + boundary, head);
        if (start < 0 || head < 0 || end < 0 || !s.substring(start, head).contains("name=\"photo\"")
                || !s.startsWith("\u00ff\u00d8", head + 4)) {
            SocialServer.reply(ex, 200, "{\"error\":\"no photo uploaded\"}");
            return;
        }
        byte[] jpeg = s.substring(head + 4, end).getBytes(StandardCharsets.ISO_8859_1);
        String name = "upload" + ex.getRequestURI().getPath().substring(8) + "_" + jpeg.length;
        String hash;
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(jpeg)) hex.append(String.format("%02x", b));
            hash = hex.toString();
        } catch (Exception e) {
            throw new IOException(e);
        }
        uploaded.put(name, hash);
        received.add("upload " + name);
        SocialServer.reply(ex, 200, "{\"server\":1,\"photo\":\"" + name + "\",\"hash\":\"" + hash + "\"}");
    }

    private static void error(HttpExchange ex, int code, String msg) throws IOException {
        SocialServer.reply(ex, 200, "{\"error\":{\"error_code\":" + code + ",\"error_msg\":\"" + msg + "\"}}");
    }
}
