package com.cyvalia.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Book pages: each book's tree (data "trees", by bookId) shown in the form its book page reads.
 * A tree has units; a unit (unitId, code, names, icon, free) has children, which are lessons/days
 * (code, names, children) or module leaves (moduleId, module = the moduleCode of a lessons*.json
 * module, templateCode, moduleTypeId, names, icon, free, zipUrl, version). What the user has
 * studied (State.Account.studied, by moduleCode) gives the modules' status and the units' progress.
 *
 * Book types (MyBook.apiUrl) and their calls: 0/5/8/9 bookModuleAsNew (units with modules, or the
 * bare module list when haveUnit is -1), 9 also getAllBookUnitVersion; 1 queryBookUnit, 2/7
 * queryBookUnitList then getChildModule; 3/10/11/18/19 queryLessons then queryUnitInfo and
 * getResourceBase; 4/6 queryBookStructure; 26/30-32/35 queryGeneralLessons; 17/20/21
 * getBookUnitAndModule, 23 queryBookStructureForXiaoFan; 22 queryCalendarBook. Module contents: module/detail (by moduleId) and
 * queryData (by moduleCode).
 */
final class BookStructureHandler implements Area {
    @Override
    public void register(Map<String, Endpoint> routes) {
        routes.put("api/bookModule/get/bookModuleAsNew", this::bookModuleAsNew);
        routes.put("api/bookModule/get/getAllBookUnitVersion", this::unitVersions);
        routes.put("api/lesson/queryBookUnit", this::bookUnits);
        routes.put("api/lesson/queryBookUnitList", this::bookUnits);
        routes.put("api/bookModule/get/module/detail", this::moduleDetail);
        routes.put("api/bookModule/getChildModule", this::childModules);        // lelConsts.GET_BOOKPHMCHILDMoudle
        routes.put("api/lesson/queryLessons", this::lessons);
        routes.put("api/lesson/queryUnitInfo", this::unitInfo);
        routes.put("api/lesson/getResourceBase", this::resourceBase);          // lelConsts.GET_RESOURCEBASE
        routes.put("api/lesson/queryBookStructure", this::bookStructure);
        routes.put("api/lesson/queryGeneralLessons", this::generalLessons);
        routes.put("api/bookModule/getBookUnitAndModule", this::unitsAndModules);
        routes.put("api/lesson/queryBookStructureForXiaoFan", this::covers);
        routes.put("api/lesson/queryCalendarBook", this::calendar);
        routes.put("api/lesson/addCalendarBookRead", this::calendarRead);
        routes.putIfAbsent("api/lesson/queryDataInfo", this::queryData);        // QueryDataInfoBean.templateOut
        routes.put("api/bookForStu/updateLatestReadBook", this::latestRead);   // lelConsts.UPDATE_LATES_READBOOK
        routes.putIfAbsent("api/lesson/queryData", this::queryData);           // lelConsts.GET_QUERYDATA
    }

    // ---- the data -------------------------------------------------------------------------

    /** A book of the library (books.json, lessons_books.json ...). */
    static Map<String, Object> book(Content content, long bookId) {
        for (Object o : content.all("books")) {
            Map<String, Object> b = Content.asMap(o);
            if (((Number) b.get("bookId")).longValue() == bookId) return b;
        }
        return null;
    }

    static Map<String, Object> bookByLessonCode(Content content, String lessonCode) {
        for (Object o : content.all("books")) {
            Map<String, Object> b = Content.asMap(o);
            if (lessonCode != null && lessonCode.equals(b.get("lessonCode"))) return b;
        }
        return null;
    }

    /** The book's tree; refuses when the library has no tree for it. */
    static Map<String, Object> tree(Content content, long bookId) {
        for (Map<String, Object> file : content.maps("")) {
            Object trees = file.get("trees");
            if (trees instanceof Map && Content.asMap(trees).get(String.valueOf(bookId)) instanceof Map) {
                return Content.asMap(Content.asMap(trees).get(String.valueOf(bookId)));
            }
        }
        throw new ApiError(ApiError.FAIL, "该书暂无内容");
    }

