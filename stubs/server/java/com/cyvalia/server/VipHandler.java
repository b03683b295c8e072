package com.cyvalia.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * VIP area: the VIP program (textbooks, picture books, learn-with-me: dictionaries, series, levels and
 * their books; the micro-theater's videos) and the tag clubs (word cards, listening, picture-book
 * audio): levels (tagType 3) and topics (tagType 2) of a club, and its material by level and topic.
 * Content from data/vip.json and the books and series of data/*.json; the level and topic a user last opened in each club
 * are kept here (the club lists mark them lastSelected).
 */
final class VipHandler implements Area {
    static final int LEVEL = 3;
    static final int TOPIC = 2;

    /** account guid + "|" + club tagId -> {level tagId, topic tagId} last asked for. */
    private final Map<String, long[]> lastChoice = new HashMap<>();

    @Override
    public void register(Map<String, Endpoint> routes) {
        routes.put("api/cf/vip/querySeriesDictionaryList", this::dictionaries);
        routes.put("api/cf/vip/querySeriesList", this::seriesList);
        routes.put("api/cf/vip/queryLevelList", this::levelList);
        routes.put("api/cf/vip/queryList", this::vipList);
        routes.put("api/cf/vip/queryBookList", this::clubBooks);
        routes.put("api/cf/vip/queryBookAudioList", this::bookAudio);
        routes.put("api/tagMaterial/queryTags", this::tags);
        routes.put("api/tagMaterial/queryTagBooks", this::tagBooks);
        routes.put("api/tagMaterial/queryTagData", this::tagData);
    }

    // ---------------------------------------------------------------- VIP program

    /** VipDictionaryListBean: the dictionaries of data.dictionaryType (1 textbooks, 2 picture books, 3 others). */
    private Object dictionaries(ApiRequest r) {
        Long type = r.lng("dictionaryType");
        List<Object> out = new ArrayList<>();
        for (Object o : r.content.list("vip", "dictionaries")) {
            Map<String, Object> d = Content.asMap(o);
            if (type == null || LibraryHandler.num(d.get("type")) == type) out.add(Json.obj("id", d.get("id"), "name", d.get("name")));
        }
        return Json.obj("dictionaryList", out);
    }

