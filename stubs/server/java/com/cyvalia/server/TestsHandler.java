package com.cyvalia.server;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tests area: the level tests in parts (OPW phonics type 1, PET type 2: parts, progress, answers
 * per part, the result), the mock exams (parts, answers per part, the result with scores per skill),
 * the PT placement test (questions by skill and level, answers, the levels per skill, the result) and
 * the wrong-answer book (list by book, books, delete). Content from data/lessons_tests.json
 * ("evaluations", "mockTests", "ptLevels", "ptPools", "ptComments", "wrongQuestions");
 * the questions themselves from the "questions" of every lessons*.json (the lesson area serves
 * them by number); the wrong-answer books are seeded from "wrongQuestions".
 */
public final class TestsHandler implements Area {
    private static final String DATA = "lessons_tests";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy.MM.dd");

    /** One account's progress in one level test: the parts done and their answers. */
    private static final class Progress {
        int version;
        final Map<String, List<Map<String, Object>>> answers = new LinkedHashMap<>();
    }

    /** One PT run: the level code per skill; finished once comprehensive is set. */
    private static final class PtRun {
        String dataId;
        String listening, grammar, reading, speaking, vocab, comprehensive, comment;
        final List<Map<String, Object>> answers = new ArrayList<>();
    }

    /** One entry of a wrong-answer book. */
    private static final class Wrong {
        long entityId;
        String questionNum;
        long bookId;
        String date;
        int sources;
        String wrongAnswer;
    }

    private final Map<String, Map<Integer, Progress>> progress = new LinkedHashMap<>();
    /** Per account and mock exam (parentId): the answers of the parts handed in so far, by evaluatingId. */
    private final Map<String, Map<Long, Map<Long, List<Map<String, Object>>>>> mockProgress = new LinkedHashMap<>();
    private final Map<String, List<PtRun>> ptRuns = new LinkedHashMap<>();
    /** Answers sent before the run they belong to got its dataId (the first skill). */
    private final Map<String, List<Map<String, Object>>> ptPending = new LinkedHashMap<>();
    private final Map<String, List<Wrong>> wrongBooks = new LinkedHashMap<>();
    private boolean wrongSeeded;
    private long nextId = 1;
    /** The PT answers each account (by phone) sent, in order: questionNum, questionAnswer (1 right). */
    private static final Map<String, List<Map<String, Object>>> ptSent = new LinkedHashMap<>();

    /** The answers each account (by phone) sent in the parts of level tests, as marked here: questionNum, subResult (1 right). */
    private static final Map<String, List<Map<String, Object>>> partSent = new LinkedHashMap<>();

    /** What the account with this phone number answered in the parts of level tests so far, marked (empty when nothing). */
    public static synchronized List<Map<String, Object>> partSent(String phone) {
        return new ArrayList<>(partSent.getOrDefault(phone, List.of()));
    }

    /** What the account with this phone number answered in PT runs so far (empty when nothing). */
    public static synchronized List<Map<String, Object>> ptSent(String phone) {
        return new ArrayList<>(ptSent.getOrDefault(phone, List.of()));
    }

    @Override
    public void register(Map<String, Endpoint> routes) {
        progress.clear();
        mockProgress.clear();
        ptRuns.clear();
        ptPending.clear();
        wrongBooks.clear();
        wrongSeeded = false;
        nextId = 1;
        synchronized (TestsHandler.class) {
            ptSent.clear();
            partSent.clear();
        }
        routes.put("api/osEvaluating/evaluate", this::parts);                          // lelConsts.OS_EVALUAT
        routes.put("api/osEvaluating/cancelTest", this::cancel);                       // OS_CANCLETEST
        routes.put("api/osEvaluating/uploadPartEvaluate", this::uploadPart);           // UPLOADPART_EVALUAT
        routes.put("api/osEvaluating/uploadPartAllEvaluate", this::result);            // UPLOADPART_ALLEVALUAT
        routes.put("api/osEvaluating/getPraTestByParent", this::mockParts);            // PRATEST_BY_PRAENT
        routes.put("api/osEvaluating/uploadPartPraTest", this::mockUpload);            // UPLOADPART_PRATEST
        routes.put("api/osEvaluating/getEvaluatingForXiaoFan", this::ptState);
        routes.put("api/osEvaluating/getEvaluatingQuestionForXiaoFan", this::ptQuestions);
        routes.put("api/osEvaluating/addQuestionForXiaoFan", this::ptAnswers);
        routes.put("api/osEvaluating/addSkillForXiaoFan", this::ptSkill);
        routes.put("api/osEvaluating/getResultForXiaoFan", this::ptResult);
        routes.put("api/topic/getWrongList", this::wrongList);                         // GET_TOPIC_LIST
        routes.put("api/topic/getAllBook", this::wrongBooks);                          // GET_TOPIC_ALLBOOK
        routes.put("api/topic/deleteWrongItem", this::deleteWrong);                    // DELETE_TOPIC_ITEM
    }

