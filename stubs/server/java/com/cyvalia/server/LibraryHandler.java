/*
 * Serves the library endpoints from the loaded content maps. It keeps SN-code use, unlock records
 * and exchanged coupons in instance maps keyed by code or by account guid. The SN, record and move
 * handlers call seed first, which copies the unlockRecords of data/library.json into those maps
 * once per instance, for accounts the state finds by phone. addBookBySn and moveUnlock change the
 * account's books and unlocked directly. moveUnlock also rewrites the bookId and moves of the kept
 * Unlock, so codeRecord and booksByCode report the book the code unlocks now.
 */
package com.cyvalia.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Library area around the book rack: searching the library, a book's details (also as the H5 detail
 * page), two-for-one bundles, adding a book by its SN code, exchanging a coupon code, and the unlock
 * records with moving an unlock to another book of the same code. Content from data/library.json and
 * data/books.json; what a code was used for, the records and the coupons are kept here while the
 * server runs (the rack itself is State.Account.books).
 */
final class LibraryHandler implements Area {
    private static final int PAGE_SIZE = 10;

    /** One use of an SN code: the book it unlocked now, and how many more moves it allows. */
    static final class Unlock {
        final String sn;
        long bookId;
        final List<Long> bookIds;
        final String useDate;
        final int useDays;
        int moves;
        final int bookVersion;

        Unlock(String sn, long bookId, List<Long> bookIds, String useDate, int useDays, int moves, int bookVersion) {
            this.sn = sn;
            this.bookId = bookId;
            this.bookIds = bookIds;
            this.useDate = useDate;
            this.useDays = useDays;
            this.moves = moves;
            this.bookVersion = bookVersion;
        }
    }

    /** account guid -> its unlock records, latest last. */
    private final Map<String, List<Unlock>> records = new HashMap<>();
    /** SN code -> guid of the account that used it. */
    private final Map<String, String> usedBy = new HashMap<>();
    /** account guid -> coupons it holds (MyCouponOutList). */
    private final Map<String, List<Map<String, Object>>> coupons = new HashMap<>();
    private boolean seeded;

    @Override
    public void register(Map<String, Endpoint> routes) {
        routes.put("api/bookForStu/getBookList", this::search);                 // lelConsts.GETBOOKLIST
        routes.put("api/bookForStu/getBookInfoById", this::bookById);
        routes.put("api/bookForStu/getBooksByBookId", this::bookById);          // lelConsts.GETBOOKSBYBOOKID
        routes.put("api/bookForStu/getBookRelevanceById", this::relevance);
        routes.put("api/bookForStu/getBooksBySN", this::booksBySn);             // lelConsts.STUDENT_SN_GETBOOKS
        routes.put("api/bookForStu/addBookBySN", this::addBookBySn);            // lelConsts.STUDENT_BOOKID_GETBOOK
        routes.put("api/coupon/exchange", this::exchangeCoupon);                // lelConsts.EXCHANGE_COUPON
        routes.put("api/area/student/getMyCodeRecord", this::codeRecord);
        routes.put("api/area/student/getBooksByCode", this::booksByCode);       // lelConsts.UNLOCK_SN_GETBOOKS
        routes.put("api/area/student/updateUnlockBook", this::moveUnlock);      // lelConsts.UNLOCKBOOK_UPDATLIST
    }

    // ---------------------------------------------------------------- search, details, bundles

    /** List of MyBook whose name holds productName (all books when it is empty), optionally by publisher, level, series. */
    private Object search(ApiRequest r) {
        String name = r.str("productName");
        String needle = name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
        Long publishId = r.lng("publishId");
        Long level = r.lng("level");
        Long seriesId = r.lng("seriesId");
        State.Account a = r.accountOrNull();
        List<Object> out = new ArrayList<>();
        for (Object o : r.content.all("books")) {
            Map<String, Object> b = Content.asMap(o);
            Map<String, Object> s = series(r.content, num(b.get("seriesId")));
            String cn = ((String) b.get("bookName")).toLowerCase(Locale.ROOT);
            String en = String.valueOf(b.get("bookNameEn")).toLowerCase(Locale.ROOT);
            if (!needle.isEmpty() && !cn.contains(needle) && !en.contains(needle)) continue;
            if (publishId != null && num(s.get("corpId")) != publishId) continue;
            if (level != null && num(b.get("levelId")) != level) continue;
            if (seriesId != null && num(b.get("seriesId")) != seriesId) continue;
            out.add(BooksHandler.myBook(r, b, s, a));
        }
        return out;
    }