    /** VipSeriesListBean: the series of program data.vipDataType, of data.dictionaryId when given (tagId = seriesId). */
    private Object seriesList(ApiRequest r) {
        Long dictionaryId = r.lng("dictionaryId");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> s : programSeries(r)) {
            if (dictionaryId != null && dictionaryId != -1 && LibraryHandler.num(s.get("dictionaryId")) != dictionaryId) continue;
            long id = LibraryHandler.num(s.get("seriesId"));
            out.add(Json.obj("tagId", id, "id", id, "name", BooksHandler.seriesName(r.content, id)));
        }
        return Json.obj("seriesList", out);
    }

    /** VipLevelListBean: the levels the books of series data.seriesId (of program data.vipDataType) are in. */
    private Object levelList(ApiRequest r) {
        List<Long> seen = new ArrayList<>();
        for (Map<String, Object> b : programBooks(r, r.lng("seriesId"))) {
            long level = LibraryHandler.num(b.get("levelId"));
            if (!seen.contains(level)) seen.add(level);
        }
        List<Object> out = new ArrayList<>();
        for (Object o : r.content.list("books", "levels")) {
            Map<String, Object> l = Content.asMap(o);
            if (seen.contains(LibraryHandler.num(l.get("tagId")))) {
                out.add(Json.obj("tagId", l.get("tagId"), "id", l.get("tagId"), "name", l.get("name"), "icon", r.url((String) l.get("icon"))));
            }
        }
        return Json.obj("levelList", out);
    }

    /**
     * VipDataListBean, Des3-encoded with the user's guid (the app's dataDecode): for the micro-theater
     * (vipDataType 1186) one entry whose tagMaterialOut holds a page of videos by level and topic;
     * for the other programs the series card first, then the books of data.seriesId at data.tagLevelId.
     */
    private Object vipList(ApiRequest r) {
        State.Account a = r.account();
        Long type = r.lng("vipDataType");
        List<Object> data = new ArrayList<>();
        if (type != null && type == 1186) {
            Map<String, Object> club = club(r, 1186);
            List<Object> videos = new ArrayList<>();
            for (Map<String, Object> m : material(club, r.lng("tagLevelId"), r.lng("tagTopicId"))) {
                videos.add(Json.obj("dataId", String.valueOf(m.get("dataId")), "resourceName", m.get("resourceName"),
                        "icon", r.url((String) m.get("icon")), "videoUrl", r.url((String) m.get("videoUrl")),
                        "free", m.get("free"), "vipStatus", a.isVip() ? 1 : 0, "tagTopicIds", String.valueOf(m.get("topic"))));
            }
            List<Object> page = page(videos, r.lng("pageNum"), r.lng("pageCount"));
            data.add(Json.obj("tagMaterialOut", Json.obj("dataList", page), "vipStatus", a.isVip() ? 1 : 0));
        } else {
            Long seriesId = r.lng("seriesId");
            Long level = r.lng("tagLevelId");
            for (Map<String, Object> s : programSeries(r)) {
                if (seriesId == null || LibraryHandler.num(s.get("seriesId")) != seriesId) continue;
                data.add(Json.obj("introduced", 1, "seriesId", String.valueOf(seriesId),
                        "seriesCover", r.url((String) s.get("cover")),
                        "introducedUrl", r.url("h5/vip.html?seriesId=" + seriesId)));
            }
            List<?> free = (List<?>) r.content.map("vip").get("vipFree");
            for (Map<String, Object> b : programBooks(r, seriesId)) {
                if (level != null && level != -1 && LibraryHandler.num(b.get("levelId")) != level) continue;
                long bookId = LibraryHandler.num(b.get("bookId"));
                Map<String, Object> series = series(r, LibraryHandler.num(b.get("seriesId")));
                boolean isFree = free.stream().anyMatch(f -> LibraryHandler.num(f) == bookId);
                data.add(Json.obj("introduced", 0, "bookId", String.valueOf(bookId),
                        "bookInfo", BooksHandler.myBook(r, b, series, a),
                        "resourceName", b.get("bookName"), "weekImgUrl", r.url((String) b.get("cover")),
                        "seriesId", String.valueOf(b.get("seriesId")), "lessonCode", b.get("lessonCode"),
                        "apiUrl", String.valueOf(b.get("apiUrl")), "tagType", levelRank(r, LibraryHandler.num(b.get("levelId"))),
                        "vipStatus", 1, "free", isFree ? 1 : 0, "experiencing", 0));
            }
        }
        return Des3.encode(Json.write(Json.obj("studentGuid", a.guid, "dataList", data)));
    }

    // ---------------------------------------------------------------- tag clubs

    /**
     * QueryTagsBean {list}: the levels (data.tagType 3) of club data.tagId, or its topics (tagType 2)
     * at data.tagLevelId (all topics when none); the user's last choice is marked lastSelected 1.
     */
    private Object tags(ApiRequest r) {
        State.Account a = r.accountOrNull();
        long tagId = r.lng("tagId") == null ? 0 : r.lng("tagId");
        Map<String, Object> club = club(r, tagId);
        Long tagType = r.lng("tagType");
        Long level = r.lng("tagLevelId");
        long[] last = a == null ? null : lastChoice.get(a.guid + "|" + tagId);
        List<Object> out = new ArrayList<>();
        if (tagType != null && tagType == TOPIC) {
            for (Object o : (List<?>) club.get("topics")) {
                Map<String, Object> t = Content.asMap(o);
                if (level != null && level != -1 && LibraryHandler.num(t.get("level")) != level) continue;
                out.add(tag(t, last != null && last[1] == LibraryHandler.num(t.get("tagId"))));
            }
        } else {
            for (Object o : (List<?>) club.get("levels")) {
                Map<String, Object> l = Content.asMap(o);
                out.add(tag(l, last != null && last[0] == LibraryHandler.num(l.get("tagId"))));
            }
        }
        return Json.obj("tagId", tagId, "name", club.get("name"), "list", out);
    }

    /** QueryTagsBean {bookList}: the books club data.tagId has material for at data.tagLevelId. */
    private Object tagBooks(ApiRequest r) {
        Map<String, Object> club = club(r, r.lng("tagId") == null ? 0 : r.lng("tagId"));
        return Json.obj("bookList", books(r, club, r.lng("tagLevelId")));
    }

    /** QueryTagsBean {bookList}: the books of the picture-book audio club at data.tagLevelId. */
    private Object clubBooks(ApiRequest r) {
        return Json.obj("bookList", books(r, club(r, 1666), r.lng("tagLevelId")));
    }

    /** QueryBookAudioListBean {audioList}: the audio tracks of book data.bookId. */
    private Object bookAudio(ApiRequest r) {
        Long bookId = r.lng("bookId");
        List<Object> out = new ArrayList<>();
        for (Object o : (List<?>) club(r, 1666).get("audio")) {
            Map<String, Object> t = Content.asMap(o);
            if (bookId != null && LibraryHandler.num(t.get("bookId")) != bookId) continue;
            out.add(Json.obj("resourceName", t.get("resourceName"), "icon", r.url((String) t.get("icon")),
                    "audioUrl", r.url((String) t.get("audioUrl"))));
        }
        return Json.obj("audioList", out);
    }

    /**
     * QueryTagsDataBean {data: {currentLevelId, currentTopicId, dataList}}: the material of club
     * data.tagId at data.tagLevelId and data.tagTopicId (either may be absent), paged by pageNum /
     * pageCount; the choice is remembered for the user.
     */
    private Object tagData(ApiRequest r) {
        State.Account a = r.accountOrNull();
        long tagId = r.lng("tagId") == null ? 0 : r.lng("tagId");
        Map<String, Object> club = club(r, tagId);
        Long level = r.lng("tagLevelId");
        Long topic = r.lng("tagTopicId");
        if (a != null && level != null) lastChoice.put(a.guid + "|" + tagId, new long[]{level, topic == null ? -1 : topic});
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> m : material(club, level, topic)) {
            Map<String, Object> pojo = new java.util.LinkedHashMap<>();
            for (Map.Entry<String, Object> e : m.entrySet()) {
                String k = e.getKey();
                if (k.equals("level") || k.equals("topic") || k.equals("seconds")) continue;
                Object v = e.getValue();
                pojo.put(k, v instanceof String && ((String) v).startsWith("files/") ? r.url((String) v) : v);
            }
            pojo.put("tagId", tagId);
            pojo.put("topicName", name((List<?>) club.get("topics"), LibraryHandler.num(m.get("topic"))));
            items.add(pojo);
        }
        return Json.obj("data", Json.obj("currentLevelId", level == null ? -1 : level, "currentTopicId", topic == null ? -1 : topic,
                "dataList", page(items, r.lng("pageNum"), r.lng("pageCount"))));
    }

    /** A club track's audio that the data gives a length ("seconds"): a tone that long; null for other paths. */
    static byte[] file(Content content, String path) {
        for (Object c : content.list("vip", "clubs")) {
            for (String list : new String[]{"items", "audio"}) {
                Object items = Content.asMap(c).get(list);
                if (items == null) continue;
                for (Object o : (List<?>) items) {
                    Map<String, Object> m = Content.asMap(o);
                    if (path.equals(m.get("audioUrl")) && m.get("seconds") != null) return Media.tone(path, (int) LibraryHandler.num(m.get("seconds")));
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, Object> tag(Map<String, Object> t, boolean last) {
        return Json.obj("tagId", t.get("tagId"), "id", t.get("tagId"), "name", t.get("name"), "lastSelected", last ? 1 : 0);
    }

    private static List<Map<String, Object>> material(Map<String, Object> club, Long level, Long topic) {
        List<Map<String, Object>> out = new ArrayList<>();
        Object items = club.get("items");
        if (items == null) return out;
        for (Object o : (List<?>) items) {
            Map<String, Object> m = Content.asMap(o);
            if (level != null && level != -1 && LibraryHandler.num(m.get("level")) != level) continue;
            if (topic != null && topic != -1 && LibraryHandler.num(m.get("topic")) != topic) continue;
            out.add(m);
        }
        return out;
    }

    private List<Object> books(ApiRequest r, Map<String, Object> club, Long level) {
        List<Object> out = new ArrayList<>();
        Object list = club.get("books");
        if (list == null) return out;
        for (Object o : (List<?>) list) {
            Map<String, Object> e = Content.asMap(o);
            if (level != null && level != -1 && LibraryHandler.num(e.get("level")) != level) continue;
            long bookId = LibraryHandler.num(e.get("bookId"));
            String name = null;
            for (Object b : r.content.list("books", "books")) {
                if (LibraryHandler.num(Content.asMap(b).get("bookId")) == bookId) name = (String) Content.asMap(b).get("bookName");
            }
            out.add(Json.obj("bookId", bookId, "bookName", name, "tagId", bookId, "name", name));
        }
        return out;
    }

    private static List<Object> page(List<Object> all, Long pageNum, Long pageCount) {
        long size = pageCount == null || pageCount <= 0 ? all.size() : pageCount;
        long from = ((pageNum == null || pageNum < 1 ? 1 : pageNum) - 1) * size;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }

    private static String name(List<?> tags, long tagId) {
        for (Object o : tags) if (LibraryHandler.num(Content.asMap(o).get("tagId")) == tagId) return (String) Content.asMap(o).get("name");
        return null;
    }

    private Map<String, Object> club(ApiRequest r, long tagId) {
        for (Object o : r.content.list("vip", "clubs")) {
            if (LibraryHandler.num(Content.asMap(o).get("tagId")) == tagId) return Content.asMap(o);
        }
        throw new ApiError(ApiError.FAIL, "没有这个栏目");
    }

    private List<Map<String, Object>> programSeries(ApiRequest r) {
        Long type = r.lng("vipDataType");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : r.content.list("vip", "programs")) {
            Map<String, Object> p = Content.asMap(o);
            if (type != null && LibraryHandler.num(p.get("vipDataType")) != type) continue;
            for (Object s : (List<?>) p.get("series")) out.add(Content.asMap(s));
        }
        return out;
    }

    private List<Map<String, Object>> programBooks(ApiRequest r, Long seriesId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> s : programSeries(r)) {
            if (seriesId != null && seriesId != -1 && LibraryHandler.num(s.get("seriesId")) != seriesId) continue;
            for (Object id : (List<?>) s.get("books")) {
                for (Object b : r.content.all("books")) {
                    if (LibraryHandler.num(Content.asMap(b).get("bookId")) == LibraryHandler.num(id)) out.add(Content.asMap(b));
                }
            }
        }
        return out;
    }

    private static Map<String, Object> series(ApiRequest r, long seriesId) {
        for (Object o : r.content.all("series")) {
            if (LibraryHandler.num(Content.asMap(o).get("seriesId")) == seriesId) return Content.asMap(o);
        }
        throw new IllegalStateException("data: no series " + seriesId);
    }

    /** 1 for the first level of data/books.json, 2 for the second, ... (the app's level badge). */
    private static int levelRank(ApiRequest r, long levelId) {
        int i = 1;
        for (Object o : r.content.list("books", "levels")) {
            if (LibraryHandler.num(Content.asMap(o).get("tagId")) == levelId) return i;
            i++;
        }
        return 4;
    }
}
