/*
 * Registers the 21 activity routes of the "main" group into the map passed to loadInto. Each
 * mixed-case key under /main/ is bound to a RouteMeta carrying the destination class, the
 * lower-cased path and group "main". Several destinations come in pairs, a plain class and a Len
 * variant, and each is registered under its own key. Every entry shares a null parameter-type map,
 * priority -1 and extra Integer.MIN_VALUE. The method keeps no state and has no effect besides
 * these puts, which replace any entry already stored under a repeated key.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.cyvalia.xiaofan.activity.JurisdictionActivity;
import com.cyvalia.xiaofan.activity.MainActivity;
import com.cyvalia.xiaofan.activity.SweepAddActivity;
import com.cyvalia.xiaofan.activity.SweepAddLenActivity;
import com.cyvalia.xiaofan.activity.login.BindAccountActivity;
import com.cyvalia.xiaofan.activity.login.LoginActivity;
import com.cyvalia.xiaofan.activity.login.PermissionExplainActivity;
import com.cyvalia.xiaofan.activity.login.PermissionExplainLenActivity;
import com.cyvalia.xiaofan.activity.login.PolicyAgreementActivity;
import com.cyvalia.xiaofan.activity.login.PolicyAgreementLenActivity;
import com.cyvalia.xiaofan.activity.login.RegisterActivity;
import com.cyvalia.xiaofan.activity.login.SetPasswordActivity;
import com.cyvalia.xiaofan.activity.login.SplashActivity;
import com.cyvalia.xiaofan.activity.login.SplashLenActivity;
import com.cyvalia.xiaofan.activity.login.VerificationCodeActivity;
import com.cyvalia.xiaofan.activity.photo.PhotoAutoActivity;
import com.cyvalia.xiaofan.activity.photo.PhotoLandActivity;
import com.cyvalia.xiaofan.activity.photo.PhotoPortActivity;
import com.cyvalia.xiaofan.activity.search.SearchLibraryActivity;
import com.cyvalia.xiaofan.activity.vip.VIPProgramActivity;
import com.cyvalia.xiaofan.activity.vip.VIPSeriesIntroductionActivity;

import java.util.Map;

public class ARouter$$Group$$main implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        // The stored path is the key lower-cased, "/main/BindAccountActivity" becoming
        // "/main/bindaccountactivity". Lookups must use the key's casing, since keys match by
        // String.equals.
        atlas.put("/main/BindAccountActivity", RouteMeta.build(RouteType.ACTIVITY, BindAccountActivity.class, "/main/bindaccountactivity", "main", null, -1, Integer.MIN_VALUE));
        atlas.put("/main/JurisdictionActivity", RouteMeta.build(RouteType.ACTIVITY, JurisdictionActivity.class, "/main/jurisdictionactivity", "main", null, -1, Integer.MIN_VALUE));
        atlas.put("/main/LoginActivity", RouteMeta.build(RouteType.ACTIVITY, LoginActivity.class, "/main/loginactivity", "main", null, -1, Integer.MIN_VALUE));
        atlas.put("/main/MainActivity", RouteMeta.build(RouteType.ACTIVITY, MainActivity.class, "/main/mainactivity", "main", null, -1, Integer.MIN_VALUE));
        // PermissionExplainActivity and PermissionExplainLenActivity are distinct keys that map to
        // distinct classes, so both routes coexist. The same holds for the PolicyAgreement, Splash
        // and SweepAdd pairs below.
        atlas.put("/main/PermissionExplainActivity", RouteMeta.build(RouteType.ACTIVITY, PermissionExplainActivity.class, "/main/permissionexplainactivity", "main", null, -1, Integer.MIN_VALUE));
        atlas.put("/main/PermissionExplainLenActivity", RouteMeta.build(RouteType.ACTIVITY, PermissionExplainLenActivity.class, "/main/permissionexplainlenactivity", "main", null, -1, Integer.MIN_VALUE));
        // The three photo routes come from another package but still pass group "main"; the group
        // is set by this argument, not by the destination's package.
        atlas.put("/main/PhotoAutoActivity", RouteMeta.build(RouteType.ACTIVITY, PhotoAutoActivity.class, "/main/photoautoactivity", "main", null, -1, Integer.MIN_VALUE));
        atlas.put("/main/PhotoLandActivity", RouteMeta.build(RouteType.ACTIVITY, PhotoLandActivity.class, "/main/photolandactivity", "main", null, -1, Integer.MIN_VALUE));
        atlas.put("/main/PhotoPortActivity", RouteMeta.build(RouteType.ACTIVITY, PhotoPortActivity.class, "/main/photoportactivity", "main", null, -1, Integer.MIN_VALUE));
        atlas.put("/main/PolicyAgreementActivity", RouteMeta.build(RouteType.ACTIVITY, PolicyAgreementActivity.class, "/main/policyagreementactivity", "main", null, -1, Integer.MIN_VALUE));
        atlas.put("/main/PolicyAgreementLenActivity", RouteMeta.build(RouteType.ACTIVITY, PolicyAgreementLenActivity.class, "/main/policyagreementlenactivity", "main", null, -1, Integer.MIN_VALUE));
        atlas.put("/main/RegisterActivity", RouteMeta.build(RouteType.ACTIVITY, RegisterActivity.class, "/main/registeractivity", "main", null, -1, Integer.MIN_VALUE));
        atlas.put("/main/SearchLibraryActivity", RouteMeta.build(RouteType.ACTIVITY, SearchLibraryActivity.class, "/main/searchlibraryactivity", "main", null, -1, Integer.MIN_VALUE));
        atlas.put("/main/SetPasswordActivity", RouteMeta.build(RouteType.ACTIVITY, SetPasswordActivity.class, "/main/setpasswordactivity", "main", null, -1, Integer.MIN_VALUE));
        atlas.put("/main/SplashActivity", RouteMeta.build(RouteType.ACTIVITY, SplashActivity.class, "/main/splashactivity", "main", null, -1, Integer.MIN_VALUE));
        atlas.put("/main/SplashLenActivity", RouteMeta.build(RouteType.ACTIVITY, SplashLenActivity.class, "/main/splashlenactivity", "main", null, -1, Integer.MIN_VALUE));
        atlas.put("/main/SweepAddActivity", RouteMeta.build(RouteType.ACTIVITY, SweepAddActivity.class, "/main/sweepaddactivity", "main", null, -1, Integer.MIN_VALUE));
        atlas.put("/main/SweepAddLenActivity", RouteMeta.build(RouteType.ACTIVITY, SweepAddLenActivity.class, "/main/sweepaddlenactivity", "main", null, -1, Integer.MIN_VALUE));
        // Lower-casing turns the upper-case run VIP into vip, so this key is stored as
        // "/main/vipprogramactivity".
        atlas.put("/main/VIPProgramActivity", RouteMeta.build(RouteType.ACTIVITY, VIPProgramActivity.class, "/main/vipprogramactivity", "main", null, -1, Integer.MIN_VALUE));
        atlas.put("/main/VIPSeriesIntroductionActivity", RouteMeta.build(RouteType.ACTIVITY, VIPSeriesIntroductionActivity.class, "/main/vipseriesintroductionactivity", "main", null, -1, Integer.MIN_VALUE));
        // Keys are in ascending String order, where upper case sorts before lower case: 'I' (73)
        // precedes 'e' (101), so the VIP keys come before VerificationCodeActivity. Insertion
        // order has no effect on lookup by key.
        atlas.put("/main/VerificationCodeActivity", RouteMeta.build(RouteType.ACTIVITY, VerificationCodeActivity.class, "/main/verificationcodeactivity", "main", null, -1, Integer.MIN_VALUE));
    }
}
