package com.cyvalia.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The content data set: every *.json file of the data directory, read once at start and kept by
 * its base name ("books" for books.json). The data names files by relative path ("files/...");
 * the server makes those files itself (Media) and answers with absolute addresses.
 */
final class Content {
    private final Map<String, Object> files = new HashMap<>();

    Content(Path dir) throws IOException {
        try (var list = Files.list(dir)) {
            for (Path p : (Iterable<Path>) list::iterator) {
                String name = p.getFileName().toString();
                if (!name.endsWith(".json")) continue;
                files.put(name.substring(0, name.length() - 5), Json.parse(Files.readString(p, StandardCharsets.UTF_8)));
            }
        }
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> map(String file) {
        Object v = files.get(file);
        if (v == null) throw new IllegalStateException("data/" + file + ".json is missing");
        return (Map<String, Object>) v;
    }

    /** The data files whose base name starts with prefix ("lessons" for lessons_i.json, lessons_games.json ...). */
    List<Map<String, Object>> maps(String prefix) {
        List<Map<String, Object>> out = new java.util.ArrayList<>();
        for (String name : new java.util.TreeSet<>(files.keySet())) {
            if (name.startsWith(prefix)) out.add(map(name));
        }
        return out;
    }

    /** The entries of the list named key in every data file that has one, files in name order (books.json's books, then lessons_books.json's ...). */
    @SuppressWarnings("unchecked")
    List<Object> all(String key) {
        List<Object> out = new java.util.ArrayList<>();
        for (String name : new java.util.TreeSet<>(files.keySet())) {
            Object v = files.get(name);
            if (v instanceof Map && ((Map<String, Object>) v).get(key) instanceof List) out.addAll((List<Object>) ((Map<String, Object>) v).get(key));
        }
        return out;
    }

    /** A text file the data gives in full ("texts": {"files/...lrc": "..."} in any data file), else null. */
    String text(String path) {
        for (Object f : files.values()) {
            Object texts = f instanceof Map ? ((Map<?, ?>) f).get("texts") : null;
            if (texts instanceof Map && ((Map<?, ?>) texts).get(path) instanceof String) return (String) ((Map<?, ?>) texts).get(path);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    List<Object> list(String file, String key) {
        return (List<Object>) map(file).get(key);
    }

    /** The entries of the named list in every data file that holds one, file by file in name order. */
    List<Object> lists(String key) {
        List<Object> out = new java.util.ArrayList<>();
        for (Map<String, Object> file : maps("")) {
            Object v = file.get(key);
            if (v instanceof List) out.addAll((List<?>) v);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object o) {
        return (Map<String, Object>) o;
    }
}