    /** MyBook of data.bookId, as the user has it (unlocked, valid until). */
    private Object bookById(ApiRequest r) {
        return myBook(r, bookIdOf(r, "bookId"), r.accountOrNull());
    }

    /** GetBookRelevanceBean of a two-for-one book: the two books side by side and how long the user may use each. */
    private Object relevance(ApiRequest r) {
        long bookId = bookIdOf(r, "bookId");
        Map<String, Object> bundle = null;
        for (Object o : r.content.list("library", "bundles")) {
            if (num(Content.asMap(o).get("bookId")) == bookId) bundle = Content.asMap(o);
        }
        if (bundle == null) throw new ApiError(ApiError.FAIL, "该图书没有关联图书");
        State.Account a = r.accountOrNull();
        long left = num(bundle.get("leftBookId"));
        long right = num(bundle.get("rightBookId"));
        Map<String, Object> leftBook = book(r.content, left);
        Map<String, Object> rightBook = book(r.content, right);
        return Json.obj(
                "leftBookId", String.valueOf(left),
                "leftBookCoverUrl", r.url((String) leftBook.get("cover")),
                "leftBookValidDate", validDate(a, left),
                "leftBookVersion", leftBook.get("bookVersion"),
                "rightBookId", String.valueOf(right),
                "rightBookValidDate", validDate(a, right),
                "rightBookVersion", rightBook.get("bookVersion"),
                "rightUrl", r.url((String) bundle.get("rightUrl")),
                "rightImgUrl", r.url((String) bundle.get("rightImgUrl")));
    }

    /** "yyyy-MM-dd 23:59:59" of the day the user's access ends (past days included), "" when the book is not on the rack. */
    private static String validDate(State.Account a, long bookId) {
        LocalDate until = a == null ? null : a.books.get(bookId);
        return until == null ? "" : until + " 23:59:59";
    }

    // ---------------------------------------------------------------- SN codes and coupons

    /**
     * SnBookInfo for a typed or scanned code (data.SNCode, Des3): codeType 0 the books the code may
     * unlock, 2 the book already unlocked with it, 3 a paper book found by its ISBN, 7 a coupon the
     * user already holds, 8 a coupon that can be exchanged. An unknown code or one used by someone
     * else is refused.
     */
    private Object booksBySn(ApiRequest r) {
        State.Account a = r.account();
        seed(r);
        String sn = snOf(r);
        Map<String, Object> code = code(r.content, sn);
        if (code == null) {
            Map<String, Object> isbnBook = byIsbn(r.content, sn);
            if (isbnBook == null) throw new ApiError(ApiError.FAIL, "解锁码不存在，请核对后重新输入");
            long bookId = num(isbnBook.get("bookId"));
            return Json.obj("codeType", 3, "flagShip", "这是一本纸质书，扫描书中的解锁码即可添加电子版",
                    "seriesName", BooksHandler.seriesName(r.content, num(book(r.content, bookId).get("seriesId"))),
                    "apiBookIsbnInfo", apiBookInfo(r, bookId, "", a));
        }
        if (code.get("couponId") != null) {
            Map<String, Object> coupon = coupon(r.content, num(code.get("couponId")));
            String owner = usedBy.get(sn);
            if (owner != null && !owner.equals(a.guid)) throw new ApiError(ApiError.FAIL, "该兑换码已被使用");
            if (owner != null) {
                return Json.obj("codeType", 7, "flagShip", "「" + coupon.get("couponName") + "」已在您的账户中，马上去使用吧",
                        "apiCouponOutList", List.of(myCoupon(coupon, LocalDate.now())));
            }
            return Json.obj("codeType", 8, "flagShip", "可兑换「" + coupon.get("couponName") + "」，是否兑换？");
        }
        String owner = usedBy.get(sn);
        if (owner != null && !owner.equals(a.guid)) throw new ApiError(ApiError.FAIL, "该解锁码已被使用");
        if (owner != null) {
            Unlock u = record(a, sn);
            return Json.obj("codeType", 2, "flagShip", "这本书已在您的书架上",
                    "apiMyBookshelf", myBook(r, u.bookId, a));
        }
        List<Object> books = new ArrayList<>();
        for (Long id : longs(code.get("bookIds"))) books.add(apiBookInfo(r, id, sn, a));
        return Json.obj("codeType", 0, "flagShip", "请选择要解锁的图书", "seriesName", seriesOf(r, longs(code.get("bookIds")).get(0)),
                "apiBookOutList", books);
    }