    /** Every tree with its bookId. */
    static Map<Long, Map<String, Object>> trees(Content content) {
        Map<Long, Map<String, Object>> out = new LinkedHashMap<>();
        for (Map<String, Object> file : content.maps("")) {
            Object trees = file.get("trees");
            if (!(trees instanceof Map)) continue;
            for (Map.Entry<String, Object> e : Content.asMap(trees).entrySet()) out.put(Long.parseLong(e.getKey()), Content.asMap(e.getValue()));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> children(Map<String, Object> node, String key) {
        Object c = node.get(key);
        return c instanceof List ? (List<Map<String, Object>>) c : new ArrayList<>();
    }

    static boolean isModule(Map<String, Object> node) {
        return node.containsKey("module");
    }

    /** The module leaves under node, in order. */
    static List<Map<String, Object>> leaves(Map<String, Object> node) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (isModule(node)) {
            out.add(node);
            return out;
        }
        for (Map<String, Object> c : children(node, "children")) out.addAll(leaves(c));
        return out;
    }

    /** A node found anywhere in the trees by a field's value (code, unitId, moduleId). */
    static Map<String, Object> node(Content content, String field, String value) {
        for (Map<String, Object> t : trees(content).values()) {
            for (Map<String, Object> u : children(t, "units")) {
                Map<String, Object> n = find(u, field, value);
                if (n != null) return n;
            }
        }
        return null;
    }

    private static Map<String, Object> find(Map<String, Object> n, String field, String value) {
        if (value != null && n.get(field) != null && value.equals(text(n.get(field)))) return n;
        for (String key : new String[]{"children", "resources"}) {
            for (Map<String, Object> c : children(n, key)) {
                Map<String, Object> f = find(c, field, value);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** A number read as the app writes it ("9101" and 9101 are the same id). */
    static String text(Object v) {
        if (v instanceof Double && (Double) v == Math.floor((Double) v)) return String.valueOf(((Double) v).longValue());
        return String.valueOf(v);
    }

    /** A lesson module of any lessons*.json file (the content queryData answers). */
    static Map<String, Object> module(Content content, String moduleCode) {
        for (Map<String, Object> file : content.maps("lessons")) {
            Object list = file.get("modules");
            if (!(list instanceof List)) continue;
            for (Object o : (List<?>) list) {
                Map<String, Object> m = Content.asMap(o);
                if (moduleCode != null && moduleCode.equals(m.get("moduleCode"))) return m;
            }
        }
        return null;
    }

    static int free(Map<String, Object> node) {
        Object f = node.get("free");
        return f == null ? 1 : ((Number) f).intValue();
    }

    static int number(Map<String, Object> node, String key, int otherwise) {
        Object v = node.get(key);
        return v instanceof Number ? ((Number) v).intValue() : otherwise;
    }

    /** 1 studied, 3 locked, else 2 (open). */
    static int status(State.Account a, Map<String, Object> leaf) {
        if (a != null && a.studied.contains((String) leaf.get("module"))) return 1;
        return free(leaf) == 0 ? 3 : 2;
    }

    /** Share of the module leaves under node the user has studied, 0..1. */
    static double progress(State.Account a, Map<String, Object> node) {
        List<Map<String, Object>> ls = leaves(node);
        if (ls.isEmpty() || a == null) return 0;
        int done = 0;
        for (Map<String, Object> l : ls) if (a.studied.contains((String) l.get("module"))) done++;
        return done / (double) ls.size();
    }

    /** A copy in which every "files/..." address is made absolute. */
    @SuppressWarnings("unchecked")
    static Object absolute(ApiRequest r, Object v) {
        if (v instanceof String) return ((String) v).startsWith("files/") ? r.url((String) v) : v;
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

    /** An answer the app runs through dataDecode: the JSON with the user's studentGuid, Des3-encoded. */
    static String encoded(State.Account a, Map<String, Object> body) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("studentGuid", a.guid);
        out.putAll(body);
        return Des3.encode(Json.write(out));
    }

    private static long bookId(ApiRequest r) {
        Long id = r.lng("bookId");
        if (id == null || book(r.content, id) == null) throw new ApiError(ApiError.FAIL, "图书不存在");
        return id;
    }

    // ---- bookModuleAsNew (apiUrl 0, 5, 8, 9) ----------------------------------------------

    /** UnitModulesChild / NewBookFOther fields of a module leaf. */
    private static Map<String, Object> moduleFields(ApiRequest r, State.Account a, Map<String, Object> unit, Map<String, Object> leaf) {
        return Json.obj(
                "moduleId", leaf.get("moduleId"),
                "moduleTypeId", leaf.get("moduleTypeId"),
                "moduleCode", leaf.get("module"),
                "lessonModuleCode", leaf.get("module"),
                "templateCode", leaf.get("templateCode"),
                "unitId", unit.get("unitId"),
                "unitName", unit.get("enName"),
                "cnName", leaf.get("cnName"),
                "enName", leaf.get("enName"),
                "icon", r.url((String) leaf.get("icon")),
                "coverUrl", r.url((String) leaf.get("icon")),
                "coverUrlTwo", r.url((String) leaf.get("icon")),
                "zipUrl", r.url((String) leaf.get("zipUrl")),
                "version", number(leaf, "version", 1),
                "free", free(leaf),
                "status", status(a, leaf),
                "contentId", number(leaf, "contentId", 0));
    }

    /**
     * NewBookFun (Des3): logo, haveUnit, sellType; the units with their modules (unitModules), or
     * for a book without units (haveUnit -1) the modules alone (other). data: bookId, unitTypeId
     * (optional: only that unit type's units, BookFunLevel).
     */
    private Object bookModuleAsNew(ApiRequest r) {
        State.Account a = r.account();
        long id = bookId(r);
        Map<String, Object> book = book(r.content, id);
        Map<String, Object> tree = tree(r.content, id);
        Long unitType = r.lng("unitTypeId");
        int haveUnit = number(tree, "haveUnit", 1);
        List<Object> units = new ArrayList<>();
        List<Object> other = new ArrayList<>();
        for (Map<String, Object> u : children(tree, "units")) {
            if (unitType != null && u.get("unitTypeId") != null && ((Number) u.get("unitTypeId")).longValue() != unitType) continue;
            List<Object> modules = new ArrayList<>();
            for (Map<String, Object> leaf : leaves(u)) {
                Map<String, Object> m = moduleFields(r, a, u, leaf);
                if (haveUnit == -1) other.add(m);
                else modules.add(m);
            }
            if (haveUnit != -1) {
                units.add(Json.obj("unitId", u.get("unitId"), "firstTitle", u.getOrDefault("firstTitle", u.get("enName")),
                        "secondTitle", u.getOrDefault("secondTitle", u.get("cnName")), "unitIcon", r.url((String) u.get("icon")),
                        "unitIconType", number(u, "unitIconType", 0), "modules", modules));
            }
        }
        Map<String, Object> fun = Json.obj("haveUnit", haveUnit, "logo", r.url((String) tree.get("logo")),
                "sellType", book.get("sellType"), "other", other, "unitModules", units);
        if (tree.get("advertisingUnit") != null) fun.put("advertisingUnit", absolute(r, tree.get("advertisingUnit")));
        return encoded(a, fun);
    }

    /** List of UnitVersion (name, unitTypeId) of a book with unit types (apiUrl 9). data: bookId. */
    private Object unitVersions(ApiRequest r) {
        r.account();
        return children(tree(r.content, bookId(r)), "unitTypes");
    }

    // ---- queryBookUnit / queryBookUnitList (apiUrl 1, 2, 7) --------------------------------

    /** NewBookFunOLChildList fields of a module leaf. */
    private static Map<String, Object> olModule(ApiRequest r, Map<String, Object> unit, Map<String, Object> leaf) {
        return Json.obj("id", text(leaf.get("moduleId")), "unitName", unit.get("enName"),
                "cnName", leaf.get("cnName"), "enName", leaf.get("enName"),
                "icon", r.url((String) leaf.get("icon")), "titleIcon", r.url((String) leaf.get("icon")),
                "moduleCode", leaf.get("module"), "templateCode", leaf.get("templateCode"),
                "zipUrl", r.url((String) leaf.get("zipUrl")), "version", number(leaf, "version", 1), "free", free(leaf));
    }

    /** NewBookFunOnLine: the book's units (NewBookFunOLChild) with their modules. data: bookId. */
    private Object bookUnits(ApiRequest r) {
        State.Account a = r.account();
        long id = bookId(r);
        Map<String, Object> book = book(r.content, id);
        Map<String, Object> tree = tree(r.content, id);
        List<Object> unitList = new ArrayList<>();
        int sort = 0;
        for (Map<String, Object> u : children(tree, "units")) {
            sort++;
            List<Object> childs = new ArrayList<>();
            for (Map<String, Object> leaf : leaves(u)) childs.add(olModule(r, u, leaf));
            unitList.add(Json.obj("unitId", u.get("unitId"), "unitName", u.get("enName"), "cnName", u.get("cnName"),
                    "enName", u.get("enName"), "icon", r.url((String) u.get("icon")), "status", free(u),
                    "progress", progress(a, u), "sort", number(u, "sort", sort), "showSort", number(u, "showSort", sort),
                    "sortFontColor", u.getOrDefault("sortFontColor", "ffffff"), "childsList", childs));
        }
        return Json.obj("publisherUrl", r.url((String) tree.get("publisherUrl")), "fontColor", tree.get("fontColor"),
                "sellType", book.get("sellType"), "unitList", unitList);
    }

    /** {"moduleList": [PhmUnitModule]}: a unit's modules with the user's status. data: unitId. */
    private Object childModules(ApiRequest r) {
        State.Account a = r.account();
        Map<String, Object> unit = node(r.content, "unitId", r.data.get("unitId") == null ? null : text(r.data.get("unitId")));
        if (unit == null) throw new ApiError(ApiError.FAIL, "单元不存在");
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> leaf : leaves(unit)) {
            list.add(Json.obj("lessonModuleCode", leaf.get("module"), "cnName", leaf.get("cnName"), "enName", leaf.get("enName"),
                    "icon", r.url((String) leaf.get("icon")), "free", free(leaf), "status", status(a, leaf),
                    "moduleType", number(leaf, "moduleType", 1)));
        }
        return Json.obj("moduleList", list);
    }

    // ---- module contents -------------------------------------------------------------------

    /** NewBFChildInfo: the module's type and its pages (pageOut.data). data: moduleId. */
    private Object moduleDetail(ApiRequest r) {
        r.account();
        Map<String, Object> leaf = node(r.content, "moduleId", r.data.get("moduleId") == null ? null : text(r.data.get("moduleId")));
        if (leaf == null || !isModule(leaf)) throw new ApiError(ApiError.FAIL, "模块不存在");
        Map<String, Object> m = module(r.content, (String) leaf.get("module"));
        if (m == null) throw new ApiError(ApiError.FAIL, "模块暂无内容");
        return Json.obj("moduleTypeId", leaf.get("moduleTypeId"),
                "pageOut", Json.obj("moduleCode", m.get("moduleCode"), "templateCode", m.get("templateCode"),
                        "wordType", number(m, "wordType", 0), "data", absolute(r, m.getOrDefault("list", new ArrayList<>()))));
    }

    /** {"templateOut": QueryTemplateOut}: a lesson module by its code. data: moduleCode. */
    private Object queryData(ApiRequest r) {
        Map<String, Object> m = module(r.content, r.str("moduleCode"));
        if (m == null) throw new ApiError(ApiError.FAIL, "没有找到模块 " + r.str("moduleCode"));
        return Json.obj("templateOut", absolute(r, m));
    }

    // ---- queryLessons / queryUnitInfo / getResourceBase (apiUrl 3, 10, 11, 18, 19) ---------

    /**
     * OsLessonOutTotal (Des3): the book's lessons (ApiOsLessonOut) with their units (childsList).
     * data: lessonCode (the book's).
     */
    private Object lessons(ApiRequest r) {
        State.Account a = r.account();
        Map<String, Object> book = bookByLessonCode(r.content, r.str("lessonCode"));
        if (book == null) throw new ApiError(ApiError.FAIL, "课程不存在");
        Map<String, Object> tree = tree(r.content, ((Number) book.get("bookId")).longValue());
        List<Object> lessons = new ArrayList<>();
        for (Map<String, Object> l : children(tree, "units")) {
            List<Object> childs = new ArrayList<>();
            for (Map<String, Object> c : children(l, "children")) {
                childs.add(Json.obj("code", c.get("code"), "moduleId", c.get("code"), "cnName", c.get("cnName"),
                        "enName", c.get("enName"), "ftName", c.get("enName"), "icon", r.url((String) c.get("icon")),
                        "free", free(c), "status", free(c), "progress", progress(a, c)));
            }
            Map<String, Object> out = Json.obj("code", l.get("code"), "cnName", l.get("cnName"), "enName", l.get("enName"),
                    "ftName", l.get("enName"), "bgUrl", r.url((String) l.get("bgUrl")), "level", l.get("level"),
                    "hasResources", number(l, "hasResources", 0), "childsList", childs);
            for (String k : new String[]{"weekCnName", "weekEnName", "weekVideoUrl", "weekImgUrl"}) {
                if (l.get(k) != null) out.put(k, absolute(r, l.get(k)));
            }
            lessons.add(out);
        }
        return encoded(a, Json.obj("sellType", book.get("sellType"), "totalCount", lessons.size(), "ApiOsLessonOut", lessons));
    }

    /** UnitInfoBean (Des3): a unit's modules (unitChildsOut) with the user's status. data: unitCode. */
    private Object unitInfo(ApiRequest r) {
        State.Account a = r.account();
        Map<String, Object> unit = node(r.content, "code", r.str("unitCode"));
        if (unit == null) throw new ApiError(ApiError.FAIL, "单元不存在");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> leaf : leaves(unit)) {
            out.add(Json.obj("code", text(leaf.get("moduleId")), "lessonModuleCode", leaf.get("module"), "cnName", leaf.get("cnName"),
                    "enName", leaf.get("enName"), "ftName", leaf.get("enName"), "icon", r.url((String) leaf.get("icon")),
                    "status", status(a, leaf)));
        }
        return encoded(a, Json.obj("unitChildsOut", out));
    }

    /** NewBookFunOnLine: a lesson's self-study resources as the modules of one unit. data: pcode (the lesson). */
    private Object resourceBase(ApiRequest r) {
        r.account();
        Map<String, Object> lesson = node(r.content, "code", r.str("pcode"));
        if (lesson == null) throw new ApiError(ApiError.FAIL, "课程不存在");
        List<Object> childs = new ArrayList<>();
        for (Map<String, Object> res : children(lesson, "resources")) childs.add(olModule(r, lesson, res));
        return Json.obj("unitList", List.of(Json.obj("unitName", lesson.get("enName"), "cnName", lesson.get("cnName"),
                "enName", lesson.get("enName"), "childsList", childs)));
    }

    // ---- queryBookStructure (apiUrl 4, 6) ---------------------------------------------------

    /** SparkBookPojo of a node: a lesson (code) or a module leaf (lessonModuleCode, templateCode). */
    static Map<String, Object> lessonNode(ApiRequest r, State.Account a, Map<String, Object> n, String lessonCode) {
        Map<String, Object> out = Json.obj("code", n.getOrDefault("code", text(n.get("moduleId"))), "cnName", n.get("cnName"),
                "enName", n.get("enName"), "ftName", n.get("enName"), "icon", r.url((String) n.get("icon")),
                "weekImgUrl", r.url((String) n.getOrDefault("weekImgUrl", n.get("icon"))), "free", free(n), "lessonCode", lessonCode,
                "percent", progress(a, n));
        if (isModule(n)) {
            out.put("lessonModuleCode", n.get("module"));
            out.put("lessonModuleName", n.get("enName"));
            out.put("templateCode", n.get("templateCode"));
            out.put("moduleType", number(n, "moduleType", 0));
        }
        for (String k : new String[]{"dataType", "fontColor", "level", "seq"}) {
            if (n.get(k) != null) out.put(k, n.get(k));
        }
        return out;
    }

    /**
     * QueryBookBean (Des3): without lessonCode the book's lessons, with it that lesson's children.
     * data: bookId, lessonCode, apiUrl.
     */
    private Object bookStructure(ApiRequest r) {
        State.Account a = r.account();
        long id = bookId(r);
        Map<String, Object> tree = tree(r.content, id);
        String lessonCode = r.str("lessonCode");
        List<Map<String, Object>> nodes;
        if (lessonCode == null || lessonCode.isEmpty()) {
            nodes = children(tree, "units");
        } else {
            Map<String, Object> lesson = node(r.content, "code", lessonCode);
            if (lesson == null) throw new ApiError(ApiError.FAIL, "课程不存在");
            nodes = children(lesson, "children");
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> n : nodes) out.add(lessonNode(r, a, n, lessonCode));
        return encoded(a, Json.obj("apiUrl", text(book(r.content, id).get("apiUrl")), "ApiOsLessonOut", out));
    }

    // ---- queryGeneralLessons (apiUrl 26, 30-32, 35) -----------------------------------------

    /** ODApiOsLessonOutBean of a unit, day, day's item or module leaf, with its children; moduleStatus 1 when all is studied. */
    static Map<String, Object> generalNode(ApiRequest r, State.Account a, Map<String, Object> n, long bookId, String lessonCode) {
        Map<String, Object> out = Json.obj("id", text(n.getOrDefault("moduleId", n.get("code"))),
                "code", n.getOrDefault("code", text(n.get("moduleId"))), "lessonCode", lessonCode, "bookId", String.valueOf(bookId),
                "cnName", n.get("cnName"), "enName", n.get("enName"), "ftName", n.getOrDefault("ftName", n.get("enName")),
                "icon", r.url((String) n.get("icon")), "free", free(n), "dayType", number(n, "dayType", 0),
                "title", n.getOrDefault("title", ""), "moduleStatus", progress(a, n) == 1 ? 1 : 0);
        if (isModule(n)) {
            out.put("lessonModuleCode", n.get("module"));
            out.put("templateCode", n.get("templateCode"));
        }
        List<Object> kids = new ArrayList<>();
        for (Map<String, Object> c : children(n, "children")) kids.add(generalNode(r, a, c, bookId, lessonCode));
        out.put("children", kids);
        return out;
    }

    /** GeneralLessonsBean: the units of the book with that lessonCode, their days and the days' modules. data: lessonCode. */
    private Object generalLessons(ApiRequest r) {
        State.Account a = r.account();
        Map<String, Object> book = bookByLessonCode(r.content, r.str("lessonCode"));
        if (book == null) throw new ApiError(ApiError.FAIL, "课程不存在");
        long id = ((Number) book.get("bookId")).longValue();
        Map<String, Object> tree = tree(r.content, id);
        List<Object> units = new ArrayList<>();
        for (Map<String, Object> u : children(tree, "units")) units.add(generalNode(r, a, u, id, (String) book.get("lessonCode")));
        return Json.obj("resourceBookId", tree.get("resourceBookId"), "resourceModuleCode", tree.get("resourceModuleCode"), "ApiOsLessonOut", units);
    }

    // ---- getBookUnitAndModule (apiUrl 17, 20, 21) ------------------------------------------

    /** BookUnit of a cover: its sub-units (unitOutList) and its modules (lessonCategoryList). */
    private static Map<String, Object> cover(ApiRequest r, State.Account a, Map<String, Object> u, int unitCount) {
        List<Object> subs = new ArrayList<>();
        List<Object> modules = new ArrayList<>();
        for (Map<String, Object> c : children(u, "children")) {
            if (!isModule(c)) subs.add(cover(r, a, c, 0));
        }
        for (Map<String, Object> leaf : leaves(u)) {
            modules.add(Json.obj("moduleId", text(leaf.get("moduleId")), "moduleCode", leaf.get("module"), "lessonModuleCode", leaf.get("module"),
                    "templateCode", leaf.get("templateCode"), "moduleTypeId", number(leaf, "moduleTypeId", 0), "unitName", u.get("cnName"),
                    "version", number(leaf, "version", 1), "cnName", leaf.get("cnName"), "enName", leaf.get("enName"), "ftName", leaf.get("enName"),
                    "icon", r.url((String) leaf.get("icon")), "imgUrl", r.url((String) leaf.get("icon")), "free", free(leaf),
                    "isRead", status(a, leaf) == 1));
        }
        return Json.obj("code", u.get("code"), "cnName", u.get("cnName"), "firstTitle", u.get("enName"), "icon", r.url((String) u.get("icon")),
                "imgUrl", r.url((String) u.get("icon")), "coverImgUrl", r.url((String) u.get("icon")), "free", String.valueOf(free(u)),
                "weekImgUrl", r.url((String) u.getOrDefault("weekImgUrl", u.get("icon"))),
                "isRead", progress(a, u) == 1, "unitCount", unitCount, "unitOutList", subs, "lessonCategoryList", modules, "apiModuleV2Outs", modules);
    }

    /** BookUnitAndModuleBean: a page (pageNum, pageCount) of the book's covers and the number of covers. data: bookId. */
    private Object unitsAndModules(ApiRequest r) {
        State.Account a = r.account();
        List<Map<String, Object>> units = children(tree(r.content, bookId(r)), "units");
        Long page = r.lng("pageNum");
        Long size = r.lng("pageCount");
        int from = (int) Math.min(units.size(), (page == null ? 0 : page - 1) * (size == null ? 30 : size));
        int to = (int) Math.min(units.size(), from + (size == null ? 30 : size));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> u : units.subList(from, to)) list.add(cover(r, a, u, units.size()));
        return Json.obj("count", units.size(), "list", list);
    }

    /** QueryBook2Bean (Des3): every cover of the book (apiUrl 23). data: bookId. */
    private Object covers(ApiRequest r) {
        State.Account a = r.account();
        List<Map<String, Object>> units = children(tree(r.content, bookId(r)), "units");
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> u : units) list.add(cover(r, a, u, units.size()));
        return encoded(a, Json.obj("count", units.size(), "apiOsLessonOut", list));
    }

