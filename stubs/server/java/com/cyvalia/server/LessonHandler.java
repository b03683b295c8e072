package com.cyvalia.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lesson area: a module's template data by module code (the lesson screens open on it), question
 * sets by question numbers or by work series, one question by number, and what the learner sends
 * back: read reports, study records, answers. Content from every data file named lessons*.json
 * ("modules", "questions", "workSeries"); what each account sent is kept here while the server runs.
 */
public final class LessonHandler implements Area {

    /** What one account sent to the lesson endpoints. */
    public static final class Record {
        /** Module codes reported as read (api/lesson/reportRead). */
        public final List<String> reads = new ArrayList<>();
        /** Study records (api/lesson/uploadLearn): moduleCode, templateCode, studyType, audioScore. */
        public final List<Map<String, Object>> learns = new ArrayList<>();
        /** Answer batches (api/homework/submitErrorWorkDetail): bookId, moduleCode, answers, accuracy. */
        public final List<Map<String, Object>> answers = new ArrayList<>();
        /** Study reports (api/lesson/addODF): type, bookId, moduleCode, and questionList or word and score. */
        public final List<Map<String, Object>> reports = new ArrayList<>();
    }

    private static final Map<String, Record> records = new LinkedHashMap<>();

    /** What the account with this phone number sent so far (an empty record when nothing). */
    public static synchronized Record record(String phone) {
        return records.computeIfAbsent(phone, k -> new Record());
    }

    @Override
    public void register(Map<String, Endpoint> routes) {
        synchronized (LessonHandler.class) {
            records.clear();
        }
        routes.put("api/lesson/queryData", this::queryData);                           // lelConsts.GET_QUERYDATA
        routes.put("api/homework/getBookWorkInfos", this::questionsByNumbers);         // GETALLBOOKWORKINFOS
        routes.put("api/homework/getBookWorkInfosGroup", this::questionsByNumberText);  // GETALLBOOKWORKINFOSGRUP
        routes.put("api/homework/getBookWorkInfo", this::questionsBySeries);           // GETALLBOOKWORKINFO
        routes.put("api/lesson/getGlyQuestion", this::question);                       // GET_GLY_QUESTION
        routes.put("api/homework/submitErrorWorkDetail", this::submitAnswers);         // SUBMIT_ERRORWORKDETAL
        routes.put("api/lesson/reportRead", this::reportRead);                         // GET_REPORTREAD
        routes.put("api/lesson/uploadLearn", this::uploadLearn);                       // GET_UPLOADLEARN
        routes.put("api/lesson/addODF", this::addReport);                              // addODFReport
    }

