package com.cyvalia.server;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Spark writing works (SparkWriteActivity): the user's classes ("sparkClasses" of the data: classGuid,
 * className, members by phone), the works handed in for a module (the classmates' "sparkWorks" of the
 * data, and what the user posts: api/spark/addInteractMaterial), and likes. Posted works and likes are
 * kept while the server runs.
 */
public final class SparkHandler implements Area {
    /** A work: who handed it in, for which module, its pictures/videos (osType 1 picture, 2 video), who liked it. */
    static final class Work {
        final long id;
        final String phone, studentName, moduleCode, date;
        final List<Object> items = new ArrayList<>();
        final Set<String> likes = new LinkedHashSet<>();

        Work(long id, String phone, String studentName, String moduleCode, String date) {
            this.id = id;
            this.phone = phone;
            this.studentName = studentName;
            this.moduleCode = moduleCode;
            this.date = date;
        }
    }

    private static final List<Work> works = new ArrayList<>();

    /** The study progress each account reported (api/spark/addBookScheduleInfo): bookId, moduleCode, dataCode. */
    private static final Map<String, List<Map<String, Object>>> schedules = new java.util.LinkedHashMap<>();

    /** What the account with this phone number reported as studied so far. */
    public static synchronized List<Map<String, Object>> schedules(String phone) {
        return schedules.computeIfAbsent(phone, k -> new ArrayList<>());
    }

    @Override
    public void register(Map<String, Endpoint> routes) {
        synchronized (SparkHandler.class) {
            works.clear();
            schedules.clear();
        }
        routes.put("api/spark/getMyClassList", this::classes);
        routes.put("api/spark/getMyInteractMaterial", this::interact);
        routes.put("api/spark/addInteractMaterial", this::add);
        routes.put("api/spark/addInteractLike", this::like);
        routes.put("api/spark/addBookScheduleInfo", this::schedule);   // lelConsts.ADDSPARKBOOKSCHEDULEINFO
    }

    /** data: token, bookId, moduleCode, dataCode (optional). The module is kept as studied by the account. */
    private Object schedule(ApiRequest r) {
        String token = r.secret("token");
        State.Account a = token == null ? r.account() : r.state.byToken(token);
        if (r.str("moduleCode") == null) throw new ApiError(ApiError.FAIL, "缺少模块");
        Map<String, Object> done = Json.obj("bookId", r.data.get("bookId"), "moduleCode", r.str("moduleCode"), "dataCode", r.str("dataCode"));
        schedules(a.phone).add(done);
        return done;
    }

    private synchronized void seed(ApiRequest r) {
        if (!works.isEmpty()) return;
        for (Object o : r.content.lists("sparkWorks")) {
            Map<String, Object> m = Content.asMap(o);
            Work w = new Work(works.size() + 1, (String) m.get("phone"), (String) m.get("studentName"), (String) m.get("moduleCode"), (String) m.get("createDate"));
            for (Object u : (List<?>) m.get("items")) w.items.add(LessonHandler.absolute(r, u));
            works.add(w);
        }
    }

    private static List<Map<String, Object>> myClasses(ApiRequest r, State.Account a) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : r.content.lists("sparkClasses")) {
            Map<String, Object> c = Content.asMap(o);
            if (((List<?>) c.get("members")).contains(a.phone)) out.add(c);
        }
        return out;
    }

    /** {"classList": [SparkClassPojo]}: the classes the user is in. */
    private Object classes(ApiRequest r) {
        State.Account a = r.account();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : myClasses(r, a)) {
            out.add(Json.obj("classGuid", c.get("classGuid"), "className", c.get("className"), "studentGuid", a.guid, "studentName", a.nickName));
        }
        return Json.obj("classList", out);
    }

    private static Map<String, Object> pojo(Work w, State.Account a) {
        return Json.obj("interactId", w.id, "studentName", w.studentName, "createDate", w.date, "likeNum", w.likes.size(),
                "isMyLike", w.likes.contains(a.phone) ? 1 : 0, "childOutList", w.items);
    }

    /** SparkInteractPojo: the user's work for the module, and the works of the class's other members. data: moduleCode, classGuid (none: the first class). */
    private Object interact(ApiRequest r) {
        State.Account a = r.account();
        seed(r);
        String module = r.str("moduleCode");
        List<?> members = new ArrayList<>();
        String guid = r.str("classGuid");
        for (Map<String, Object> c : myClasses(r, a)) {
            if (c.get("classGuid").equals(guid) || ((guid == null || guid.isEmpty()) && members.isEmpty())) members = (List<?>) c.get("members");
        }
        Map<String, Object> mine = null;
        List<Object> theirs = new ArrayList<>();
        synchronized (SparkHandler.class) {
            for (Work w : works) {
                if (!w.moduleCode.equals(module)) continue;
                if (w.phone.equals(a.phone)) mine = pojo(w, a);
                else if (members.contains(w.phone)) theirs.add(pojo(w, a));
            }
        }
        return Json.obj("myOsInteract", mine, "classInteractMaterialList", theirs);
    }

    /** {"status": 1} (shown at once): a picture (imgUrl) or video (videoUrl) added to the user's work for the module. data: moduleCode. */
    private Object add(ApiRequest r) {
        State.Account a = r.account();
        seed(r);
        String module = r.str("moduleCode");
        String url = r.str("imgUrl") != null ? r.str("imgUrl") : r.str("videoUrl");
        if (module == null || url == null || url.isEmpty()) throw new ApiError(ApiError.FAIL, "没有作品");
        synchronized (SparkHandler.class) {
            Work mine = null;
            for (Work w : works) if (w.phone.equals(a.phone) && w.moduleCode.equals(module)) mine = w;
            if (mine == null) {
                mine = new Work(works.size() + 1, a.phone, a.nickName, module, java.time.LocalDate.now().toString());
                works.add(mine);
            }
            mine.items.add(Json.obj("materialUrl", url, "osType", r.str("imgUrl") != null ? 1 : 2));
        }
        return Json.obj("status", 1);
    }

    /** {"status": 0}: the user likes a work; 1 when already liked. data: interactId. */
    private Object like(ApiRequest r) {
        State.Account a = r.account();
        seed(r);
        Long id = r.lng("interactId");
        synchronized (SparkHandler.class) {
            for (Work w : works) {
                if (id != null && w.id == id) {
                    return Json.obj("status", w.likes.add(a.phone) ? 0 : 1);
                }
            }
        }
        throw new ApiError(ApiError.FAIL, "作品不存在");
    }
}
