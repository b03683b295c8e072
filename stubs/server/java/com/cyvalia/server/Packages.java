package com.cyvalia.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zip lesson packages: GET files/.../<name>.zip where <name> is a key of a "packages" map of any
 * data file. A package maps file names to their content: JSON (object or array) is written as
 * JSON, other text as it is, and "@png", "@mp3", ... is a placeholder Media makes from the file's
 * path ("@png 2048x1536" a picture of that size, "@mp3 3" a tone of that many seconds, "@mp4 2" a video). The archive holds them in one folder named after the package (<name>/TT1Click.json ...):
 * the app unzips a package into a folder of its own and its readers look for that subfolder.
 */
final class Packages {
    private Packages() {
    }

    /** The archive for path, or null when no data file has a package of that name. */
    static byte[] zip(Content content, String path) throws IOException {
        if (!path.endsWith(".zip")) return null;
        String name = path.substring(path.lastIndexOf('/') + 1, path.length() - 4);
        Map<String, Object> files = find(content, name);
        if (files == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            for (Map.Entry<String, Object> f : files.entrySet()) {
                z.putNextEntry(new ZipEntry(name + "/" + f.getKey()));
                z.write(bytes(name, f.getKey(), f.getValue()));
                z.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private static Map<String, Object> find(Content content, String name) {
        for (Map<String, Object> file : content.maps("")) {
            Object packages = file.get("packages");
            if (packages instanceof Map && Content.asMap(packages).get(name) instanceof Map) {
                return Content.asMap(Content.asMap(packages).get(name));
            }
        }
        return null;
    }

    private static byte[] bytes(String pkg, String file, Object v) throws IOException {
        if (v instanceof String && ((String) v).startsWith("@")) {
            String[] size = ((String) v).contains(" ") ? ((String) v).split(" ")[1].split("x") : null;
            String path = "files/packages/" + pkg + "/" + file;
            byte[] media = size != null && size.length == 1 && file.endsWith(".mp4") ? Media.video(path, Integer.parseInt(size[0]))
                    : size != null && size.length == 1 ? Media.tone(path, Integer.parseInt(size[0]))
                    : size != null ? Media.picture(path, Integer.parseInt(size[0]), Integer.parseInt(size[1]))
                    : Media.make(path);
            if (media == null) throw new IllegalStateException("no placeholder for " + pkg + "/" + file);
            return media;
        }
        String text = v instanceof String ? (String) v : Json.write(v);
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
