package com.cyvalia.server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The rest of the user area (lelConsts URLs): my orders with their logistics, cancel / confirm receipt,
 * the order's delivery address, book coins (currency) and payment; my coupons and using one;
 * delivery addresses and the region picker's data; push on/off; notices with their unread counts
 * and detail, and the pages of HTML notices.
 * Each account's orders, coupons, addresses, coins and read notices are seeded from data/user.json (by phone)
 * the first time the account asks, then kept here. Paying answers with an Alipay / WeChat order string for
 * the app's payment stand-ins, which never pay: an order becomes paid only through {@link #markPaid}
 * (a membership order then extends the account's membership, which the status websocket pushes).
 */
public final class UserAreaHandler implements Area {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** An unpaid order closes this many minutes after it was made (the app counts down the same). */
    static final long PAY_MINUTES = 30;
    private static UserAreaHandler current;

    private final LibraryHandler library;
    private final Map<String, Mine> mine = new HashMap<>();

    /** One account's part of the user area. */
    public static final class Mine {
        public final List<Map<String, Object>> orders = new ArrayList<>();
        public final List<Map<String, Object>> coupons = new ArrayList<>();
        public final List<Map<String, Object>> addresses = new ArrayList<>();
        public final Map<String, Boolean> read = new HashMap<>();
        /** Book coins (虚拟币) the account holds. */
        public long coins;
        int nextAddress = 1;
    }

    UserAreaHandler(LibraryHandler library) {
        this.library = library;
        current = this;
    }

    @Override
    public void register(Map<String, Endpoint> routes) {
        mine.clear();
        routes.put("api/order/getMyOrder", this::myOrders);
        routes.put("api/order/cancelOrder", r -> orderStep(r, 2, 1, 9));
        routes.put("api/order/confirmOrder", r -> orderStep(r, 11, 10));
        routes.put("api/order/getOrderById", this::paidOrder);
        routes.put("api/order/getLogistics", this::logistics);
        routes.put("api/order/updateAddress", this::orderAddress);
        routes.put("api/order/pay", this::pay);
        routes.put("api/order/getBookOrderId", this::bookOrder);
        routes.put("api/currency/getByOrder", r -> Json.obj("apiVirtualOut", coins(r, order(r))));
        routes.put("api/currency/useByOrder", this::useCoins);
        routes.put("api/coupon/getMyCoupons", this::myCoupons);
        routes.put("api/coupon/isUsed", this::couponOrder);
        routes.put("api/coupon/getChoiceCoupons", this::choiceCoupons);
        routes.put("api/coupon/useCoupon", this::useCoupon);
        routes.put("api/address/getMyAddress", r -> Json.obj("list", addresses(r)));
        routes.put("api/address/add", r -> saveAddress(r, null));
        routes.put("api/address/edit", r -> saveAddress(r, r.str("addressId")));
        routes.put("api/address/delete", this::deleteAddress);
        routes.put("api/address/getProvince", r -> Json.obj("provinceOut", r.content.list("user", "regions")));
        routes.put("api/push/updateStatus", this::push);
        routes.put("api/push/add", this::push);  // the tablet's settings (CommonService.openPush)
        routes.put("api/noticeForSchool/getIsReadNoticesCounts", this::noticeCounts);
        routes.put("api/notice/getNoticeList", this::notices);
        routes.put("api/notice/getMyNotice", this::classNotices);
        routes.put("api/notice/getNoticeDetail", r -> Json.obj("noticeForStuDetailedOut", find(notices(r, mine(r), null), "noticeId", r.str("noticeId"))));
        routes.put("api/notice/haveRead", r -> read(r, r.str("noticeId"), null));
        routes.put("api/notice/allHaveRead", r -> read(r, null, r.lng("noticeRange")));
    }

    /** Test side: what the server holds for the account of that phone (seeded if not yet). */
    public static synchronized Mine of(String phone) {
        return current.seed(phone);
    }

    /** Test side: the account starts again from the data set. */
    public static synchronized void reset(String phone) {
        current.mine.remove(phone);
    }

    /** Test side only: the payment provider reports the order paid (the app's stand-ins never do). */
    public static synchronized void markPaid(String phone, String orderId) {
        Mine m = of(phone);
        Map<String, Object> o = find(m.orders, "orderId", orderId);
        o.put("orderStatus", 5);
        o.put("payDate", LocalDateTime.now().format(TIME));
        m.coins -= num(o.get("virtualNum"));
        if (num(o.get("categoryId")) != 2) return;
        State.Account a = StandInServer.state().byPhone(phone);
        synchronized (StandInServer.state()) {
            LocalDate from = a.isVip() ? a.vipUntil : LocalDate.now();
            a.vipUntil = from.plusDays(num(o.get("validDays")));
            a.memType = (int) num(o.get("memberType"));
        }
        StandInServer.live().push(a.guid);
    }

    // ---------------------------------------------------------------- orders

    /** The order tabs' filters (productOrderStatus): 1 to pay, 9 closed (cancelled, closed, expired, refunded), 10 done (paid: finished, unsent, sent, received). */
    private static final Map<Long, List<Long>> TABS = Map.of(1L, List.of(1L), 9L, List.of(2L, 3L, 7L, 8L), 10L, List.of(5L, 9L, 10L, 11L));

    /** OrderBean: pageOutput.data of ten, by the tab of data.productOrderStatus (absent = all). */
    private Object myOrders(ApiRequest r) {
        Long status = r.lng("productOrderStatus");
        long page = r.lng("pageNum") == null ? 1 : r.lng("pageNum");
        List<Object> all = new ArrayList<>();
        for (Map<String, Object> o : orders(r)) if (status == null || TABS.getOrDefault(status, List.of(status)).contains(num(o.get("orderStatus")))) all.add(o);
        int from = (int) Math.min(all.size(), (page - 1) * 10);
        return Json.obj("pageOutput", Json.obj("data", all.subList(from, Math.min(all.size(), from + 10)), "dataCount", all.size()));
    }

    /** Moves data.orderId to status to when it is in one of the from statuses (cancel: unpaid or unsent; confirm: sent). */
    private Object orderStep(ApiRequest r, int to, int... from) {
        Map<String, Object> o = order(r);
        for (int f : from) {
            if (num(o.get("orderStatus")) == f) {
                o.put("orderStatus", to);
                return String.valueOf(o.get("orderId"));
            }
        }
        throw new ApiError(ApiError.FAIL, "订单状态已变化，请刷新");
    }

    /** {order}: answered once the order is paid; before that -2 (the app keeps asking). */
    private Object paidOrder(ApiRequest r) {
        Map<String, Object> o = order(r);
        int s = (int) num(o.get("orderStatus"));
        if (s == 1 || s == 2 || s == 3) throw new ApiError(ApiError.NO_DATA, "订单未支付");
        return Json.obj("order", o);
    }

    /** Logistics: logisticsNumOut (company, number, sent), logisticsOuts (latest first), orderOut. */
    private Object logistics(ApiRequest r) {
        Map<String, Object> o = order(r);
        Map<String, Object> seed = seedOf(r.content, (String) o.get("orderId"));
        Map<String, Object> l = seed == null ? null : Content.asMap(seed.get("logistics"));
        List<Object> traces = new ArrayList<>();
        Map<String, Object> number = null;
        if (l != null) {
            LocalDateTime t = LocalDateTime.now().minusHours(2);
            for (Object x : (List<?>) l.get("traces")) {
                List<?> tr = (List<?>) x;
                traces.add(Json.obj("context", tr.get(0), "status", tr.get(1),
                        "monthDay", t.format(DateTimeFormatter.ofPattern("MM-dd")), "hourMinute", t.format(DateTimeFormatter.ofPattern("HH:mm"))));
                t = t.minusHours(20);
            }
            number = Json.obj("kuaidiName", l.get("kuaidiName"), "kuaidiNumber", l.get("kuaidiNumber"), "createTime", t.format(TIME));
        }
        return Json.obj("logisticsNumOut", number, "logisticsOuts", traces, "orderOut", o);
    }

    /** data.orderId gets the receiver of data.addressId (only before it is sent). */
    private Object orderAddress(ApiRequest r) {
        Map<String, Object> o = order(r);
        long s = num(o.get("orderStatus"));
        if (s != 1 && s != 9) throw new ApiError(ApiError.FAIL, "订单已发货，不能修改地址");
        putAddress(o, find(mine(r).addresses, "addressId", r.str("addressId")));
        return String.valueOf(o.get("orderId"));
    }

    /**
     * The order page (h5/buyInfo.html?token&orderId or ?productId&bookId, from the order list or a book page):
     * the goods and their price, each deduction (coins, the coupon of myCouponId) and what is to be paid (kept as the
     * order's price), and buttons that pay (asking api/order/pay, then handing the answer to the app's bridge), pick a
     * coupon or change the delivery address.
     */
    static String page(Content content, String name, Map<String, String> q) {
        if (name.equals("notice")) {
            for (Object n : content.list("user", "notices")) {
                Map<String, Object> x = Content.asMap(n);
                if (x.get("noticeId").equals(q.get("noticeId"))) return Pages.page((String) x.get("noticeTitle"), List.of((String) x.get("noticeContent")));
            }
            return null;
        }
        if (!name.equals("buyInfo")) return null;
        List<String> lines = new ArrayList<>();
        if (q.get("orderId") != null) lines.add("订单号：" + q.get("orderId"));
        Map<String, Object> book = q.get("productId") == null ? null : product(content, "productId", num(q.get("productId")));
        if (book != null && !((List<?>) book.get("prices")).isEmpty()) lines.add(book.get("bookName") + "　" + book.get("currency") + ((List<?>) book.get("prices")).get(0));
        Map<String, Object> o = current.anyOrder(q.get("orderId"));
        if (o != null && q.get("myCouponId") != null) current.chooseCoupon(o, q.get("myCouponId"));
        if (o != null) lines.add(o.get("productName") + "　" + o.get("currency") + o.get("currentPrice"));
        long coins = o == null ? 0 : num(o.get("virtualNum"));
        if (coins > 0) lines.add("书币抵扣：" + coins + " 个，-" + o.get("currency") + o.get("virtualAmount"));
        if (o != null && !"".equals(o.getOrDefault("myCouponId", ""))) lines.add("优惠券：" + o.get("couponName") + "，-" + o.get("currency") + o.get("couponAmount"));
        if (o != null) lines.add("应付：" + o.get("currency") + o.get("orderPrice"));
        String ask = "{token:'" + q.getOrDefault("token", "").replace(' ', '+') + "',data:{orderId:'" + q.getOrDefault("orderId", "")
                + "',productId:'" + q.getOrDefault("productId", "") + "',payChannel:C}}";
        String pay = "fetch('/api/order/pay',{method:'POST',body:JSON.stringify(" + ask + ")}).then(function(r){return r.text()})"
                + ".then(function(t){JsCallAndroid.commodityPayment(t);JsCallAndroid.beginOrderStatusInquire()})";
        String buttons = "<button onclick=\"" + pay.replace("C}", "3}") + "\">支付宝支付</button>\n"
                + "<button onclick=\"" + pay.replace("C}", "6}") + "\">微信支付</button>\n"
                + "<button onclick=\"JsCallAndroid.OpenCouponList(JSON.stringify({myCouponId:'" + q.getOrDefault("myCouponId", "") + "',orderId:'" + q.getOrDefault("orderId", "") + "'}))\">选择优惠券</button>\n"
                + "<button onclick=\"JsCallAndroid.updateAddress('" + q.getOrDefault("orderId", "") + "')\">收货地址</button>\n"
                + (o == null ? "" : "<button onclick=\"JsCallAndroid.OpenCurrencyInfo(JSON.stringify({orderId:'" + o.get("orderId") + "',use:" + (coins > 0 ? 1 : 0) + "}))\">书币</button>\n");
        return Pages.page("确认订单", lines).replace("<script>", buttons + "<script>");
    }

    /** The order of that id, whoever's it is (the order page is asked for by id). */
    private synchronized Map<String, Object> anyOrder(String orderId) {
        for (Mine m : mine.values()) for (Map<String, Object> o : m.orders) if (String.valueOf(o.get("orderId")).equals(orderId)) return o;
        return null;
    }

    /**
     * The coupon chosen on the order page (myCouponId; "close": none): one of the owner's that the coupon choice offers
     * for the order takes its amount (preferentialAmountMode 1) or its discount (2: preferentialDiscount of the price) off.
     */
    private synchronized void chooseCoupon(Map<String, Object> o, String myCouponId) {
        Map<String, Object> c = null;
        for (Map.Entry<String, Mine> e : mine.entrySet()) {
            if (!e.getValue().orders.contains(o)) continue;
            List<Map<String, Object>> all = new ArrayList<>(e.getValue().coupons);
            all.addAll(library.couponsOf(StandInServer.state().byPhone(e.getKey())));
            for (Map<String, Object> x : all) if (String.valueOf(x.get("myCouponId")).equals(myCouponId) && offered(x, o)) c = x;
        }
        double base = Double.parseDouble(String.valueOf(o.get("currentPrice")));
        double off = c == null ? 0 : num(c.get("preferentialAmountMode")) == 2 ? base * (1 - ((Number) c.get("preferentialDiscount")).doubleValue()) : ((Number) c.get("amount")).doubleValue();
        o.put("myCouponId", c == null ? "" : myCouponId);
        o.put("couponName", c == null ? "" : c.get("couponName"));
        o.put("couponAmount", String.format("%.2f", off));
        price(o);
    }

    /** What is to be paid: the goods' price less the coins and the coupon the order holds. */
    private static void price(Map<String, Object> o) {
        double off = 0;
        for (String k : new String[]{"virtualAmount", "couponAmount"}) off += Double.parseDouble(String.valueOf(o.getOrDefault(k, "0")));
        o.put("orderPrice", String.format("%.2f", Double.parseDouble(String.valueOf(o.get("currentPrice"))) - off));
    }

    /** A book of the library (books.json, lessons_books.json ...) by productId or bookId. */
    private static Map<String, Object> product(Content content, String key, long id) {
        for (Object o : content.all("books")) if (num(Content.asMap(o).get(key)) == id) return Content.asMap(o);
        return null;
    }

    /**
     * What the order page asks to pay: data.orderId, or data.productId (a book: the order is made now), and
     * data.payChannel (3 Alipay, 6 WeChat).
     * RespPay.result: orderId, categoryId, bookType and pay, the Des3-encoded WXAdvanceBean for the app's SDK.
     */
    private Object pay(ApiRequest r) {
        Map<String, Object> o = r.str("orderId") == null || r.str("orderId").isEmpty() ? newOrder(r) : order(r);
        if (num(o.get("orderStatus")) != 1) throw new ApiError(ApiError.FAIL, "订单已关闭");
        long channel = r.lng("payChannel") == null ? 3 : r.lng("payChannel");
        String bean = Json.write(channel == 6
                ? Json.obj("payChannel", 6, "appid", "WX_APP_ID_PLACEHOLDER", "partnerid", "stand-in", "prepayid", "wx" + o.get("orderId"),
                        "packageValue", "Sign=WXPay", "noncestr", Long.toHexString(System.nanoTime()), "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "stand-in")
                : Json.obj("payChannel", 3, "orderString", "app_id=stand-in&out_trade_no=" + o.get("orderId") + "&total_amount=" + o.get("orderPrice")));
        return Json.obj("orderId", Long.parseLong((String) o.get("orderId")), "categoryId", o.get("categoryId"), "bookType", o.get("bookType"), "pay", Des3.encode(bean));
    }

    /**
     * The page bridge's order (ShowVipFunction: data.productId, myCouponId) or a book page's (data.bookId): a new
     * unpaid order of the book; out: orderId, bookType, goodsType, subject, totalAmount (the app opens its pay page).
     */
    private Object bookOrder(ApiRequest r) {
        Map<String, Object> o = newOrder(r);
        return Json.obj("out", Json.obj("orderId", Long.parseLong((String) o.get("orderId")), "bookType", o.get("bookType"), "goodsType", o.get("categoryId"),
                "subject", o.get("productName"), "totalAmount", o.get("orderPrice")));
    }

    /** An unpaid order of one book, data.productId (or the book data.bookId). */
    private Map<String, Object> newOrder(ApiRequest r) {
        String key = r.lng("productId") == null ? "bookId" : "productId";
        Map<String, Object> b = r.lng(key) == null ? null : product(r.content, key, r.lng(key));
        if (b == null) throw new ApiError(ApiError.FAIL, "商品不存在");
        if (((List<?>) b.get("prices")).isEmpty()) throw new ApiError(ApiError.FAIL, "该图书不单独销售");
        List<Map<String, Object>> orders = mine(r).orders;
        String price = String.format("%.2f", ((Number) ((List<?>) b.get("prices")).get(0)).doubleValue());
        Map<String, Object> o = Json.obj("orderId", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%05d", orders.size() + 1),
                "orderStatus", 1, "createDate", LocalDateTime.now().format(TIME), "payDate", "", "categoryId", 1, "bookType", b.get("bookType"),
                "productName", b.get("bookName"), "productSkuName", "", "productPicture", r.url((String) b.get("cover")), "currency", b.get("currency"),
                "orderPrice", price, "currentPrice", price, "originalPrice", price, "productNumber", 1, "labelsDictList", new ArrayList<>());
        orders.add(0, o);
        return o;
    }

    // ---------------------------------------------------------------- book coins

    /**
     * ApiVirtualOut for an order: the balance, and how many coins may go to it: at most data currency.maxPercent
     * of its price, in whole currency units of currency.coinsPerUnit coins.
     */
    private Map<String, Object> coins(ApiRequest r, Map<String, Object> o) {
        Map<String, Object> rule = Content.asMap(r.content.map("user").get("currency"));
        long perUnit = num(rule.get("coinsPerUnit")), balance = mine(r).coins;
        double base = Double.parseDouble(String.valueOf(o.get("currentPrice")));
        long units = Math.min(balance / perUnit, (long) Math.floor(base * num(rule.get("maxPercent")) / 100));
        return Json.obj("availableNum", units * perUnit, "balance", balance, "currency", o.get("currency"),
                "deductibleAmount", (double) units, "ddtAmount", String.format("%.2f", (double) units));
    }

    /** data.orderId, useVirtual 1 (spend data.useVirtualNum coins, at most what may go to it) or 0: the unpaid order's price. */
    private Object useCoins(ApiRequest r) {
        Map<String, Object> o = order(r);
        if (num(o.get("orderStatus")) != 1) throw new ApiError(ApiError.FAIL, "订单已关闭");
        Map<String, Object> can = coins(r, o);
        long n = r.lng("useVirtual") != null && r.lng("useVirtual") == 1 ? num(r.lng("useVirtualNum")) : 0;
        if (n < 0 || n > num(can.get("availableNum"))) throw new ApiError(ApiError.FAIL, "书币不足");
        double amount = n == 0 ? 0 : (Double) can.get("deductibleAmount") * n / num(can.get("availableNum"));
        o.put("virtualNum", n);
        o.put("virtualAmount", String.format("%.2f", amount));
        price(o);
        return String.valueOf(o.get("orderId"));
    }

    // ---------------------------------------------------------------- coupons

    /** The account's coupons: its own (data/user.json) and those it got by exchanging a code; an unused one past its end date is expired (9). */
    private List<Map<String, Object>> coupons(ApiRequest r) {
        List<Map<String, Object>> all = new ArrayList<>(mine(r).coupons);
        all.addAll(library.couponsOf(r.account()));
        for (Map<String, Object> c : all) {
            if (num(c.get("status")) == 0 && LocalDate.parse(((String) c.get("endDate")).substring(0, 10)).isBefore(LocalDate.now())) c.put("status", 9);
        }
        return all;
    }

    /** apiMyCouponOutList by data.status (0 usable, 1 used, 9 expired; absent = all). */
    private Object myCoupons(ApiRequest r) {
        Long status = r.lng("status");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : coupons(r)) if (status == null || num(c.get("status")) == status) out.add(c);
        return Json.obj("apiMyCouponOutList", out);
    }

    /** apiMyCouponOuts: the usable money coupons for data.orderId's goods, isChecked on data.myCouponId. */
    private Object choiceCoupons(ApiRequest r) {
        Map<String, Object> o = order(r);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : coupons(r)) {
            if (!offered(c, o)) continue;
            Map<String, Object> x = new LinkedHashMap<>(c);
            x.put("isChecked", String.valueOf(c.get("myCouponId")).equals(r.str("myCouponId")) ? 1 : 0);
            out.add(x);
        }
        return Json.obj("apiMyCouponOuts", out);
    }

    /** A coupon the coupon choice offers for the order: usable, a money coupon, for its goods. */
    private static boolean offered(Map<String, Object> c, Map<String, Object> o) {
        return num(c.get("status")) == 0 && num(c.get("couponType")) == 2 && forGoods(c, o);
    }

    /** couponGoods 3 is for membership (categoryId 2), the others for books (categoryId 1). */
    private static boolean forGoods(Map<String, Object> c, Map<String, Object> o) {
        return num(c.get("couponGoods")) == 3 ? num(o.get("categoryId")) == 2 : num(o.get("categoryId")) == 1;
    }

    /** ReCoupon: the unpaid order the coupon data.myCouponId can go to ("-1": none, the app offers membership). */
    private Object couponOrder(ApiRequest r) {
        Map<String, Object> c = find(coupons(r), "myCouponId", r.str("myCouponId"));
        if (num(c.get("status")) != 0) throw new ApiError(ApiError.FAIL, num(c.get("status")) == 1 ? "优惠券已使用" : "优惠券已过期");
        for (Map<String, Object> o : orders(r)) {
            if (forGoods(c, o) && num(o.get("orderStatus")) == 1) return Json.obj("orderId", o.get("orderId"));
        }
        return Json.obj("orderId", "-1");
    }

    /**
     * SnBookInfo for a coupon used directly (couponType 1, 3): a membership one (couponGoods 3) adds its
     * couponGiveDays to the membership (pushed to the app) and is used; codeType 7 with the new date.
     */
    private Object useCoupon(ApiRequest r) {
        Map<String, Object> c = find(coupons(r), "myCouponId", r.str("myCouponId"));
        if (num(c.get("status")) != 0) throw new ApiError(ApiError.FAIL, num(c.get("status")) == 1 ? "优惠券已使用" : "优惠券已过期");
        if (num(c.get("couponGoods")) != 3 || num(c.get("couponType")) == 2) throw new ApiError(ApiError.FAIL, "该优惠券需在下单时使用");
        State.Account a = r.account();
        synchronized (StandInServer.state()) {
            a.vipUntil = (a.isVip() ? a.vipUntil : LocalDate.now()).plusDays(num(c.get("couponGiveDays")));
        }
        c.put("status", 1);
        c.put("usageTime", LocalDateTime.now().format(TIME));
        StandInServer.live().push(a.guid);
        return Json.obj("codeType", 7, "flagShip", "「" + c.get("couponName") + "」已使用，会员有效期至 " + a.vipUntil);
    }

    // ---------------------------------------------------------------- addresses

    private List<Map<String, Object>> addresses(ApiRequest r) {
        return mine(r).addresses;
    }

    /** data: receiverName, receiverPhone, provinceId, cityId, areaId, detailAddress, status (1 default). */
    private Object saveAddress(ApiRequest r, String addressId) {
        Mine m = mine(r);
        String name = r.str("receiverName"), phone = r.str("receiverPhone"), detail = r.str("detailAddress");
        if (name == null || name.trim().length() < 2) throw new ApiError(ApiError.FAIL, "请填写收货人");
        if (phone == null || !phone.matches("1\\d{10}")) throw new ApiError(ApiError.FAIL, "手机号格式不正确");
        if (detail == null || detail.trim().length() < 5) throw new ApiError(ApiError.FAIL, "请填写详细地址");
        Map<String, Object> a = addressId == null ? new LinkedHashMap<>() : find(m.addresses, "addressId", addressId);
        Map<String, Object> region = region(r.content, r.lng("provinceId"), r.lng("cityId"), r.lng("areaId"));
        a.put("receiverName", name.trim());
        a.put("receiverPhone", phone);
        a.putAll(region);
        a.put("detailAddress", detail.trim());
        a.put("status", r.lng("status") != null && r.lng("status") == 1 ? 1 : 0);
        if (addressId == null) {
            a.put("addressId", String.valueOf(m.nextAddress++));
            m.addresses.add(a);
        }
        if (num(a.get("status")) == 1) for (Map<String, Object> x : m.addresses) if (x != a) x.put("status", 0);
        return a.get("addressId");
    }

    private Object deleteAddress(ApiRequest r) {
        Mine m = mine(r);
        m.addresses.remove(find(m.addresses, "addressId", r.str("addressId")));
        return "";
    }

    /** province / city / area names and ids from data regions; refuses ids that are not there. */
    private static Map<String, Object> region(Content content, Long provinceId, Long cityId, Long areaId) {
        for (Object p : content.list("user", "regions")) {
            Map<String, Object> pm = Content.asMap(p);
            if (provinceId == null || num(pm.get("nameId")) != provinceId) continue;
            for (Object c : (List<?>) pm.get("cityList")) {
                Map<String, Object> cm = Content.asMap(c);
                if (cityId == null || num(cm.get("nameId")) != cityId) continue;
                for (Object a : (List<?>) cm.get("areaList")) {
                    Map<String, Object> am = Content.asMap(a);
                    if (areaId != null && num(am.get("nameId")) == areaId) {
                        return Json.obj("provinceId", provinceId, "province", pm.get("name"), "cityId", cityId, "city", cm.get("name"),
                                "areaId", areaId, "area", am.get("name"));
                    }
                }
            }
        }
        throw new ApiError(ApiError.FAIL, "请选择所在地区");
    }

    // ---------------------------------------------------------------- push, notices

    /** data.pushStatus: 1 on, 0 off. */
    private Object push(ApiRequest r) {
        State.Account a = r.account();
        Long s = r.lng("pushStatus");
        if (s == null || (s != 0 && s != 1)) throw new ApiError(ApiError.FAIL, "参数错误");
        a.pushStatus = s.intValue();
        return "";
    }

    /** NoticeCount: unread school (range 1), class (2) and system (3) notices (SchoolMsg asks range 1, ClassMsg 2). */
    private Object noticeCounts(ApiRequest r) {
        int[] unread = new int[4];
        for (Map<String, Object> n : notices(r, mine(r), null)) if (num(n.get("isRead")) == 0) unread[(int) num(n.get("rangeType"))]++;
        return Json.obj("noticeForClassOutCounts", unread[2], "noticeForSchOutCounts", unread[1], "noticeForSysOutCounts", unread[3]);
    }

    /** noticeForSchOutList: data.noticeRange's notices, latest first, data.pageNum of ten. */
    private Object notices(ApiRequest r) {
        List<Map<String, Object>> all = notices(r, mine(r), r.lng("noticeRange"));
        long page = r.lng("pageNum") == null ? 1 : r.lng("pageNum");
        int from = (int) Math.min(all.size(), (page - 1) * 10);
        return Json.obj("noticeForSchOutList", all.subList(from, Math.min(all.size(), from + 10)));
    }

    /** noticeForStuOutList: the class notices (range 2) of data.classGuid, latest first, data.pageNum of ten. */
    private Object classNotices(ApiRequest r) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> n : notices(r, mine(r), 2L)) if (String.valueOf(r.str("classGuid")).equals(n.get("classGuid"))) all.add(n);
        long page = r.lng("pageNum") == null ? 1 : r.lng("pageNum");
        int from = (int) Math.min(all.size(), (page - 1) * 10);
        return Json.obj("noticeForStuOutList", all.subList(from, Math.min(all.size(), from + 10)));
    }

    private Object read(ApiRequest r, String noticeId, Long range) {
        Mine m = mine(r);
        for (Map<String, Object> n : notices(r, m, range)) {
            if (noticeId == null || noticeId.equals(n.get("noticeId"))) m.read.put((String) n.get("noticeId"), true);
        }
        return Json.obj("read", m.read.size());
    }

    /** The notices of a range; an HTML one (contextType 2) carries the address of its page (h5/notice.html) as its content, its text as the list's. */
    private static List<Map<String, Object>> notices(ApiRequest r, Mine m, Long range) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : r.content.list("user", "notices")) {
            Map<String, Object> n = Content.asMap(o);
            if (range != null && num(n.get("noticeRange")) != range) continue;
            String id = (String) n.get("noticeId");
            long type = n.get("contextType") == null ? 1 : num(n.get("contextType"));
            Object content = type == 2 ? r.url("h5/notice.html?noticeId=" + id) : n.get("noticeContent");
            out.add(Json.obj("nid", id, "noticeId", id, "noticeTitle", n.get("noticeTitle"), "noticeContent", content,
                    "newsNoticeContent", n.get("noticeContent"), "noticeType", n.get("noticeType"), "contextType", type,
                    "rangeType", n.get("noticeRange"), "isRead", m.read.containsKey(id) ? 1 : 0,
                    "releaseTime", LocalDate.now().minusDays(num(n.get("daysAgo"))) + " 09:00:00",
                    "operatorName", n.get("operatorName"), "className", n.get("className"), "classGuid", n.get("classGuid")));
        }
        return out;
    }

    // ---------------------------------------------------------------- state

    private Mine mine(ApiRequest r) {
        return seed(r.account().phone);
    }

    private Mine seed(String phone) {
        Mine m = mine.get(phone);
        if (m != null) return m;
        m = new Mine();
        mine.put(phone, m);
        Content content = StandInServer.content();
        for (Object o : content.list("user", "addresses")) {
            Map<String, Object> a = Content.asMap(o);
            if (!phone.equals(a.get("phone"))) continue;
            Map<String, Object> x = Json.obj("addressId", String.valueOf(m.nextAddress++), "receiverName", a.get("receiverName"),
                    "receiverPhone", a.get("receiverPhone"), "detailAddress", a.get("detailAddress"), "status", a.get("status"));
            x.putAll(region(content, num(a.get("provinceId")), num(a.get("cityId")), num(a.get("areaId"))));
            m.addresses.add(x);
        }
        for (Object o : content.list("user", "coins")) if (phone.equals(Content.asMap(o).get("phone"))) m.coins = num(Content.asMap(o).get("coins"));
        LocalDate today = LocalDate.now();
        for (Object o : content.list("user", "coupons")) {
            Map<String, Object> c = Content.asMap(o);
            if (!phone.equals(c.get("phone"))) continue;
            Map<String, Object> x = new LinkedHashMap<>(c);
            for (String k : new String[]{"phone", "startInDays", "endInDays", "usedInDays"}) x.remove(k);
            x.putIfAbsent("currency", "¥");
            for (String k : new String[]{"amount", "preferentialDiscount"}) x.putIfAbsent(k, 0.0);
            for (String k : new String[]{"couponArea", "couponGiveDays", "couponGiveType", "memberDiscountType", "preferentialAmountMode"}) x.putIfAbsent(k, 0);
            for (String k : new String[]{"couponNameFt", "instructionsEn", "instructionsFt", "remarks"}) x.putIfAbsent(k, "");
            x.put("startDate", today.plusDays(num(c.get("startInDays"))) + " 00:00:00");
            x.put("endDate", today.plusDays(num(c.get("endInDays"))) + " 23:59:59");
            x.put("status", c.get("usedInDays") != null ? 1 : 0);
            x.put("usageTime", c.get("usedInDays") != null ? today.plusDays(num(c.get("usedInDays"))) + " 10:00:00" : "");
            m.coupons.add(x);
        }
        for (Object o : content.list("user", "orders")) {
            Map<String, Object> s = Content.asMap(o);
            if (!phone.equals(s.get("phone"))) continue;
            Map<String, Object> x = new LinkedHashMap<>(s);
            for (String k : new String[]{"phone", "createdMinutesAgo", "labels", "logistics", "address"}) x.remove(k);
            LocalDateTime made = LocalDateTime.now().minusMinutes(num(s.get("createdMinutesAgo")));
            x.put("createDate", made.format(TIME));
            x.put("payDate", num(s.get("orderStatus")) == 1 ? "" : made.plusMinutes(2).format(TIME));
            List<Object> labels = new ArrayList<>();
            if (s.get("labels") != null) for (Object l : (List<?>) s.get("labels")) labels.add(Json.obj("itemvalue", ((List<?>) l).get(0), "colour", ((List<?>) l).get(1)));
            x.put("labelsDictList", labels);
            if (s.get("address") != null && !m.addresses.isEmpty()) putAddress(x, m.addresses.get(0));
            m.orders.add(x);
        }
        return m;
    }

    /** The account's orders; an unpaid one past its time is closed. */
    private List<Map<String, Object>> orders(ApiRequest r) {
        List<Map<String, Object>> all = mine(r).orders;
        for (Map<String, Object> o : all) {
            if (num(o.get("orderStatus")) == 1
                    && LocalDateTime.parse((String) o.get("createDate"), TIME).plusMinutes(PAY_MINUTES).isBefore(LocalDateTime.now())) {
                o.put("orderStatus", 2);
            }
        }
        return all;
    }

    private Map<String, Object> order(ApiRequest r) {
        return find(orders(r), "orderId", r.str("orderId"));
    }

    private static Map<String, Object> seedOf(Content content, String orderId) {
        for (Object o : content.list("user", "orders")) if (orderId.equals(Content.asMap(o).get("orderId"))) return Content.asMap(o);
        return null;
    }

    private static void putAddress(Map<String, Object> order, Map<String, Object> a) {
        for (String k : new String[]{"receiverName", "receiverPhone", "province", "city", "area", "detailAddress"}) order.put(k, a.get(k));
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String key, String value) {
        for (Map<String, Object> x : list) if (String.valueOf(x.get(key)).equals(value)) return x;
        throw new ApiError(ApiError.FAIL, "记录不存在");
    }

    static long num(Object o) {
        return o == null ? 0 : o instanceof Number ? ((Number) o).longValue() : Long.parseLong(o.toString());
    }
}
