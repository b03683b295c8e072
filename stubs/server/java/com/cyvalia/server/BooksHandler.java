package com.cyvalia.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Books area: the library's filters (publishers, series, levels, dictionaries) and book lists
 * (my books, hot, collected, new) filtered by them. Content from data/books.json; what the user
 * owns, unlocked or collected from State.
 */
final class BooksHandler implements Area {
    static final int MY_BOOKS = 0;
    static final int HOT = 1;
    static final int COLLECTED = 2;
    static final int NEW = 3;

    @Override
    public void register(Map<String, Endpoint> routes) {
        routes.put("api/series/getAllSeriesAndLevelByPublishId", this::seriesAndLevel);
        routes.put("api/bookForStu/getBookInfo", this::bookInfo);
    }

    static String seriesName(Content content, long seriesId) {
        Map<String, Object> s = series(content, seriesId);
        return s == null ? "" : (String) s.get("seriesName");
    }

    private static Map<String, Object> series(Content content, long seriesId) {
        for (Object o : content.all("series")) {
            Map<String, Object> s = Content.asMap(o);
            if (((Number) s.get("seriesId")).longValue() == seriesId) return s;
        }
        return null;
    }

    private static Map<String, Object> byKey(Content content, String list, String key, Object value) {
        for (Object o : (list.equals("books") ? content.all("books") : content.list("books", list))) {
            Map<String, Object> m = Content.asMap(o);
            if (m.get(key).equals(value)) return m;
        }
        return null;
    }

    /**
     * LevSer. data: publishId or dictionaryId (optional) narrows the series list; levels,
     * publishers and dictionaries are always the full lists.
     */
    private Object seriesAndLevel(ApiRequest r) {
        Long publishId = r.lng("publishId");
        Long dictionaryId = r.lng("dictionaryId");
        List<Object> series = new ArrayList<>();
        for (Object o : r.content.all("series")) {
            Map<String, Object> s = Content.asMap(o);
            if (publishId != null && ((Number) s.get("corpId")).longValue() != publishId) continue;
            if (dictionaryId != null && ((Number) s.get("dictionaryId")).longValue() != dictionaryId) continue;
            series.add(Json.obj("seriesId", s.get("seriesId"), "seriesName", s.get("seriesName")));
        }
        List<Object> levels = new ArrayList<>();
        for (Object o : r.content.list("books", "levels")) {
            Map<String, Object> l = Content.asMap(o);
            levels.add(Json.obj("tagId", l.get("tagId"), "name", l.get("name"), "icon", r.url((String) l.get("icon"))));
        }
        List<Object> publish = new ArrayList<>();
        List<Object> xiaofanPublish = new ArrayList<>();
        for (Object o : r.content.list("books", "publishers")) {
            Map<String, Object> p = Content.asMap(o);
            Map<String, Object> press = Json.obj("corpId", p.get("corpId"), "corpShowName", p.get("corpShowName"), "cnName", p.get("cnName"));
            publish.add(press);
            if (Boolean.TRUE.equals(p.get("xiaofan"))) xiaofanPublish.add(press);
        }
        List<Object> dictionaries = new ArrayList<>();
        for (Object o : r.content.list("books", "dictionaries")) {
            Map<String, Object> d = Content.asMap(o);
            dictionaries.add(Json.obj("id", d.get("id"), "name", d.get("name"), "status", d.get("status")));
        }
        return Json.obj("level", levels, "series", series, "publish", publish, "xiaofanPublish", xiaofanPublish,
                "seriesDictionary", dictionaries);
    }