    /** Adds data.bookId to the rack with the code data.SNCode (Des3): valid for the code's days from today. */
    private Object addBookBySn(ApiRequest r) {
        State.Account a = r.account();
        seed(r);
        String sn = snOf(r);
        Map<String, Object> code = code(r.content, sn);
        if (code == null || code.get("bookIds") == null) throw new ApiError(ApiError.FAIL, "解锁码不存在，请核对后重新输入");
        if (usedBy.containsKey(sn)) throw new ApiError(ApiError.FAIL, "该解锁码已被使用");
        long bookId = bookIdOf(r, "bookId");
        List<Long> allowed = longs(code.get("bookIds"));
        if (!allowed.contains(bookId)) throw new ApiError(ApiError.FAIL, "该解锁码不能解锁这本书");
        int days = (int) num(code.get("validDays"));
        LocalDate until = LocalDate.now().plusDays(days);
        LocalDate had = a.books.get(bookId);
        a.books.remove(bookId);  // re-added: the rack lists the latest first
        a.books.put(bookId, had != null && had.isAfter(until) ? had : until);
        a.unlocked.add(bookId);
        usedBy.put(sn, a.guid);
        records.computeIfAbsent(a.guid, k -> new ArrayList<>()).add(new Unlock(sn, bookId, allowed,
                LocalDate.now().toString(), days, (int) num(code.get("moves")), (int) num(code.get("bookVersion"))));
        StandInServer.log("book " + bookId + " added to the rack of " + a.phone + " with " + sn);
        return "添加成功";
    }

    /** Exchanges a coupon code (data.SNCode, Des3) into a coupon of the user's account. */
    private Object exchangeCoupon(ApiRequest r) {
        State.Account a = r.account();
        String sn = snOf(r);
        Map<String, Object> code = code(r.content, sn);
        if (code == null || code.get("couponId") == null) throw new ApiError(ApiError.FAIL, "兑换码不存在，请核对后重新输入");
        if (usedBy.containsKey(sn)) throw new ApiError(ApiError.FAIL, "该兑换码已被使用");
        Map<String, Object> coupon = coupon(r.content, num(code.get("couponId")));
        usedBy.put(sn, a.guid);
        Map<String, Object> mine = myCoupon(coupon, LocalDate.now());
        coupons.computeIfAbsent(a.guid, k -> new ArrayList<>()).add(mine);
        return Json.obj("codeType", 8, "flagShip", "兑换成功，「" + coupon.get("couponName") + "」已放入您的账户",
                "apiCouponOutList", List.of(mine));
    }

    /** The coupons an account got by exchanging codes (for the coupon screens). */
    List<Map<String, Object>> couponsOf(State.Account a) {
        return coupons.getOrDefault(a.guid, new ArrayList<>());
    }

    // ---------------------------------------------------------------- unlock records

    /** UnLockBookData: {record: {dataCount, data: [UnlockBook]}}, data.pageNum (from 1) of ten, latest first. */
    private Object codeRecord(ApiRequest r) {
        State.Account a = r.account();
        seed(r);
        List<Unlock> mine = new ArrayList<>(records.getOrDefault(a.guid, new ArrayList<>()));
        java.util.Collections.reverse(mine);
        Long page = r.lng("pageNum");
        int from = (int) Math.max(0, ((page == null ? 1 : page) - 1) * PAGE_SIZE);
        List<Object> data = new ArrayList<>();
        for (int i = from; i < Math.min(mine.size(), from + PAGE_SIZE); i++) data.add(unlockBook(r, mine.get(i)));
        return Json.obj("record", Json.obj("dataCount", mine.size(), "data", data));
    }

