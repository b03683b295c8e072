/*
 * Fills the caller's map with the 22 activity routes of the "len" group. Each mixed-case path
 * under /len/ maps to a RouteMeta holding the destination class, the lower-cased path and the
 * group name. Every entry shares type ACTIVITY, a null parameter-type map, priority -1 and extra
 * Integer.MIN_VALUE. The class holds no state; its only effect is the puts into the map passed to
 * loadInto, each replacing any entry already under the same key.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.cyvalia.lenapp.activity.BindAccountLenActivity;
import com.cyvalia.lenapp.activity.BookDetailLenActivity;
import com.cyvalia.lenapp.activity.BookInfoLenActivity;
import com.cyvalia.lenapp.activity.CouponChoiceLenActivity;
import com.cyvalia.lenapp.activity.CouponLenActivity;
import com.cyvalia.lenapp.activity.LelAddBookLenActivity;
import com.cyvalia.lenapp.activity.LepMainListeningBookLenActivity;
import com.cyvalia.lenapp.activity.LepMainListeningLenActivity;
import com.cyvalia.lenapp.activity.LepMainVocabLenActivity;
import com.cyvalia.lenapp.activity.LoginLenActivity;
import com.cyvalia.lenapp.activity.MainLenActivity;
import com.cyvalia.lenapp.activity.ModifierHeadLenActivity;
import com.cyvalia.lenapp.activity.MyOrderListsLenActivity;
import com.cyvalia.lenapp.activity.OrderDetailLenActivity;
import com.cyvalia.lenapp.activity.PayDetailLenActivity;
import com.cyvalia.lenapp.activity.PaySuccessfulLenActivity;
import com.cyvalia.lenapp.activity.RegisterLenActivity;
import com.cyvalia.lenapp.activity.SetPasswordLenActivity;
import com.cyvalia.lenapp.activity.SysMsgLen;
import com.cyvalia.lenapp.activity.TwoForOneLenActivity;
import com.cyvalia.lenapp.activity.UserHelpLanActivity;
import com.cyvalia.lenapp.activity.VerificationCodeLenActivity;

import java.util.Map;

public class ARouter$$Group$$len implements IRouteGroup {
    /**
     * Adds nothing beyond these puts and reads nothing from the atlas, so it does not check
     * whether keys from other groups are present.
     */
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        // The key and the stored path differ only in case: "/len/BindAccountLenActivity" is stored
        // as "/len/bindaccountlenactivity". Lookups must use the key spelling because keys match
        // by String.equals.
        atlas.put("/len/BindAccountLenActivity", RouteMeta.build(RouteType.ACTIVITY, BindAccountLenActivity.class, "/len/bindaccountlenactivity", "len", null, -1, Integer.MIN_VALUE));
        atlas.put("/len/BookDetailLenActivity", RouteMeta.build(RouteType.ACTIVITY, BookDetailLenActivity.class, "/len/bookdetaillenactivity", "len", null, -1, Integer.MIN_VALUE));
        // The key reads BookInfoActivity but the destination is BookInfoLenActivity, so the route
        // name and the class name differ here. The /len/ prefix keeps it distinct from
        // "/book/BookInfoActivity", so both can sit in one atlas and resolve to different classes.
        atlas.put("/len/BookInfoActivity", RouteMeta.build(RouteType.ACTIVITY, BookInfoLenActivity.class, "/len/bookinfoactivity", "len", null, -1, Integer.MIN_VALUE));
        atlas.put("/len/CouponChoiceLenActivity", RouteMeta.build(RouteType.ACTIVITY, CouponChoiceLenActivity.class, "/len/couponchoicelenactivity", "len", null, -1, Integer.MIN_VALUE));
        atlas.put("/len/CouponLenActivity", RouteMeta.build(RouteType.ACTIVITY, CouponLenActivity.class, "/len/couponlenactivity", "len", null, -1, Integer.MIN_VALUE));
        atlas.put("/len/LelAddBookLenActivity", RouteMeta.build(RouteType.ACTIVITY, LelAddBookLenActivity.class, "/len/leladdbooklenactivity", "len", null, -1, Integer.MIN_VALUE));
        atlas.put("/len/LepMainListeningBookLenActivity", RouteMeta.build(RouteType.ACTIVITY, LepMainListeningBookLenActivity.class, "/len/lepmainlisteningbooklenactivity", "len", null, -1, Integer.MIN_VALUE));
        atlas.put("/len/LepMainListeningLenActivity", RouteMeta.build(RouteType.ACTIVITY, LepMainListeningLenActivity.class, "/len/lepmainlisteninglenactivity", "len", null, -1, Integer.MIN_VALUE));
        atlas.put("/len/LepMainVocabLenActivity", RouteMeta.build(RouteType.ACTIVITY, LepMainVocabLenActivity.class, "/len/lepmainvocablenactivity", "len", null, -1, Integer.MIN_VALUE));
        atlas.put("/len/LoginLenActivity", RouteMeta.build(RouteType.ACTIVITY, LoginLenActivity.class, "/len/loginlenactivity", "len", null, -1, Integer.MIN_VALUE));
        atlas.put("/len/MainLenActivity", RouteMeta.build(RouteType.ACTIVITY, MainLenActivity.class, "/len/mainlenactivity", "len", null, -1, Integer.MIN_VALUE));
        atlas.put("/len/ModifierHeadLenActivity", RouteMeta.build(RouteType.ACTIVITY, ModifierHeadLenActivity.class, "/len/modifierheadlenactivity", "len", null, -1, Integer.MIN_VALUE));
        atlas.put("/len/MyOrderListsLenActivity", RouteMeta.build(RouteType.ACTIVITY, MyOrderListsLenActivity.class, "/len/myorderlistslenactivity", "len", null, -1, Integer.MIN_VALUE));
        atlas.put("/len/OrderDetailLenActivity", RouteMeta.build(RouteType.ACTIVITY, OrderDetailLenActivity.class, "/len/orderdetaillenactivity", "len", null, -1, Integer.MIN_VALUE));
        atlas.put("/len/PayDetailLenActivity", RouteMeta.build(RouteType.ACTIVITY, PayDetailLenActivity.class, "/len/paydetaillenactivity", "len", null, -1, Integer.MIN_VALUE));
        atlas.put("/len/PaySuccessfulLenActivity", RouteMeta.build(RouteType.ACTIVITY, PaySuccessfulLenActivity.class, "/len/paysuccessfullenactivity", "len", null, -1, Integer.MIN_VALUE));
        atlas.put("/len/RegisterLenActivity", RouteMeta.build(RouteType.ACTIVITY, RegisterLenActivity.class, "/len/registerlenactivity", "len", null, -1, Integer.MIN_VALUE));
        atlas.put("/len/SetPasswordLenActivity", RouteMeta.build(RouteType.ACTIVITY, SetPasswordLenActivity.class, "/len/setpasswordlenactivity", "len", null, -1, Integer.MIN_VALUE));
        // SysMsgLen lacks the Activity suffix yet is registered as ACTIVITY; the route type comes
        // from this argument, not from the class name.
        atlas.put("/len/SysMsgLen", RouteMeta.build(RouteType.ACTIVITY, SysMsgLen.class, "/len/sysmsglen", "len", null, -1, Integer.MIN_VALUE));
        atlas.put("/len/TwoForOneLenActivity", RouteMeta.build(RouteType.ACTIVITY, TwoForOneLenActivity.class, "/len/twoforonelenactivity", "len", null, -1, Integer.MIN_VALUE));
        // The key and the class both spell UserHelpLanActivity, and callers must use that exact
        // spelling, since keys match character by character.
        atlas.put("/len/UserHelpLanActivity", RouteMeta.build(RouteType.ACTIVITY, UserHelpLanActivity.class, "/len/userhelplanactivity", "len", null, -1, Integer.MIN_VALUE));
        // This is the last entry in the group. A new route belongs in this method under a key not
        // used above, because Map.put on an existing key drops the earlier class.
        atlas.put("/len/VerificationCodeLenActivity", RouteMeta.build(RouteType.ACTIVITY, VerificationCodeLenActivity.class, "/len/verificationcodelenactivity", "len", null, -1, Integer.MIN_VALUE));
    }
}
