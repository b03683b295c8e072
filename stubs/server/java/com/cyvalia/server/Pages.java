package com.cyvalia.server;

import java.util.List;
import java.util.Map;

/**
 * The H5 pages the app opens in its WebView (lelConsts HTMLWEB_AG, HTMLWEB_PR, HUIYAUN, ...):
 * /h5/<name>.html is built from the entry <name> of data/pages.json ({title, paragraphs}).
 * The page asks the app's JS bridge (JsCallAndroid, registered by WebActivity) for the app version
 * and shows it under the title when the bridge is there.
 */
final class Pages {
    private Pages() {
    }

    /** The page for /h5/<file>?<query>: an area's own page for that name, else the entry of pages.json. */
    static String h5(Content content, String file, String query) {
        String name = file.endsWith(".html") ? file.substring(0, file.length() - 5) : file;
        Map<String, String> q = new java.util.HashMap<>();
        if (query != null) {
            for (String kv : query.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) q.put(kv.substring(0, eq), java.net.URLDecoder.decode(kv.substring(eq + 1), java.nio.charset.StandardCharsets.UTF_8));
            }
        }
        String own = LibraryHandler.page(content, name, q);
        if (own == null) own = UserAreaHandler.page(content, name, q);
        return own != null ? own : h5(content, file);
    }

    /** The page for /h5/<file>, or null when pages.json has no such entry. */
    @SuppressWarnings("unchecked")
    static String h5(Content content, String file) {
        String name = file.endsWith(".html") ? file.substring(0, file.length() - 5) : file;
        Object entry = content.map("pages").get(name);
        if (entry == null) return null;
        Map<String, Object> m = Content.asMap(entry);
        return page((String) m.get("title"), (List<String>) (List<?>) m.get("paragraphs"));
    }

    static String page(String title, List<String> paragraphs) {
        StringBuilder b = new StringBuilder();
        b.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                .append("<title>").append(escape(title)).append("</title></head>\n<body>\n")
                .append("<h1>").append(escape(title)).append("</h1>\n<p id=\"app\"></p>\n");
        for (String p : paragraphs) b.append("<p>").append(escape(p)).append("</p>\n");
        b.append("<script>\nif (window.JsCallAndroid && JsCallAndroid.getAppVersion) {\n")
                .append("  document.getElementById('app').textContent = 'V' + JsCallAndroid.getAppVersion();\n")
                .append("}\n</script>\n</body></html>\n");
        return b.toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