    /** SnBookInfo listing the other books the code that unlocked data.bookId may be moved to. */
    private Object booksByCode(ApiRequest r) {
        State.Account a = r.account();
        seed(r);
        long bookId = bookIdOf(r, "bookId");
        Unlock u = null;
        for (Unlock x : records.getOrDefault(a.guid, new ArrayList<>())) if (x.bookId == bookId) u = x;
        if (u == null) throw new ApiError(ApiError.FAIL, "没有这本书的解锁记录");
        if (u.moves <= 0) throw new ApiError(ApiError.FAIL, "该解锁码已不能更换图书");
        List<Object> books = new ArrayList<>();
        for (Long id : u.bookIds) if (id != bookId) books.add(apiBookInfo(r, id, u.sn, a));
        if (books.isEmpty()) throw new ApiError(ApiError.FAIL, "该解锁码没有其他可换的图书");
        return Json.obj("codeType", 0, "flagShip", "请选择要更换的图书", "seriesName", seriesOf(r, bookId), "apiBookOutList", books);
    }

    /** Moves the unlock of data.snCode from data.fromBookId to data.toBookId: the rack follows, one move is used up. */
    private Object moveUnlock(ApiRequest r) {
        State.Account a = r.account();
        seed(r);
        long from = bookIdOf(r, "fromBookId");
        long to = bookIdOf(r, "toBookId");
        String sn = r.str("snCode");
        Unlock u = null;
        for (Unlock x : records.getOrDefault(a.guid, new ArrayList<>())) if (x.bookId == from && x.sn.equals(sn)) u = x;
        if (u == null) throw new ApiError(ApiError.FAIL, "没有这本书的解锁记录");
        if (u.moves <= 0) throw new ApiError(ApiError.FAIL, "该解锁码已不能更换图书");
        if (!u.bookIds.contains(to) || to == from) throw new ApiError(ApiError.FAIL, "该解锁码不能解锁这本书");
        LocalDate until = a.books.remove(from);
        a.unlocked.remove(from);
        a.books.put(to, until == null ? LocalDate.parse(u.useDate).plusDays(u.useDays) : until);
        a.unlocked.add(to);
        u.bookId = to;
        u.moves--;
        StandInServer.log("unlock " + sn + " of " + a.phone + " moved from book " + from + " to " + to);
        return Json.obj("record", unlockBook(r, u));
    }

    private Map<String, Object> unlockBook(ApiRequest r, Unlock u) {
        Map<String, Object> b = book(r.content, u.bookId);
        return Json.obj("bookId", u.bookId, "bookName", b.get("bookName"), "bookCoverUrl", r.url((String) b.get("cover")),
                "snCode", u.sn, "bookVersion", u.bookVersion, "marketingFlag", b.get("marketingFlag"),
                "useDate", u.useDate, "useDays", u.useDays, "isUpdate", u.moves > 0 && u.bookIds.size() > 1);
    }

    private Unlock record(State.Account a, String sn) {
        for (Unlock u : records.getOrDefault(a.guid, new ArrayList<>())) if (u.sn.equals(sn)) return u;
        throw new ApiError(ApiError.FAIL, "没有这个解锁码的记录");
    }

    /** The records of data/library.json, for the seeded accounts (once, on the first request that needs them). */
    private void seed(ApiRequest r) {
        if (seeded) return;
        seeded = true;
        for (Object o : r.content.list("library", "unlockRecords")) {
            Map<String, Object> m = Content.asMap(o);
            State.Account a = r.state.byPhone((String) m.get("phone"));
            if (a == null) continue;
            String sn = (String) m.get("sn");
            usedBy.put(sn, a.guid);
            records.computeIfAbsent(a.guid, k -> new ArrayList<>()).add(new Unlock(sn, num(m.get("bookId")),
                    longs(m.get("bookIds")), (String) m.get("useDate"), (int) num(m.get("useDays")),
                    (int) num(m.get("moves")), (int) num(m.get("bookVersion"))));
        }
    }

    // ---------------------------------------------------------------- H5 pages

    /**
     * The H5 pages of this area (null for other names): bookInfo / bookInfoPad (a book's detail
     * page, query bookId), addBookHelp (type the SN of a book; the page hands it to the app).
     */
    static String page(Content content, String name, Map<String, String> query) {
        if (name.equals("bookInfo") || name.equals("bookInfoPad")) return bookPage(content, query);
        if (name.equals("addBookHelp")) return addBookPage();
        return null;
    }

