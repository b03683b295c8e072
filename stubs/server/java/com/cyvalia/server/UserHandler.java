package com.cyvalia.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * User area: the user's info as the app stores it after login (UserInfo with the StudentInfo
 * apiBsStudentOut), profile changes (nick name, sex, head portrait) and the head portraits to pick from.
 */
final class UserHandler implements Area {
    @Override
    public void register(Map<String, Endpoint> routes) {
        routes.put("api/user/StudentCompleteInfo", this::completeInfo);
        routes.put("api/user/getMyHeadPortait", this::headPortraits);
        routes.put("api/user/updateMyHeadPortait", this::updateHeadPortrait);
    }

    /** UserInfo: token, userid, loginStatus, apiBsStudentOut / bsStudent (StudentInfo), ... */
    static Map<String, Object> userInfo(ApiRequest r, State.Account a) {
        Map<String, Object> student = student(r, a);
        return Json.obj(
                "token", a.token,
                "userid", a.guid,
                "loginStatus", 1,
                "apiBsStudentOut", student,
                "bsStudent", student,
                "level", a.level,
                "levelId", a.levelId,
                "ExistsPassword", a.password == null ? 0 : 1,
                "placementTest", 0,
                "pushStatus", a.pushStatus,
                "isExistedPhone", true,
                "area", "CN",
                "studentCorporationon", corporation(r, a.phone));
    }

    /** The school (CorporationInfo) the account's student belongs to, if any: its class and school notices. */
    private static Object corporation(ApiRequest r, String phone) {
        for (Object o : r.content.list("user", "corporations")) {
            Map<String, Object> c = Content.asMap(o);
            if (phone.equals(c.get("phone"))) return Json.obj("corporationGuid", c.get("corporationGuid"), "corporationName", c.get("corporationName"));
        }
        return null;
    }

    static Map<String, Object> student(ApiRequest r, State.Account a) {
        return Json.obj(
                "studentGuid", a.guid,
                "nickName", a.nickName,
                "headPortrait", r.url(a.headPortrait),
                "sex", a.sex,
                "contactPhone", a.phone,
                "isMember", a.isVip() ? 1 : 0,
                "memType", a.memType,
                "pushStatus", a.pushStatus,
                "level", a.level,
                "levelId", a.levelId);
    }

    /** data: nickName, sex. */
    private Object completeInfo(ApiRequest r) {
        State.Account a = r.account();
        String nickName = r.str("nickName");
        if (nickName != null) {
            if (nickName.trim().isEmpty()) throw new ApiError(ApiError.FAIL, "昵称不能为空");
            a.nickName = nickName.trim();
        }
        Long sex = r.lng("sex");
        if (sex != null) a.sex = sex.intValue();
        return userInfo(r, a);
    }

    /** HeadPoraitRes: headPoraitList of {imageUrl}. */
    private Object headPortraits(ApiRequest r) {
        r.account();
        List<Object> list = new ArrayList<>();
        for (Object o : r.content.list("user", "headPortraits")) list.add(Json.obj("imageUrl", r.url((String) o)));
        return Json.obj("headPoraitList", list);
    }

    /** data: imageUrl, one of the offered head portraits. */
    private Object updateHeadPortrait(ApiRequest r) {
        State.Account a = r.account();
        String imageUrl = r.str("imageUrl");
        for (Object o : r.content.list("user", "headPortraits")) {
            if (r.url((String) o).equals(imageUrl)) {
                a.headPortrait = (String) o;
                return userInfo(r, a);
            }
        }
        throw new ApiError(ApiError.FAIL, "头像不存在");
    }
}
