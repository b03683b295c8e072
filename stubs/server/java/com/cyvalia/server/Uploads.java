package com.cyvalia.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * File uploads (POST upload/voice, upload/storyDubbShow): a multipart form whose "files" parts are
 * the recordings or videos; the answer lists each file's name and the address it is served at
 * afterwards (GET files/uploads/<n>/<name>), in the order sent. Kept in memory for the server's life.
 */
final class Uploads {
    static final String PREFIX = "files/uploads/";
    private static final Map<String, byte[]> stored = new LinkedHashMap<>();

    private Uploads() {
    }

    static synchronized void clear() {
        stored.clear();
    }

    /** Stores the "files" parts of the form; returns [{fileName, webPath, object: {realPath}}] (BackImageUrl). */
    static synchronized List<Object> receive(String contentType, byte[] body, String base) {
        String boundary = boundary(contentType);
        if (boundary == null) throw new ApiError(ApiError.FAIL, "不是文件表单");
        List<Object> answer = new ArrayList<>();
        for (Part p : parts(body, boundary)) {
            if (!"files".equals(p.name) || p.fileName == null) continue;
            String path = PREFIX + (stored.size() + 1) + "/" + p.fileName;
            stored.put(path, p.data);
            answer.add(Json.obj("fileName", p.fileName, "webPath", base + path, "object", Json.obj("realPath", base + path)));
        }
        if (answer.isEmpty()) throw new ApiError(ApiError.FAIL, "没有上传的文件");
        return answer;
    }

    static synchronized byte[] file(String path) {
        return stored.get(path);
    }

    private static String boundary(String contentType) {
        if (contentType == null) return null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.startsWith("boundary=")) return p.substring(9).replace("\"", "");
        }
        return null;
    }

    private static final class Part {
        String name;
        String fileName;
        byte[] data;
    }

    private static List<Part> parts(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.US_ASCII);
        List<Part> out = new ArrayList<>();
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), start);
            int next = indexOf(body, delim, start);
            if (headerEnd < 0 || next < 0) break;
            Part p = new Part();
            for (String line : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                if (!line.toLowerCase().startsWith("content-disposition")) continue;
                for (String f : line.split(";")) {
                    f = f.trim();
                    if (f.startsWith("name=")) p.name = f.substring(5).replace("\"", "");
                    if (f.startsWith("filename=")) p.fileName = f.substring(9).replace("\"", "");
                }
            }
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2; // CRLF before the next delimiter
            p.data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
            out.add(p);
            at = next;
        }
        return out;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