    private static String bookPage(Content content, Map<String, String> query) {
        long bookId;
        try {
            bookId = Long.parseLong(query.getOrDefault("bookId", ""));
        } catch (NumberFormatException e) {
            return Pages.page("图书详情", List.of("没有这本书"));
        }
        Map<String, Object> b = findBook(content, bookId);
        if (b == null) return Pages.page("图书详情", List.of("没有这本书"));
        Map<String, Object> d = detail(content, bookId);
        List<String> lines = new ArrayList<>();
        lines.add(String.valueOf(b.get("bookNameEn")));
        lines.add("系列：" + BooksHandler.seriesName(content, num(b.get("seriesId"))) + "　适读：" + b.get("suitAge"));
        if (d != null) {
            lines.add("作者：" + d.get("author") + "　ISBN：" + d.get("isbn"));
            lines.add(String.valueOf(d.get("intro")));
        }
        List<?> prices = (List<?>) b.get("prices");
        lines.add(prices.isEmpty() ? "扫码添加后使用" : "价格：" + b.get("currency") + prices.get(0));
        String buy = "/h5/buyInfo.html?productId=" + b.get("productId") + "&bookId=" + bookId;
        String html = Pages.page((String) b.get("bookName"), lines);
        String buttons = "<p><img src=\"/" + b.get("cover") + "\" width=\"120\"></p>\n"
                + "<button onclick=\"JsCallAndroid.OpenBookBuy('" + buy + "')\">购买</button>\n"
                + "<button onclick=\"JsCallAndroid.addBook()\">添加图书</button>\n"
                + "<button onclick=\"JsCallAndroid.wxCustomerService('1,5')\">客服</button>\n";
        return html.replace("<script>", buttons + "<script>");
    }

    private static String addBookPage() {
        String html = Pages.page("添加图书", List.of("请输入图书封底或卡片上的解锁码（不超过 16 位）。",
                "没有解锁码？购买纸质书或电子书后即可获得。"));
        String form = "<p><input id=\"sn\" maxlength=\"16\" placeholder=\"解锁码\"></p>\n"
                + "<button onclick=\"jsCallAndroid.jsCallAndroidImmediately(document.getElementById('sn').value)\">确定</button>\n"
                + "<button onclick=\"jsCallAndroid.jsCallAndroidScanCode('')\">扫码添加</button>\n"
                + "<button onclick=\"jsCallAndroid.jsCallAndroidProblem('1')\">遇到问题</button>\n";
        return html.replace("<script>", form + "<script>");
    }

    // ---------------------------------------------------------------- helpers

    private Map<String, Object> myBook(ApiRequest r, long bookId, State.Account a) {
        Map<String, Object> b = book(r.content, bookId);
        return BooksHandler.myBook(r, b, series(r.content, num(b.get("seriesId"))), a);
    }

    /** ApiBookInfo: a book as the SN dialogs list it, with the code that unlocks it. */
    private Map<String, Object> apiBookInfo(ApiRequest r, long bookId, String sn, State.Account a) {
        Map<String, Object> b = book(r.content, bookId);
        Map<String, Object> d = detail(r.content, bookId);
        Map<String, Object> s = series(r.content, num(b.get("seriesId")));
        Map<String, Object> press = null;
        for (Object o : r.content.list("books", "publishers")) {
            if (num(Content.asMap(o).get("corpId")) == num(s.get("corpId"))) press = Content.asMap(o);
        }
        Map<String, Object> level = null;
        for (Object o : r.content.list("books", "levels")) {
            if (num(Content.asMap(o).get("tagId")) == num(b.get("levelId"))) level = Content.asMap(o);
        }
        LocalDate until = a == null ? null : a.books.get(bookId);
        return Json.obj("bookId", bookId, "bookName", b.get("bookName"), "bookCoverUrl", r.url((String) b.get("cover")),
                "snCode", sn, "validDate", until == null ? "" : until.toString(), "isLock", until == null ? 1 : 0,
                "seriesName", s.get("seriesName"), "grade", level == null ? "" : level.get("name"),
                "author", d == null ? "" : d.get("author"), "isbn", d == null ? "" : d.get("isbn"),
                "publish", press == null ? "" : press.get("cnName"),
                "publishingTime", d == null ? "" : d.get("publishingTime"), "copyrightTag", "正版授权");
    }