    /** Every entry of the named list across the lessons*.json files. */
    private static List<Map<String, Object>> all(Content content, String key) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> file : content.maps("lessons")) {
            Object list = file.get(key);
            if (list instanceof List) for (Object o : (List<?>) list) out.add(Content.asMap(o));
        }
        return out;
    }

    /**
     * A lesson's video (data/lessons_i.json, lessons_iii.json) that its module's list gives a length ("duration", ms): a video that long;
     * null for other paths (lessons II's "duration" tells the app other things: its videos last one second).
     */
    static byte[] file(Content content, String path) {
        for (String data : new String[]{"lessons_i", "lessons_iii"}) for (Object m : content.list(data, "modules")) {
            Object list = Content.asMap(m).get("list");
            for (Object o : list instanceof List ? (List<?>) list : List.of()) {
                Map<String, Object> e = Content.asMap(o);
                if (path.equals(e.get("videoUrl")) && e.get("duration") != null) return Media.video(path, (int) (LibraryHandler.num(e.get("duration")) / 1000));
            }
        }
        return null;
    }

    private static Map<String, Object> find(Content content, String key, String field, String value) {
        for (Map<String, Object> m : all(content, key)) {
            if (value != null && value.equals(String.valueOf(m.get(field)))) return m;
        }
        return null;
    }

    /** A copy in which every "files/..." address of the data is made absolute. */
    static Object absolute(ApiRequest r, Object v) {
        return BookStructureHandler.absolute(r, v);
    }

    /** data: moduleCode. {"templateOut": QueryTemplateOut} of that module; -1 when there is none. */
    private Object queryData(ApiRequest r) {
        String code = r.str("moduleCode");
        Map<String, Object> module = find(r.content, "modules", "moduleCode", code);
        if (module == null) throw new ApiError(ApiError.FAIL, "没有找到模块 " + code);
        return Json.obj("templateOut", absolute(r, module));
    }

    /** The questions with these numbers, in the order asked; numbers the bank doesn't hold are left out. */
    private List<Object> questions(ApiRequest r, List<?> numbers) {
        List<Object> out = new ArrayList<>();
        for (Object n : numbers) {
            Map<String, Object> q = find(r.content, "questions", "questionNum", String.valueOf(n));
            if (q != null) out.add(absolute(r, q));
        }
        return out;
    }

    /** data: questionNumbers (list). {"QuestionOutList": [Question...]} */
    private Object questionsByNumbers(ApiRequest r) {
        r.account();
        Object nums = r.data.get("questionNumbers");
        List<?> numbers = nums instanceof List ? (List<?>) nums : Collections.emptyList();
        return Json.obj("QuestionOutList", questions(r, numbers));
    }

    /** data: questionNumber, one or more question numbers joined by ",". {"QuestionOutList": [...]} */
    private Object questionsByNumberText(ApiRequest r) {
        r.account();
        return Json.obj("QuestionOutList", questions(r, java.util.Arrays.asList(String.valueOf(r.str("questionNumber")).split(","))));
    }

    /** data: workSeriesId. {"QuestionOutList": [...]} of the series' questions. */
    private Object questionsBySeries(ApiRequest r) {
        r.account();
        Map<String, Object> series = find(r.content, "workSeries", "workSeriesId", r.str("workSeriesId"));
        List<?> numbers = series == null ? Collections.emptyList() : (List<?>) series.get("questionNums");
        return Json.obj("QuestionOutList", questions(r, numbers));
    }

    /** data: questionNum. {"QuestionOut": Question} */
    private Object question(ApiRequest r) {
        Map<String, Object> q = find(r.content, "questions", "questionNum", r.str("questionNum"));
        if (q == null) throw new ApiError(ApiError.FAIL, "题目不存在");
        return Json.obj("QuestionOut", absolute(r, q));
    }

    /**
     * data: questionBankSelectVoList [{questionNum, subResult (1 right, 0 wrong), wrongAnswer}], bookId,
     * moduleCode, templateCode. Kept with the share of right answers; answers for questions the bank
     * doesn't hold are refused.
     */
    private Object submitAnswers(ApiRequest r) {
        State.Account a = r.account();
        Object list = r.data.get("questionBankSelectVoList");
        if (!(list instanceof List) || ((List<?>) list).isEmpty()) throw new ApiError(ApiError.FAIL, "没有作答内容");
        int right = 0;
        List<Object> answers = new ArrayList<>();
        for (Object o : (List<?>) list) {
            Map<String, Object> an = Content.asMap(o);
            String num = String.valueOf(an.get("questionNum"));
            if (find(r.content, "questions", "questionNum", num) == null) throw new ApiError(ApiError.FAIL, "题目不存在: " + num);
            if (an.get("subResult") instanceof Number && ((Number) an.get("subResult")).intValue() == 1) right++;
            answers.add(an);
        }
        int accuracy = right * 100 / answers.size();
        synchronized (LessonHandler.class) {
            record(a.phone).answers.add(Json.obj("bookId", r.data.get("bookId"), "moduleCode", r.str("moduleCode"),
                    "templateCode", r.str("templateCode"), "answers", answers, "accuracy", accuracy));
        }
        return Json.obj("accuracyRate", accuracy);
    }

    /**
     * data: type ("3": questionList [{questionNum, questionResult}] of a question set; else word and score),
     * bookId, moduleCode. Kept for the account; results for questions the bank doesn't hold are refused.
     */
    private Object addReport(ApiRequest r) {
        State.Account a = r.account();
        Object list = r.data.get("questionList");
        if (list instanceof List) {
            for (Object o : (List<?>) list) {
                String num = String.valueOf(Content.asMap(o).get("questionNum"));
                if (find(r.content, "questions", "questionNum", num) == null) throw new ApiError(ApiError.FAIL, "题目不存在: " + num);
            }
        }
        synchronized (LessonHandler.class) {
            record(a.phone).reports.add(Json.obj("type", r.str("type"), "bookId", r.data.get("bookId"), "moduleCode", r.str("moduleCode"),
                    "questionList", list, "word", r.data.get("word"), "score", r.data.get("score")));
        }
        return "";
    }

    /** data: moduleCode (+ bookId, unitId / lessonCode). Marks the module read for the account. */
    private Object reportRead(ApiRequest r) {
        State.Account a = r.account();
        String code = r.str("moduleCode");
        if (code == null) throw new ApiError(ApiError.FAIL, "缺少模块");
        synchronized (LessonHandler.class) {
            List<String> reads = record(a.phone).reads;
            if (!reads.contains(code)) reads.add(code);
        }
        return "";
    }

    /**
     * data: bookId, moduleCode, templateCode, studyType, audioScore, studyStartTime, studyEndTime; the
     * token comes in data (UploadLearn) or in the envelope (UploadUtil).
     */
    private Object uploadLearn(ApiRequest r) {
        String token = r.secret("token");
        State.Account a = token == null ? r.account() : r.state.byToken(token);
        Map<String, Object> learn = Json.obj("moduleCode", r.str("moduleCode"), "templateCode", r.str("templateCode"),
                "studyType", r.data.get("studyType"), "audioScore", r.data.get("audioScore"));
        synchronized (LessonHandler.class) {
            record(a.phone).learns.add(learn);
        }
        // the record kept: UploadUtil's callback takes a non-null result
        return learn;
    }
}
