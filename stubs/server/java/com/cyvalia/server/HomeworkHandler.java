package com.cyvalia.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Homework check-in (WorkPunchActivity): the teacher's part of a homework item ("homework" entries
 * of any data file: materialId, teacher [{contextType, context}]) and what the learner handed in
 * (api/lesson/addHomeWork), kept per account and item while the server runs.
 * contextType: 1 picture, 2 audio, 3 video.
 */
public final class HomeworkHandler implements Area {
    /** account phone + "|" + materialId -> the learner's last hand-in. */
    private static final Map<String, List<Object>> handedIn = new HashMap<>();

    /** What the account with this phone handed in for the item (null when nothing). */
    public static synchronized List<Object> handedIn(String phone, String materialId) {
        return handedIn.get(phone + "|" + materialId);
    }

    @Override
    public void register(Map<String, Endpoint> routes) {
        synchronized (HomeworkHandler.class) {
            handedIn.clear();
        }
        routes.put("api/lesson/getHomeWork", this::get);
        routes.put("api/lesson/addHomeWork", this::add);
    }

    private static Map<String, Object> item(ApiRequest r, String materialId) {
        for (Object o : r.content.lists("homework")) {
            Map<String, Object> m = Content.asMap(o);
            if (String.valueOf(m.get("materialId")).equals(materialId)) return m;
        }
        throw new ApiError(ApiError.FAIL, "作业不存在");
    }

    /** data: materialId. ODHomeWorkBean {teacher, student}. */
    private Object get(ApiRequest r) {
        State.Account a = r.account();
        String id = r.str("materialId");
        Map<String, Object> item = item(r, id);
        List<Object> student;
        synchronized (HomeworkHandler.class) {
            student = handedIn.get(a.phone + "|" + id);
        }
        return Json.obj("teacher", LessonHandler.absolute(r, item.get("teacher")), "student", student == null ? new ArrayList<>() : student);
    }

    /** data: materialId, lessonCode, list [{contextType, context}]. Replaces the earlier hand-in. */
    private Object add(ApiRequest r) {
        State.Account a = r.account();
        String id = r.str("materialId");
        item(r, id);
        Object list = r.data.get("list");
        if (!(list instanceof List) || ((List<?>) list).isEmpty()) throw new ApiError(ApiError.FAIL, "没有作业内容");
        List<Object> entries = new ArrayList<>();
        for (Object o : (List<?>) list) {
            Map<String, Object> e = Content.asMap(o);
            if (e.get("context") == null || String.valueOf(e.get("context")).isEmpty()) throw new ApiError(ApiError.FAIL, "作业内容为空");
            entries.add(Json.obj("contextType", e.get("contextType"), "context", e.get("context")));
        }
        synchronized (HomeworkHandler.class) {
            handedIn.put(a.phone + "|" + id, entries);
        }
        return "";
    }
}
