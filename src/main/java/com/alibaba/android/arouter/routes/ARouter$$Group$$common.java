/*
 * Adds the four "common" routes, three activities and one fragment, to the caller's map, all with
 * no parameter-type map, priority -1 and extra Integer.MIN_VALUE.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.cyvalia.common.activity.ShareActivity;
import com.cyvalia.common.web.WebActivity;
import com.cyvalia.common.web.WebFragment;
import com.cyvalia.common.web.WebLenActivity;

import java.util.Map;

public class ARouter$$Group$$common implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/common/ShareActivity", RouteMeta.build(RouteType.ACTIVITY, ShareActivity.class, "/common/shareactivity", "common", null, -1, Integer.MIN_VALUE));
        atlas.put("/common/WebActivity", RouteMeta.build(RouteType.ACTIVITY, WebActivity.class, "/common/webactivity", "common", null, -1, Integer.MIN_VALUE));
        // This is the only FRAGMENT entry. Its RouteType, not its path, tells the router to treat
        // WebFragment as a fragment rather than an activity.
        atlas.put("/common/WebFragment", RouteMeta.build(RouteType.FRAGMENT, WebFragment.class, "/common/webfragment", "common", null, -1, Integer.MIN_VALUE));
        atlas.put("/common/WebLenActivity", RouteMeta.build(RouteType.ACTIVITY, WebLenActivity.class, "/common/weblenactivity", "common", null, -1, Integer.MIN_VALUE));
    }
}