    /**
     * List of MyBook. data: type (0 my books, 1 hot, 2 collected, 3 new), and the optional
     * filters corpId, level (level tagId), seriesId, dictionaryId, productName (a part of the name).
     */
    private Object bookInfo(ApiRequest r) {
        Long typeValue = r.lng("type");
        int type = typeValue == null ? HOT : typeValue.intValue();
        State.Account a = type == MY_BOOKS || type == COLLECTED ? r.account() : r.accountOrNull();
        List<Map<String, Object>> books = new ArrayList<>();
        if (type == MY_BOOKS || type == COLLECTED) {
            List<Long> ids = new ArrayList<>(type == MY_BOOKS ? a.books.keySet() : a.collected);
            java.util.Collections.reverse(ids);  // latest first
            for (Long id : ids) {
                Map<String, Object> b = byKey(r.content, "books", "bookId", id);
                if (b != null) books.add(b);
            }
        } else {
            for (Object o : r.content.all("books")) books.add(Content.asMap(o));
            if (type == HOT) books.sort(Comparator.comparingLong((Map<String, Object> b) -> ((Number) b.get("hot")).longValue()).reversed());
            if (type == NEW) books.sort(Comparator.comparing((Map<String, Object> b) -> (String) b.get("onShelf")).reversed());
        }
        Long corpId = r.lng("corpId");
        Long level = r.lng("level");
        Long seriesId = r.lng("seriesId");
        Long dictionaryId = r.lng("dictionaryId");
        String name = r.str("productName");  // the pad's library search: the name in Chinese or English holds it
        String needle = name == null ? "" : name.trim().toLowerCase(java.util.Locale.ROOT);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> b : books) {
            Map<String, Object> s = series(r.content, ((Number) b.get("seriesId")).longValue());
            if (!needle.isEmpty() && !((String) b.get("bookName")).toLowerCase(java.util.Locale.ROOT).contains(needle)
                    && !String.valueOf(b.get("bookNameEn")).toLowerCase(java.util.Locale.ROOT).contains(needle)) continue;
            if (corpId != null && ((Number) s.get("corpId")).longValue() != corpId) continue;
            if (level != null && level != 0 && ((Number) b.get("levelId")).longValue() != level) continue;  // 0: the rack's "all levels" entry
            if (seriesId != null && ((Number) b.get("seriesId")).longValue() != seriesId) continue;
            if (dictionaryId != null && ((Number) s.get("dictionaryId")).longValue() != dictionaryId) continue;
            out.add(myBook(r, b, s, a));
        }
        return out;
    }

    /** MyBook as the book rack reads it; isMyUnLock and validDate come from the user's rack. */
    static Map<String, Object> myBook(ApiRequest r, Map<String, Object> b, Map<String, Object> series, State.Account a) {
        long bookId = ((Number) b.get("bookId")).longValue();
        LocalDate validUntil = a == null ? null : a.books.get(bookId);
        boolean owned = validUntil != null && !validUntil.isBefore(LocalDate.now());
        Map<String, Object> level = byKey(r.content, "levels", "tagId", b.get("levelId"));
        Map<String, Object> press = byKey(r.content, "publishers", "corpId", series.get("corpId"));
        List<Object> skus = new ArrayList<>();
        for (Object price : (List<?>) b.get("prices")) skus.add(Json.obj("bookType", b.get("bookType"), "currentPrice", price));
        Map<String, Object> out = Json.obj(
                "bookId", bookId,
                "bookName", b.get("bookName"),
                "bookNameEn", b.get("bookNameEn"),
                "bookCoverUrl", r.url((String) b.get("cover")),
                "apiUrl", b.get("apiUrl"),
                "bookType", b.get("bookType"),
                "bookVersion", b.get("bookVersion"),
                "lessonCode", b.get("lessonCode"),
                "level", level == null ? null : level.get("name"),
                "publishName", press == null ? null : press.get("cnName"),
                "suitAge", b.get("suitAge"),
                "productId", b.get("productId"),
                "productName", b.get("bookName"),
                "productPic", r.url((String) b.get("cover")),
                "sellType", b.get("sellType"),
                "currency", b.get("currency"),
                "childSkuList", skus,
                "marketingFlag", b.get("marketingFlag"),
                "linkType", b.get("linkType"),
                "isMyUnLock", owned,
                "unlocked", a != null && a.unlocked.contains(bookId),
                "validDate", owned ? validUntil + " 23:59:59" : null);
        // fields only a book page reads (themType, fontName, ipUrl ...): the book's "extra", addresses made absolute
        if (b.get("extra") instanceof Map) {
            for (Map.Entry<String, Object> e : Content.asMap(b.get("extra")).entrySet()) {
                Object v = e.getValue();
                out.put(e.getKey(), v instanceof String && ((String) v).startsWith("files/") ? r.url((String) v) : v);
            }
        }
        return out;
    }
}