    /** MyCouponOutList of a coupon exchanged today. */
    private static Map<String, Object> myCoupon(Map<String, Object> c, LocalDate from) {
        LocalDate end = from.plusDays(num(c.get("validDays")));
        return Json.obj("myCouponId", num(c.get("couponId")) * 1000 + from.getDayOfYear(),
                "couponName", c.get("couponName"), "couponNameEn", c.get("couponNameEn"), "couponNameFt", c.get("couponName"),
                "amount", c.get("amount"), "currency", c.get("currency"), "couponType", c.get("couponType"),
                "couponGoods", c.get("couponGoods"), "preferentialDiscount", c.getOrDefault("preferentialDiscount", 0.0),
                "preferentialAmountMode", c.getOrDefault("preferentialAmountMode", 0), "couponGiveDays", c.getOrDefault("couponGiveDays", 0),
                "couponArea", 0, "couponGiveType", 0, "memberDiscountType", 0,
                "instructionsCn", c.get("instructionsCn"), "instructionsEn", c.get("instructionsCn"),
                "instructionsFt", c.get("instructionsCn"), "startDate", from + " 00:00:00", "endDate", end + " 23:59:59",
                "status", 0, "usageTime", "", "remarks", "");
    }

    /** data.SNCode (Des3); the add-book request carries it as IpInfo's field sNCode. */
    private static String snOf(ApiRequest r) {
        String sn = r.secret(r.data.containsKey("SNCode") ? "SNCode" : "sNCode");
        if (sn == null || sn.trim().isEmpty()) throw new ApiError(ApiError.FAIL, "请输入解锁码");
        return sn.trim().toUpperCase(Locale.ROOT);
    }

    /** The series name of a book (the SN dialogs name the series the code is for). */
    private static String seriesOf(ApiRequest r, long bookId) {
        return BooksHandler.seriesName(r.content, num(book(r.content, bookId).get("seriesId")));
    }

    private static long bookIdOf(ApiRequest r, String key) {
        Long id = r.lng(key);
        if (id == null) throw new ApiError(ApiError.FAIL, "缺少图书");
        return id;
    }

    private static Map<String, Object> code(Content content, String sn) {
        for (Object o : content.list("library", "snCodes")) {
            if (((String) Content.asMap(o).get("sn")).equalsIgnoreCase(sn)) return Content.asMap(o);
        }
        return null;
    }

    private static Map<String, Object> coupon(Content content, long id) {
        for (Object o : content.list("library", "coupons")) {
            if (num(Content.asMap(o).get("couponId")) == id) return Content.asMap(o);
        }
        throw new IllegalStateException("data/library.json: no coupon " + id);
    }

    private static Map<String, Object> byIsbn(Content content, String text) {
        String digits = text.replace("-", "");
        for (Object o : content.list("library", "details")) {
            Map<String, Object> d = Content.asMap(o);
            if (String.valueOf(d.get("isbn")).replace("-", "").equals(digits)) return d;
        }
        return null;
    }

    private static Map<String, Object> detail(Content content, long bookId) {
        for (Object o : content.list("library", "details")) {
            if (num(Content.asMap(o).get("bookId")) == bookId) return Content.asMap(o);
        }
        return null;
    }

    private static Map<String, Object> findBook(Content content, long bookId) {
        for (Object o : content.all("books")) {
            if (num(Content.asMap(o).get("bookId")) == bookId) return Content.asMap(o);
        }
        return null;
    }

    private static Map<String, Object> book(Content content, long bookId) {
        Map<String, Object> b = findBook(content, bookId);
        if (b == null) throw new ApiError(ApiError.FAIL, "没有这本书");
        return b;
    }

    private static Map<String, Object> series(Content content, long seriesId) {
        for (Object o : content.all("series")) {
            if (num(Content.asMap(o).get("seriesId")) == seriesId) return Content.asMap(o);
        }
        throw new IllegalStateException("data/books.json: no series " + seriesId);
    }

    private static List<Long> longs(Object list) {
        List<Long> out = new ArrayList<>();
        if (list != null) for (Object o : (List<?>) list) out.add(num(o));
        return out;
    }

    static long num(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(String.valueOf(o));
    }
}
