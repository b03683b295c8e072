package com.cyvalia.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Lesson screens II (point-reading, picture books, dubbing, karaoke, see-and-do, image dubbing,
 * sentences, dialogues, listen-and-choose, spelling): a module's template data by module code,
 * its exercises, the study records the screens report, the image-dubbing and dubbing-video shares.
 * Content from data/lessons_ii.json: "modules" (one QueryTemplateOut each, with relative file
 * paths the answer makes absolute) and "packages" (the zip packages the screens unpack: each
 * entry is a file of the package, a JSON value written as JSON, a text written as it is, or
 * "@png" / "@jpg" / "@wav" / "@mp3" / "@mp4" for a media file made from its name).
 */
public final class LessonsIIHandler implements Area {
    /** Where the packages are served: files/lessons_ii/<package>.zip */
    static final String PACKAGES = "files/lessons_ii/";

    /** shareCode -> the image-dubbing lines shared under it */
    private static final Map<String, List<Object>> imgDubShares = new LinkedHashMap<>();

    @Override
    public void register(Map<String, Endpoint> routes) {
        synchronized (imgDubShares) {
            imgDubShares.clear();
        }
        routes.put("api/lesson/queryExercises", this::queryExercises);
        routes.put("api/share/addImgDubShare", this::addImgDubShare);
        routes.put("api/share/queryImgDubShare", this::queryImgDubShare);
        routes.put("api/share/uploadVideoInfo", this::uploadVideoInfo);
        routes.put("api/share/addStoryInfo", this::addStoryInfo);
    }

    /** A module of any lessons*.json file: as the other lesson areas find them. */
    private static Map<String, Object> module(Content content, String moduleCode) {
        return BookStructureHandler.module(content, moduleCode);
    }

    /** A copy of the data with every "files/..." path made an absolute address. */
    @SuppressWarnings("unchecked")
    private static Object absolute(ApiRequest r, Object v) {
        if (v instanceof String) {
            String s = (String) v;
            return s.startsWith("files/") ? r.url(s) : s;
        }
        if (v instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) out.put(e.getKey(), absolute(r, e.getValue()));
            return out;
        }
        if (v instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<Object>) v) out.add(absolute(r, o));
            return out;
        }
        return v;
    }

    /** The exercises of a module (List of TemplateOutList). data: moduleCode (bookId optional). */
    @SuppressWarnings("unchecked")
    private Object queryExercises(ApiRequest r) {
        r.account();
        Map<String, Object> m = module(r.content, r.str("moduleCode"));
        if (m == null) throw new ApiError(ApiError.FAIL, "模块不存在");
        Object exercises = m.containsKey("exercises") ? m.get("exercises") : m.get("list");
        return absolute(r, exercises == null ? new ArrayList<>() : (List<Object>) exercises);
    }

    /** Shares the scored lines of an image dubbing / picture-book reading. data: imgDubList. */
    @SuppressWarnings("unchecked")
    private Object addImgDubShare(ApiRequest r) {
        r.account();
        Object list = r.data.get("imgDubList");
        if (!(list instanceof List) || ((List<Object>) list).isEmpty()) throw new ApiError(ApiError.FAIL, "没有可分享的配音");
        String code = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        synchronized (imgDubShares) {
            imgDubShares.put(code, new ArrayList<>((List<Object>) list));
        }
        return Json.obj("shareCode", code);
    }

    /** Shares an uploaded dubbing video (webPath, from upload/storyDubbShow) with its scores. data: webPath, moduleCode, type, totalScore. */
    private Object uploadVideoInfo(ApiRequest r) {
        r.account();
        if (r.str("webPath") == null) throw new ApiError(ApiError.FAIL, "没有可分享的视频");
        String code = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        StandInServer.log("video shared " + code + ": " + r.str("moduleCode") + " " + r.str("webPath") + " score " + r.str("totalScore"));
        return Json.obj("shareCode", code);
    }

    /** Shares a fun dubbing v2 video (webPath, from upload/storyDubbShow) with its scores: the page's address. data: webPath, moduleCode, title, accuracy, fluency, integrity. */
    private Object addStoryInfo(ApiRequest r) {
        r.account();
        if (r.str("webPath") == null) throw new ApiError(ApiError.FAIL, "没有可分享的视频");
        String code = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        StandInServer.log("story shared " + code + ": " + r.str("moduleCode") + " " + r.str("webPath"));
        return r.url("h5/storyShare.html?shareCode=" + code);
    }

    /** The lines shared under a share code. data: shareCode. */
    private Object queryImgDubShare(ApiRequest r) {
        List<Object> lines;
        synchronized (imgDubShares) {
            lines = imgDubShares.get(r.str("shareCode"));
        }
        if (lines == null) throw new ApiError(ApiError.FAIL, "分享不存在");
        return Json.obj("shareList", lines);
    }

    /**
     * A song of a module of data/lessons_ii.json (a list entry's audioUrl, or its accompaniment secondAudioUrl, with its
     * "duration" in ms): a tone that long; a package as a zip (files/lessons_ii/<name>.zip); null if there is none.
     */
    static byte[] file(Content content, String path) throws IOException {
        for (Object m : content.list("lessons_ii", "modules")) {
            Object list = Content.asMap(m).get("list");
            for (Object o : list instanceof List ? (List<?>) list : List.of()) {
                Map<String, Object> e = Content.asMap(o);
                if ((path.equals(e.get("audioUrl")) || path.equals(e.get("secondAudioUrl"))) && e.get("duration") != null) {
                    return Media.tone(path, (int) (LibraryHandler.num(e.get("duration")) / 1000));
                }
            }
        }
        if (!path.startsWith(PACKAGES) || !path.endsWith(".zip")) return null;
        String name = path.substring(PACKAGES.length(), path.length() - 4);
        Object packages = content.map("lessons_ii").get("packages");
        if (!(packages instanceof Map) || !Content.asMap(packages).containsKey(name)) return null;
        Map<String, Object> files = Content.asMap(Content.asMap(packages).get(name));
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

    private static byte[] bytes(String pkg, String file, Object v) throws IOException {
        if (v instanceof String && ((String) v).startsWith("@")) {
            byte[] media = Media.make(PACKAGES + pkg + "/" + file);
            if (media == null) throw new IllegalStateException("no media for " + file);
            return media;
        }
        String text = v instanceof String ? (String) v : Json.write(v);
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