    // ---- queryCalendarBook / addCalendarBookRead (apiUrl 22) --------------------------------

    /** The story of a day: the book's stories (units) in turn, day 1 the first. */
    private static Map<String, Object> story(Map<String, Object> tree, int day) {
        List<Map<String, Object>> stories = children(tree, "units");
        return stories.get((day - 1) % stories.size());
    }

    private static int days(ApiRequest r) {
        Long m = r.lng("monthDate");
        if (m == null || m < 1 || m > 12) throw new ApiError(ApiError.FAIL, "月份不对");
        return java.time.YearMonth.of(java.time.LocalDate.now().getYear(), m.intValue()).lengthOfMonth();
    }

    /** Per day of the month {"day": the day's story modules the user has read}. */
    private static List<Object> readList(State.Account a, Map<String, Object> tree, int days) {
        List<Object> out = new ArrayList<>();
        for (int d = 1; d <= days; d++) {
            List<Object> read = new ArrayList<>();
            for (Map<String, Object> leaf : leaves(story(tree, d))) if (a.studied.contains((String) leaf.get("module"))) read.add(leaf.get("module"));
            out.add(Json.obj(String.valueOf(d), read));
        }
        return out;
    }

    /** ReaderBean of a module leaf, shown on a day. */
    private static Map<String, Object> reader(ApiRequest r, Map<String, Object> leaf, int month, int day, Map<String, Object> story, boolean owned) {
        return Json.obj("month", month, "moduleDate", day, "lessonModuleCode", leaf.get("module"), "templateCode", leaf.get("templateCode"),
                "cnName", story == null ? leaf.get("cnName") : story.get("cnName"), "icon", r.url((String) leaf.get("icon")),
                "imgUrl", r.url((String) (story == null ? leaf : story).get("icon")), "isShow", 1, "isFree", 1, "isLock", owned);
    }

