package com.cyvalia.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Home area: evaluating type, the user's VIP status, adverts by placement (banner, pop-up,
 * VIP exhibition), the home page series, the app version check and its error reports. Content from data/home.json,
 * data/books.json (series names) and data/version.json.
 */
final class HomeHandler implements Area {
    @Override
    public void register(Map<String, Endpoint> routes) {
        routes.put("api/homePage/getEvaluatingType", r -> r.content.map("home").get("evaluatingType"));
        routes.put("api/tagMaterial/queryVipStatus", this::vipStatus);
        routes.put("api/smart/advertisement/getSmartAdvertisement", this::smartAdvertisement);
        routes.put("api/homePage/getRoyalExhibitionAdvertisement", this::exhibition);
        routes.put("api/homePage/getIndexSeries", this::indexSeries);
        routes.put("api/version/getNewVersion", this::newVersion);  // lelConsts.UPDATA_VERSION
        routes.put("api/homePage/addErrorLog", this::errorLog);
    }

    /** The app's error report (errorCause, errorLocation, evaluatingType): written to the log. */
    private Object errorLog(ApiRequest r) {
        StandInServer.log("error log [" + r.str("evaluatingType") + "] " + r.str("errorLocation") + ": " + r.str("errorCause"));
        return "";
    }

    /** VipInfo, sent Des3-encoded (the app runs it through dataDecode): studentGuid, vipStatus, memType. */
    private Object vipStatus(ApiRequest r) {
        State.Account a = r.account();
        return Des3.encode(Json.write(Json.obj("studentGuid", a.guid, "vipStatus", a.isVip() ? 1 : 0, "memType", a.memType)));
    }

    /** data: type = placement ("5" home banner, "1" pop-up on the main screen). Adverts running today. */
    private Object smartAdvertisement(ApiRequest r) {
        String type = r.str("type");
        List<Object> out = new ArrayList<>();
        for (Object o : r.content.lists("adverts")) {
            Map<String, Object> ad = Content.asMap(o);
            if (String.valueOf(ad.get("placement")).equals(type) && running(ad)) out.add(banner(r, ad));
        }
        return out;
    }

    /** AdvertisementExhibitionListBean: the VIP exhibition adverts running today. */
    private Object exhibition(ApiRequest r) {
        List<Object> out = new ArrayList<>();
        for (Object o : r.content.lists("exhibition")) {
            Map<String, Object> ad = Content.asMap(o);
            if (running(ad)) out.add(banner(r, ad));
        }
        return Json.obj("advertisementExhibitionList", out);
    }

    private static boolean running(Map<String, Object> ad) {
        LocalDate today = LocalDate.now();
        return !today.isBefore(LocalDate.parse((String) ad.get("from"))) && !today.isAfter(LocalDate.parse((String) ad.get("to")));
    }

    /** BannerInfo: the advert's own fields, picture addresses made absolute. */
    private static Map<String, Object> banner(ApiRequest r, Map<String, Object> ad) {
        Map<String, Object> b = new LinkedHashMap<>(ad);
        b.remove("placement");
        b.remove("from");
        b.remove("to");
        b.computeIfPresent("imgUrl", (k, v) -> r.url((String) v));
        b.computeIfPresent("advHttpsUrl", (k, v) -> r.url((String) v));
        return b;
    }

    /** List of HomeSeriesBean: seriesId, seriesName (from books.json), imgUrl. */
    private Object indexSeries(ApiRequest r) {
        List<Object> out = new ArrayList<>();
        for (Object o : r.content.list("home", "indexSeries")) {
            Map<String, Object> s = Content.asMap(o);
            Object id = s.get("seriesId");
            out.add(Json.obj("seriesId", id, "seriesName", BooksHandler.seriesName(r.content, ((Number) id).longValue()),
                    "imgUrl", r.url((String) s.get("imgUrl"))));
        }
        return out;
    }

    /** data: appVersion. VersionInfo when data/version.json has a newer one, else -2 (nothing new). */
    private Object newVersion(ApiRequest r) {
        Map<String, Object> latest = r.content.map("version");
        String current = r.str("appVersion");
        if (current != null && compare((String) latest.get("version"), current) <= 0) {
            throw new ApiError(ApiError.NO_DATA, "已是最新版本");
        }
        Map<String, Object> v = new LinkedHashMap<>(latest);
        v.computeIfPresent("linkUrl", (k, u) -> r.url((String) u));
        return v;
    }

    /** Compares dotted versions numerically: "1.22.10" > "1.22.9". */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            int p = k < x.length ? Integer.parseInt(x[k]) : 0;
            int q = k < y.length ? Integer.parseInt(y[k]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }
}