    // ---- level tests in parts ----

    private static Map<String, Object> evaluation(ApiRequest r, Long type) {
        for (Object o : r.content.list(DATA, "evaluations")) {
            Map<String, Object> e = Content.asMap(o);
            if (type != null && ((Number) e.get("type")).longValue() == type) return e;
        }
        throw new ApiError(ApiError.FAIL, "没有这个测评");
    }

    private static List<Map<String, Object>> parts(Map<String, Object> evaluation) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : (List<?>) evaluation.get("parts")) out.add(Content.asMap(o));
        return out;
    }

    /** The account's progress in that test; a progress of an older version of the parts is dropped. */
    private Progress progress(State.Account a, int type, int version) {
        Map<Integer, Progress> mine = progress.computeIfAbsent(a.guid, k -> new LinkedHashMap<>());
        Progress p = mine.get(type);
        if (p == null || p.version != version) {
            p = new Progress();
            p.version = version;
            mine.put(type, p);
        }
        return p;
    }

    /**
     * data: type. PartEva: version, isUpdate (the parts changed since the account's progress began),
     * list of PartChild: isFinished 1 done, 2 the part to do next, 0 later; questionList by number.
     */
    private Object parts(ApiRequest r) {
        State.Account a = r.account();
        Map<String, Object> e = evaluation(r, r.lng("type"));
        int type = ((Number) e.get("type")).intValue();
        int version = ((Number) e.get("version")).intValue();
        Progress before = progress.getOrDefault(a.guid, Map.of()).get(type);
        boolean updated = before != null && before.version != version && !before.answers.isEmpty();
        Progress p = progress(a, type, version);
        List<Object> list = new ArrayList<>();
        boolean nextGiven = false;
        for (Map<String, Object> part : parts(e)) {
            String id = (String) part.get("evaluatingId");
            int finished;
            if (p.answers.containsKey(id)) {
                finished = 1;
            } else if (!nextGiven) {
                finished = 2;
                nextGiven = true;
            } else {
                finished = 0;
            }
            List<Object> questions = new ArrayList<>();
            for (Object n : (List<?>) part.get("questionNums")) {
                Map<String, Object> q = question(r.content, String.valueOf(n));
                questions.add(Json.obj("questionNum", n, "questionType", q == null ? null : q.get("questionType")));
            }
            list.add(Json.obj("evaluatingId", id, "title", part.get("title"), "imageUrl", r.url((String) part.get("imageUrl")),
                    "isFinished", finished, "type", type, "version", version, "questionList", questions));
        }
        return Json.obj("version", version, "isUpdate", updated, "list", list);
    }

    /** data: type. Drops the account's progress in that test, so it starts again from the first part. */
    private Object cancel(ApiRequest r) {
        State.Account a = r.account();
        Map<String, Object> e = evaluation(r, r.lng("type"));
        Map<Integer, Progress> mine = progress.get(a.guid);
        if (mine != null) mine.remove(((Number) e.get("type")).intValue());
        return "";
    }

    /**
     * data: evaluatingId, type, version, answers [{questionNum, subResult (1 right)...}]. Marks the
     * part done with its answers, those the app leaves unmarked marked here (see marked). A part of another version
     * than the current one is refused. Without evaluatingId (the LEP sends none) nothing is kept.
     */
    private Object uploadPart(ApiRequest r) {
        State.Account a = r.account();
        String id = r.str("evaluatingId");
        if (id == null) return "";
        Map<String, Object> e = evaluation(r, r.lng("type"));
        int version = ((Number) e.get("version")).intValue();
        Long sent = r.lng("version");
        if (sent == null || sent != version) throw new ApiError(ApiError.FAIL, "测评内容已更新，请重新开始");
        Map<String, Object> part = null;
        for (Map<String, Object> p : parts(e)) if (id.equals(p.get("evaluatingId"))) part = p;
        if (part == null) throw new ApiError(ApiError.FAIL, "没有这个测评部分");
        List<Map<String, Object>> answers = new ArrayList<>();
        for (Map<String, Object> an : answers(r.data.get("answers"))) answers.add(marked(r.content, an));
        synchronized (TestsHandler.class) {
            partSent.computeIfAbsent(a.phone, k -> new ArrayList<>()).addAll(answers);
        }
        progress(a, ((Number) e.get("type")).intValue(), version).answers.put(id, answers);
        return "";
    }

    /**
     * data: type, version. EvaResultPojo of the finished test: the share of right answers per part
     * (radar), level 0-5 from all answers, the shields 1-5 of the listening and reading parts, the
     * books the test recommends for that level. The test then starts again. Refused while a part is
     * still to do.
     */
    private Object result(ApiRequest r) {
        State.Account a = r.account();
        Map<String, Object> e = evaluation(r, r.lng("type"));
        int type = ((Number) e.get("type")).intValue();
        Progress p = progress(a, type, ((Number) e.get("version")).intValue());
        List<Object> radar = new ArrayList<>();
        int right = 0, total = 0;
        int[] listening = new int[2], reading = new int[2];
        for (Map<String, Object> part : parts(e)) {
            List<Map<String, Object>> answers = p.answers.get((String) part.get("evaluatingId"));
            if (answers == null) throw new ApiError(ApiError.FAIL, "还有未完成的测评部分");
            int partRight = 0;
            for (Map<String, Object> an : answers) if (right(an)) partRight++;
            radar.add(Json.obj("percentage", answers.isEmpty() ? 0.0 : partRight / (double) answers.size()));
            right += partRight;
            total += answers.size();
            int[] skill = "listening".equals(part.get("skill")) ? listening : "reading".equals(part.get("skill")) ? reading : null;
            if (skill != null) {
                skill[0] += partRight;
                skill[1] += answers.size();
            }
        }
        int level = total == 0 ? 0 : (int) Math.round(5.0 * right / total);
        List<Object> books = new ArrayList<>();
        List<Object> bookIds = List.of();
        for (Object o : (List<?>) e.get("recommend")) {
            Map<String, Object> rec = Content.asMap(o);
            if (level >= ((Number) rec.get("minLevel")).intValue()) bookIds = (List<Object>) rec.get("bookIds");
        }
        for (Object id : bookIds) {
            Map<String, Object> b = book(r.content, ((Number) id).longValue());
            if (b != null) books.add(BooksHandler.myBook(r, b, series(r.content, b.get("seriesId")), a));
        }
        progress.get(a.guid).remove(type);
        return Json.obj("date", LocalDate.now().format(DAY), "level", level,
                "listeningShield", shield(listening), "readingShield", shield(reading),
                "bookList", books, "radarList", radar, "returnUrl", "");
    }

    /** 1-5 shields for a share of right answers (right, total); 0 when the skill had no part. */
    private static int shield(int[] skill) {
        if (skill[1] == 0) return 0;
        return Math.max(1, (int) Math.ceil(5.0 * skill[0] / skill[1]));
    }

    // ---- mock exams ----

    private static Map<String, Object> mock(ApiRequest r, Long parentId) {
        for (Object o : r.content.list(DATA, "mockTests")) {
            Map<String, Object> m = Content.asMap(o);
            if (parentId != null && ((Number) m.get("parentId")).longValue() == parentId) return m;
        }
        throw new ApiError(ApiError.FAIL, "没有这套模考");
    }

    private static long id(Map<String, Object> part) {
        return ((Number) part.get("evaluatingId")).longValue();
    }

    private Map<Long, List<Map<String, Object>>> mockDone(State.Account a, long parentId) {
        return mockProgress.computeIfAbsent(a.guid, k -> new LinkedHashMap<>()).computeIfAbsent(parentId, k -> new LinkedHashMap<>());
    }

    /**
     * data: infoId (the exam's parentId). PraTestParent: list = the exam's parts (PraTestChild: names, evaluatingId,
     * parentId, title, reading picture, questionNumList); out = where a started exam goes on: taskId = the first part
     * not handed in and its first question, -1 when nothing was handed in yet.
     */
    private Object mockParts(ApiRequest r) {
        State.Account a = r.account();
        Map<String, Object> m = mock(r, r.lng("infoId"));
        long parentId = ((Number) m.get("parentId")).longValue();
        Map<Long, List<Map<String, Object>>> done = mockDone(a, parentId);
        List<Object> list = new ArrayList<>();
        Map<String, Object> next = null;
        for (Map<String, Object> part : parts(m)) {
            if (next == null && !done.isEmpty() && !done.containsKey(id(part))) next = part;
            list.add(Json.obj("cnName", part.get("cnName"), "ctName", part.get("cnName"), "enName", part.get("enName"),
                    "evaluatingId", id(part), "parentId", parentId, "groupName", part.get("enName"), "title", part.get("title"),
                    "imageUrl", r.url((String) part.get("imageUrl")), "questionNumList", part.get("questionNums"), "selected", false));
        }
        return Json.obj("list", list, "out", Json.obj("mockId", String.valueOf(parentId), "name", m.get("name"), "parentId", parentId,
                "taskId", next == null ? -1 : id(next), "questionNum", next == null ? "" : ((List<?>) next.get("questionNums")).get(0)));
    }

    /**
     * data: parentId, evaluatingId, startType (1 the first part: the exam begins anew, 4 a part between or handed in
     * early, 2 the last part, 3 the only one), answers as the part screen sends them. Keeps the part's answers,
     * marked as the level tests' are; after the last part: PraTestResult, scores per skill counted against the
     * exam's questions (one point each, unanswered and missing ones none), the level by the share of all points,
     * and the mark of every question by part; the exam then starts again. Else nothing.
     */
    private Object mockUpload(ApiRequest r) {
        State.Account a = r.account();
        Map<String, Object> m = mock(r, r.lng("parentId"));
        long parentId = ((Number) m.get("parentId")).longValue();
        Map<String, Object> part = null;
        for (Map<String, Object> p : parts(m)) if (Long.valueOf(id(p)).equals(r.lng("evaluatingId"))) part = p;
        if (part == null) throw new ApiError(ApiError.FAIL, "没有这个测评部分");
        long start = r.lng("startType") == null ? 4 : r.lng("startType");
        Map<Long, List<Map<String, Object>>> done = mockDone(a, parentId);
        if (start == 1 || start == 3) done.clear();
        Map<String, Map<String, Object>> marks = new LinkedHashMap<>();
        for (Map<String, Object> an : answers(r.data.get("answers"))) {
            Map<String, Object> markedAnswer = marked(r.content, an);
            marks.put(String.valueOf(markedAnswer.get("questionNum")), markedAnswer);
        }
        done.put(id(part), new ArrayList<>(marks.values()));
        synchronized (TestsHandler.class) {
            partSent.computeIfAbsent(a.phone, k -> new ArrayList<>()).addAll(marks.values());
        }
        if (start != 2 && start != 3) return "";
        Map<String, int[]> skills = new HashMap<>();
        List<Object> results = new ArrayList<>();
        int correct = 0, mistakes = 0, zero = 0;
        for (Map<String, Object> p : parts(m)) {
            Map<String, Map<String, Object>> given = new HashMap<>();
            for (Map<String, Object> an : done.getOrDefault(id(p), List.of())) given.put(String.valueOf(an.get("questionNum")), an);
            int[] skill = skills.computeIfAbsent((String) p.get("skill"), k -> new int[2]);
            for (Object n : (List<?>) p.get("questionNums")) {
                Map<String, Object> an = given.get(String.valueOf(n));
                int mark = an == null || !(an.get("subResult") instanceof Number) ? -1 : ((Number) an.get("subResult")).intValue();
                if (mark == 1) correct++;
                else if (mark == -1) zero++;
                else mistakes++;
                skill[0] += mark == 1 ? 1 : 0;
                skill[1]++;
                Map<String, Object> q = question(r.content, String.valueOf(n));
                results.add(Json.obj("answer", Json.obj("questionNum", n, "result", mark, "score", mark == 1 ? 100 : 0),
                        "answerImageUrl", r.url((String) p.get("imageUrl")), "questionNum", n, "taskName", p.get("title"),
                        "taskId", id(p), "type", q == null ? null : Integer.valueOf(String.valueOf(q.get("questionType")))));
            }
        }
        int[] listening = skills.getOrDefault("listening", new int[2]), reading = skills.getOrDefault("reading", new int[2]),
                writing = skills.getOrDefault("writing", new int[2]);
        double share = correct / (double) Math.max(1, correct + mistakes + zero);
        String level = null;
        for (Object o : (List<?>) m.get("levels")) {
            Map<String, Object> l = Content.asMap(o);
            if (share >= ((Number) l.get("minShare")).doubleValue()) level = (String) l.get("level");
        }
        done.clear();
        return Json.obj("createDate", LocalDate.now().format(DAY), "examinationLevel", level, "infoId", nextId++,
                "listeningScore", listening[0], "listeningTotal", listening[1], "parentName", m.get("name"),
                "readingAndWritingScore", reading[0] + writing[0], "readingAndWritingTotal", reading[1] + writing[1],
                "readingScore", reading[0], "readingTotal", reading[1], "writingScore", writing[0], "writingTotal", writing[1],
                "osEvaluatingMockTestOut", Json.obj("result", results, "zero", zero, "correct", correct, "mistakes", mistakes),
                "status", 1, "studentGuid", a.guid, "userName", a.nickName == null ? "" : a.nickName, "parentId", parentId);
    }

    // ---- PT placement test ----

    private static List<String> levelCodes(Content content) {
        List<String> out = new ArrayList<>();
        for (Object o : content.list(DATA, "ptLevels")) out.add((String) Content.asMap(o).get("code"));
        return out;
    }

    private static PtRun last(List<PtRun> runs) {
        return runs.isEmpty() ? null : runs.get(runs.size() - 1);
    }

    private static PtRun lastFinished(List<PtRun> runs) {
        for (int k = runs.size() - 1; k >= 0; k--) if (runs.get(k).comprehensive != null) return runs.get(k);
        return null;
    }

    private static Map<String, Object> comprehensive(PtRun run) {
        if (run == null) return null;
        return Json.obj("dataId", run.dataId, "comprehensiveLevel", run.comprehensive, "listeningLevel", run.listening,
                "speakingLevel", run.speaking, "readingLevel", run.reading, "grammarLevel", run.grammar,
                "vocabLevel", run.vocab, "comment", run.comment, "url", "");
    }

    /** PTEvaluatingBean: comprehensive = the last finished run, last = the last run (finished or not). */
    private Object ptState(ApiRequest r) {
        State.Account a = r.account();
        List<PtRun> runs = ptRuns.getOrDefault(a.guid, List.of());
        return Json.obj("studentGuid", a.guid, "comprehensive", comprehensive(lastFinished(runs)), "last", comprehensive(last(runs)));
    }

    /**
     * data: level (code), type (9 listening, 10 grammar, 11 reading, 12 speaking). The question
     * numbers and types of the pool for that skill and level, Des3-encoded with the account's guid
     * (the app checks it). A level no pool holds is refused.
     */
    private Object ptQuestions(ApiRequest r) {
        State.Account a = r.account();
        String level = r.str("level"), type = r.str("type");
        for (Object o : r.content.list(DATA, "ptPools")) {
            Map<String, Object> pool = Content.asMap(o);
            if (!String.valueOf(pool.get("type")).equals(type) || !((List<?>) pool.get("levels")).contains(level)) continue;
            List<Object> list = new ArrayList<>();
            for (Object n : (List<?>) pool.get("questionNums")) {
                Map<String, Object> q = question(r.content, String.valueOf(n));
                list.add(Json.obj("questionNum", n, "questionType", q == null ? type : q.get("questionType")));
            }
            return Des3.encode(Json.write(Json.obj("studentGuid", a.guid, "questionList", list)));
        }
        throw new ApiError(ApiError.FAIL, "没有这个级别的题目");
    }

    /** data: list [{questionAnswer (1 right), questionNum}]. Kept with the current run. */
    private Object ptAnswers(ApiRequest r) {
        State.Account a = r.account();
        List<Map<String, Object>> answers = answers(r.data.get("list"));
        synchronized (TestsHandler.class) {
            ptSent.computeIfAbsent(a.phone, k -> new ArrayList<>()).addAll(answers);
        }
        PtRun run = last(ptRuns.getOrDefault(a.guid, List.of()));
        if (run != null && run.comprehensive == null) run.answers.addAll(answers);
        else ptPending.computeIfAbsent(a.guid, k -> new ArrayList<>()).addAll(answers);
        return "";
    }

    /**
     * data: dataId (null for a new run), questionType, listeningLevel, grammarLevel, readingLevel,
     * speakingLevel. Keeps the levels of the run; with the speaking level the run is finished: the
     * overall level is the rounded mean of the four skills, vocabulary that of grammar and reading,
     * and the comment the one for the overall level. Comprehensive of the run.
     */
    private Object ptSkill(ApiRequest r) {
        State.Account a = r.account();
        List<PtRun> runs = ptRuns.computeIfAbsent(a.guid, k -> new ArrayList<>());
        String dataId = r.str("dataId");
        PtRun run = null;
        if (dataId != null) {
            for (PtRun k : runs) if (dataId.equals(k.dataId)) run = k;
            if (run == null) throw new ApiError(ApiError.FAIL, "没有这次测评");
        } else {
            run = new PtRun();
            run.dataId = "PT" + (nextId++);
            runs.add(run);
            List<Map<String, Object>> pending = ptPending.remove(a.guid);
            if (pending != null) run.answers.addAll(pending);
        }
        List<String> codes = levelCodes(r.content);
        run.listening = level(codes, r.str("listeningLevel"));
        run.grammar = level(codes, r.str("grammarLevel"));
        run.reading = level(codes, r.str("readingLevel"));
        run.speaking = level(codes, r.str("speakingLevel"));
        if (run.listening != null && run.grammar != null && run.reading != null && run.speaking != null) {
            int l = codes.indexOf(run.listening), g = codes.indexOf(run.grammar), re = codes.indexOf(run.reading), s = codes.indexOf(run.speaking);
            int overall = (int) Math.round((l + g + re + s) / 4.0);
            run.comprehensive = codes.get(overall);
            run.vocab = codes.get((int) Math.round((g + re) / 2.0));
            for (Object o : r.content.list(DATA, "ptComments")) {
                Map<String, Object> c = Content.asMap(o);
                if (overall >= ((Number) c.get("minLevel")).intValue()) run.comment = (String) c.get("comment");
            }
        }
        return comprehensive(run);
    }

    private static String level(List<String> codes, String code) {
        if (code == null) return null;
        if (!codes.contains(code)) throw new ApiError(ApiError.FAIL, "级别不存在: " + code);
        return code;
    }

    /** PTEvaluatingBean with the last finished run; refused when the account has none. */
    private Object ptResult(ApiRequest r) {
        State.Account a = r.account();
        PtRun run = lastFinished(ptRuns.getOrDefault(a.guid, List.of()));
        if (run == null) throw new ApiError(ApiError.FAIL, "还没有测评结果");
        return Json.obj("studentGuid", a.guid, "comprehensive", comprehensive(run), "last", comprehensive(run));
    }

    // ---- wrong-answer book ----

    private List<Wrong> wrongBook(ApiRequest r, State.Account a) {
        if (!wrongSeeded) {
            wrongSeeded = true;
            for (Object o : r.content.list(DATA, "wrongQuestions")) {
                Map<String, Object> w = Content.asMap(o);
                State.Account owner = r.state.byPhone((String) w.get("phone"));
                if (owner == null) continue;
                Wrong x = new Wrong();
                x.entityId = nextId++;
                x.questionNum = (String) w.get("questionNum");
                x.bookId = ((Number) w.get("bookId")).longValue();
                x.date = (String) w.get("date");
                x.sources = ((Number) w.get("sources")).intValue();
                x.wrongAnswer = (String) w.get("wrongAnswer");
                wrongBooks.computeIfAbsent(owner.guid, k -> new ArrayList<>()).add(x);
            }
        }
        return wrongBooks.computeIfAbsent(a.guid, k -> new ArrayList<>());
    }

    /**
     * data: pageNum (from 1), type (1 the book's list, 10 a page; 2 everything, to practise),
     * bookId (only that book). List of TopicWrongEntity, newest first: answer = the question with the
     * wrongAnswer given,
     * info = entityId, questionNum, imageUrl, date, sources, status 0.
     */
    private Object wrongList(ApiRequest r) {
        State.Account a = r.account();
        String bookId = r.str("bookId");
        List<Wrong> mine = new ArrayList<>(wrongBook(r, a));
        mine.sort(Comparator.comparing((Wrong w) -> w.date).thenComparingLong(w -> w.entityId).reversed());
        List<Object> out = new ArrayList<>();
        boolean all = "2".equals(r.str("type"));
        long page = r.lng("pageNum") == null ? 1 : r.lng("pageNum");
        int from = all ? 0 : (int) (page - 1) * 10;
        int index = 0;
        for (Wrong w : mine) {
            if (!all && bookId != null && !bookId.isEmpty() && !bookId.equals(String.valueOf(w.bookId))) continue;
            if (index++ < from) continue;
            if (!all && out.size() == 10) break;
            Map<String, Object> q = question(r.content, w.questionNum);
            Object image = q == null ? null : q.get("imageUrl");
            Map<String, Object> answer = q == null ? null : (Map<String, Object>) absolute(r, q);
            if (answer != null) answer.put("wrongAnswer", w.wrongAnswer);
            out.add(Json.obj("answer", answer,
                    "info", Json.obj("entityId", w.entityId, "questionNum", w.questionNum,
                            "imageUrl", image == null ? r.url("files/topic/" + w.questionNum + ".png") : r.url((String) image),
                            "date", w.date, "sources", w.sources, "status", 0)));
        }
        return out;
    }

    /** {"list": [{bookId, bookName}]}: the books the account's wrong answers come from. */
    private Object wrongBooks(ApiRequest r) {
        State.Account a = r.account();
        Set<Long> ids = new LinkedHashSet<>();
        for (Wrong w : wrongBook(r, a)) ids.add(w.bookId);
        List<Object> list = new ArrayList<>();
        for (long id : ids) {
            Map<String, Object> b = book(r.content, id);
            if (b != null) list.add(Json.obj("bookId", id, "bookName", b.get("bookName")));
        }
        return Json.obj("list", list);
    }

    /** data: entityId. Takes the entry out of the account's book; an entry it doesn't hold is refused. */
    private Object deleteWrong(ApiRequest r) {
        State.Account a = r.account();
        Long id = r.lng("entityId");
        List<Wrong> book = wrongBook(r, a);
        if (id == null || !book.removeIf(w -> w.entityId == id)) throw new ApiError(ApiError.FAIL, "错题不存在");
        return "";
    }

    // ---- content ----

    private static boolean right(Map<String, Object> answer) {
        Object v = answer.get("subResult");
        return v instanceof Number && ((Number) v).intValue() == 1;
    }

    /**
     * The app sends the answers of drag-into-gaps (QT2226: answerList of leftValueId = the gap's questionId,
     * rightValue = the word dropped), matching (QT2233: answerList of leftValue - rightValue pairs) and fill-in
     * (QT2238: choiceList of userAnswer, one per blank that is no example) questions unmarked (subResult -1):
     * they are marked here against the question's data (a gap's / blank's correctAnswer, the pairs of answer.left
     * and answer.right less the examples). Right only when every gap, pair or blank is; other answers stay as sent.
     */
    static Map<String, Object> marked(Content content, Map<String, Object> answer) {
        Map<String, Object> out = new LinkedHashMap<>(answer);
        Map<String, Object> q = question(content, String.valueOf(answer.get("questionNum")));
        if (q == null) return out;
        boolean right = true;
        switch (String.valueOf(q.get("questionTemplate"))) {
            case "QT2226": {
                Map<String, String> given = new HashMap<>();
                for (Object o : list(answer.get("answerList"))) {
                    Map<String, Object> d = Content.asMap(o);
                    given.put(String.valueOf(d.get("leftValueId")).trim(), (String) d.get("rightValue"));
                }
                for (Object o : list(q.get("apiDragChildQuestionList"))) {
                    Map<String, Object> gap = Content.asMap(o);
                    if (!Boolean.TRUE.equals(gap.get("example"))) right &= same(given.get(String.valueOf(gap.get("questionId")).trim()), gap.get("correctAnswer"));
                }
                break;
            }
            case "QT2233": {
                Map<String, Object> key = Content.asMap(q.get("answer"));
                List<?> left = list(key.get("left")), rightSide = list(key.get("right"));
                Set<Object> examples = new HashSet<>();
                for (Object o : list(q.get("exampleList"))) examples.add(Content.asMap(o).get("left"));
                Set<String> want = new HashSet<>(), got = new HashSet<>();
                for (int i = 0; i < left.size(); i++) if (!examples.contains(left.get(i))) want.add(left.get(i) + "\n" + rightSide.get(i));
                for (Object o : list(answer.get("answerList"))) {
                    Map<String, Object> d = Content.asMap(o);
                    got.add(d.get("leftValue") + "\n" + d.get("rightValue"));
                }
                right = want.equals(got);
                break;
            }
            case "QT2238": {
                List<?> choices = list(answer.get("choiceList"));
                int k = 0;
                for (Object o : list(q.get("completionVoList"))) {
                    Map<String, Object> blank = Content.asMap(o);
                    if (Boolean.TRUE.equals(blank.get("example"))) continue;
                    right &= k < choices.size() && same((String) Content.asMap(choices.get(k)).get("userAnswer"), blank.get("correctAnswer"));
                    k++;
                }
                break;
            }
            default:
                return out;
        }
        out.put("subResult", right ? 1 : 0);
        out.put("score", right ? 100 : 0);
        return out;
    }

    private static List<?> list(Object o) {
        return o instanceof List ? (List<?>) o : List.of();
    }

    /** The learner's word against the right one, spaces around and letter case aside. */
    private static boolean same(String given, Object right) {
        return given != null && right != null && given.trim().equalsIgnoreCase(String.valueOf(right).trim());
    }

    private static List<Map<String, Object>> answers(Object list) {
        if (!(list instanceof List) || ((List<?>) list).isEmpty()) throw new ApiError(ApiError.FAIL, "没有作答内容");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : (List<?>) list) out.add(Content.asMap(o));
        return out;
    }

    /** A question of the bank: the "questions" of every lessons*.json. */
    static Map<String, Object> question(Content content, String questionNum) {
        for (Map<String, Object> file : content.maps("lessons")) {
            Object list = file.get("questions");
            if (!(list instanceof List)) continue;
            for (Object o : (List<?>) list) {
                Map<String, Object> q = Content.asMap(o);
                if (questionNum.equals(String.valueOf(q.get("questionNum")))) return q;
            }
        }
        return null;
    }

    /** A copy in which every "files/..." address is made absolute. */
    private static Object absolute(ApiRequest r, Object v) {
        return BookStructureHandler.absolute(r, v);
    }

    private static Map<String, Object> book(Content content, long bookId) {
        for (Object o : content.list("books", "books")) {
            Map<String, Object> b = Content.asMap(o);
            if (((Number) b.get("bookId")).longValue() == bookId) return b;
        }
        return null;
    }

    private static Map<String, Object> series(Content content, Object seriesId) {
        for (Object o : content.list("books", "series")) {
            Map<String, Object> s = Content.asMap(o);
            if (s.get("seriesId").equals(seriesId)) return s;
        }
        return Map.of();
    }
}