    /**
     * CalendarBookBean (Des3): each day of the month with its story (reader), the items every day shows
     * (list: the book's "daily" modules), what the user read each day, the day read last (lastRead). data: bookId, monthDate.
     */
    private Object calendar(ApiRequest r) {
        State.Account a = r.account();
        long id = bookId(r);
        Map<String, Object> tree = tree(r.content, id);
        int days = days(r);
        int month = r.lng("monthDate").intValue();
        boolean owned = a.books.containsKey(id);
        List<Object> reader = new ArrayList<>();
        for (int d = 1; d <= days; d++) {
            Map<String, Object> st = story(tree, d);
            reader.add(reader(r, leaves(st).get(0), month, d, st, owned));
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> leaf : children(tree, "daily")) list.add(reader(r, leaf, month, 0, null, owned));
        return encoded(a, Json.obj("imgUrl", r.url((String) tree.get("logo")), "isFree", 1, "isLock", owned,
                "reader", reader, "list", list, "readList", readList(a, tree, days), "lastRead", a.lastRead.get(id)));
    }

    /**
     * CalendarReadBean: notes data.moduleCode read, and its day (data.yearDate, monthDate, moduleDate) as the day read last;
     * the month's read lists (none without monthDate: a multi-cover book). data: bookId, moduleCode, monthDate.
     */
    private Object calendarRead(ApiRequest r) {
        State.Account a = r.account();
        long id = bookId(r);
        Map<String, Object> tree = tree(r.content, id);
        a.studied.add(r.str("moduleCode"));
        Long day = r.lng("moduleDate");
        if (r.lng("monthDate") != null && day != null && day > 0) {
            Long year = r.lng("yearDate");
            a.lastRead.put(id, Json.obj("yearDate", String.valueOf(year == null ? java.time.LocalDate.now().getYear() : year),
                    "monthDate", String.valueOf(r.lng("monthDate")), "moduleDate", String.valueOf(day)));
        }
        return Json.obj("readList", r.lng("monthDate") == null ? new ArrayList<>() : readList(a, tree, days(r)));
    }

    // ---- the user's reading ----------------------------------------------------------------

    /** Notes the book the user opened last. data: bookId. */
    private Object latestRead(ApiRequest r) {
        State.Account a = r.account();
        a.latestRead = bookId(r);
        return "";
    }
}
