package com.cyvalia.server;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Daily courses (Oxford Discover, Reading Future: apiUrl 26, 30-32, 35): a day of a book's tree
 * with its items and modules (queryLessonByCode), whether a check-in module's homework is handed
 * in (getHomeWorkStatusByModuleCode), and a unit's report made from the study reports the user sent
 * (api/lesson/addODF, LessonHandler) and the unit's words (getODFReport).
 */
final class CourseDaysHandler implements Area {
    @Override
    public void register(Map<String, Endpoint> routes) {
        routes.put("api/lesson/queryLessonByCode", this::day);
        routes.put("api/lesson/getHomeWorkStatusByModuleCode", this::homeworkStatus);
        routes.put("api/lesson/getODFReport", this::report);
    }

    /** LessonByCodeBean: the day (categoryCode) of the book with that lessonCode. data: lessonCode, categoryCode. */
    private Object day(ApiRequest r) {
        State.Account a = r.account();
        Map<String, Object> book = BookStructureHandler.bookByLessonCode(r.content, r.str("lessonCode"));
        if (book == null) throw new ApiError(ApiError.FAIL, "课程不存在");
        long id = ((Number) book.get("bookId")).longValue();
        Map<String, Object> day = null;
        for (Map<String, Object> u : BookStructureHandler.children(BookStructureHandler.tree(r.content, id), "units")) {
            for (Map<String, Object> d : BookStructureHandler.children(u, "children")) {
                if (d.get("code") != null && d.get("code").equals(r.str("categoryCode"))) day = d;
            }
        }
        if (day == null) throw new ApiError(ApiError.FAIL, "课时不存在");
        return Json.obj("apiOsLessonOut", BookStructureHandler.generalNode(r, a, day, id, (String) book.get("lessonCode")));
    }

    /** 1 when the user has handed in every homework item of the check-in module, else 0. data: moduleCode. */
    private Object homeworkStatus(ApiRequest r) {
        State.Account a = r.account();
        Map<String, Object> m = BookStructureHandler.module(r.content, r.str("moduleCode"));
        if (m == null) throw new ApiError(ApiError.FAIL, "没有找到模块 " + r.str("moduleCode"));
        for (Object o : (List<?>) m.getOrDefault("list", new ArrayList<>())) {
            if (HomeworkHandler.handedIn(a.phone, String.valueOf(Content.asMap(o).get("materialId"))) == null) return 0;
        }
        return 1;
    }

    /**
     * ODFReportBean of a unit (unitCode): its words (the word-card modules' words), how often the
     * user spoke in it (type 2 reports: word, score) and the right share of the answers (type 3).
     * data: bookId, unitCode.
     */
    private Object report(ApiRequest r) {
        State.Account a = r.account();
        Map<String, Object> unit = BookStructureHandler.node(r.content, "code", r.str("unitCode"));
        if (unit == null) throw new ApiError(ApiError.FAIL, "单元不存在");
        Set<String> modules = new LinkedHashSet<>();
        List<Object> words = new ArrayList<>();
        for (Map<String, Object> leaf : BookStructureHandler.leaves(unit)) {
            modules.add((String) leaf.get("module"));
            Map<String, Object> m = BookStructureHandler.module(r.content, (String) leaf.get("module"));
            if (m == null || !"T004".equals(m.get("templateCode"))) continue;
            for (Object o : (List<?>) m.getOrDefault("list", new ArrayList<>())) {
                Map<String, Object> w = Content.asMap(o);
                Map<String, Object> entry = Json.obj("firstTitle", w.get("enName"), "secondTitle", w.get("cnName"));
                if (!words.contains(entry)) words.add(entry);
            }
        }
        int spoken = 0, score = 0, answers = 0, right = 0;
        Set<String> said = new LinkedHashSet<>();
        List<Object> sentences = new ArrayList<>();
        for (Map<String, Object> rep : LessonHandler.record(a.phone).reports) {
            if (!modules.contains(rep.get("moduleCode"))) continue;
            if ("2".equals(rep.get("type")) && rep.get("word") != null) {
                spoken++;
                score += (int) Double.parseDouble(String.valueOf(rep.get("score")));
                String text = String.valueOf(rep.get("word"));
                if (text.trim().contains(" ")) sentences.add(Json.obj("firstTitle", text, "secondTitle", ""));
                else said.add(text);
            }
            if (rep.get("questionList") instanceof List) {
                for (Object q : (List<?>) rep.get("questionList")) {
                    answers++;
                    if ("1".equals(BookStructureHandler.text(Content.asMap(q).get("questionResult")))) right++;
                }
            }
        }
        return Json.obj("videoTime", 0, "speakingNum", spoken, "wordNum", said.size(), "wordScore", spoken == 0 ? 0 : score / spoken,
                "accuracy", answers == 0 ? 0 : right * 100 / answers, "wordList", words, "sentenceList", sentences);
    }
}
