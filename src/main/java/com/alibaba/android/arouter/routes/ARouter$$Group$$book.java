/*
 * Registers the "book" group of routes for the ARouter library. A single loadInto call puts 30
 * entries into the map the caller supplies. Each entry maps a path string to a RouteMeta that
 * names an activity class. Every entry has type ACTIVITY, group "book", no parameter-type map,
 * priority -1 and extra Integer.MIN_VALUE, so entries differ only in key, destination class and
 * stored path. The class keeps no state and returns nothing, so its whole effect is the puts into
 * the caller's map.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.cyvalia.book.activity.BookActivity;
import com.cyvalia.book.activity.BookDetailActivity;
import com.cyvalia.book.activity.BookFunLevelActivity;
import com.cyvalia.book.activity.BookFunModuleActivity;
import com.cyvalia.book.activity.BookFunNewActivity;
import com.cyvalia.book.activity.BookFunOnLineActivity;
import com.cyvalia.book.activity.BookInfoActivity;
import com.cyvalia.book.activity.DisneyActivity;
import com.cyvalia.book.activity.GreenmanBookActivity;
import com.cyvalia.book.activity.LelAddBookActivity;
import com.cyvalia.book.activity.MultiCoverBook2Activity;
import com.cyvalia.book.activity.MultiCoverBookActivity;
import com.cyvalia.book.activity.MyUnlockedActivity;
import com.cyvalia.book.activity.NewThinkingActivity;
import com.cyvalia.book.activity.OneStoryADayActivity;
import com.cyvalia.book.activity.OneThousandWordsActivity;
import com.cyvalia.book.activity.PhonicsMonsterActivity;
import com.cyvalia.book.activity.PicBookActivity;
import com.cyvalia.book.activity.PicDetailActivity;
import com.cyvalia.book.activity.QueryUnitDataActivity;
import com.cyvalia.book.activity.ResourceBaseActivity;
import com.cyvalia.book.activity.TwoForOneActivity;
import com.cyvalia.book.activity.od.ExtraPracticeActivity;
import com.cyvalia.book.activity.od.ODFReportActivity;
import com.cyvalia.book.activity.od.OxfordDiscoverBookActivity;
import com.cyvalia.book.activity.od.OxfordDiscoverDayActivity;
import com.cyvalia.book.activity.od.ShareODFActivity;
import com.cyvalia.book.activity.od.WorkPunchActivity;
import com.cyvalia.book.activity.rf.ReadingFutureBookActivity;
import com.cyvalia.book.activity.rf.ReadingFutureDayActivity;

import java.util.Map;

/**
 * Implementing IRouteGroup lets the router fill its route map through loadInto alone. There are no
 * fields, so every instance behaves the same. A second call re-puts each key with a freshly built
 * RouteMeta of the same content.
 */
public class ARouter$$Group$$book implements IRouteGroup {
    /**
     * Entries go in with Map.put, so an entry already stored under the same key is replaced. A
     * null atlas throws NullPointerException at the first put, before anything is added.
     */
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        // The key keeps the mixed-case path, but the third argument, the path stored inside
        // RouteMeta, is the same path in lower case: "/book/BookDetailActivity" is stored as
        // "/book/bookdetailactivity". Lookups in the atlas match keys by String.equals, so they
        // must use the key's exact casing. The null parameter-type map, the priority -1 and the
        // extra Integer.MIN_VALUE are the same in every entry below.
        atlas.put("/book/BookDetailActivity", RouteMeta.build(RouteType.ACTIVITY, BookDetailActivity.class, "/book/bookdetailactivity", "book", null, -1, Integer.MIN_VALUE));
        atlas.put("/book/BookFunLevelActivity", RouteMeta.build(RouteType.ACTIVITY, BookFunLevelActivity.class, "/book/bookfunlevelactivity", "book", null, -1, Integer.MIN_VALUE));
        atlas.put("/book/BookFunModuleActivity", RouteMeta.build(RouteType.ACTIVITY, BookFunModuleActivity.class, "/book/bookfunmoduleactivity", "book", null, -1, Integer.MIN_VALUE));
        atlas.put("/book/BookFunNewActivity", RouteMeta.build(RouteType.ACTIVITY, BookFunNewActivity.class, "/book/bookfunnewactivity", "book", null, -1, Integer.MIN_VALUE));
        atlas.put("/book/BookFunOnLineActivity", RouteMeta.build(RouteType.ACTIVITY, BookFunOnLineActivity.class, "/book/bookfunonlineactivity", "book", null, -1, Integer.MIN_VALUE));
        atlas.put("/book/BookInfoActivity", RouteMeta.build(RouteType.ACTIVITY, BookInfoActivity.class, "/book/bookinfoactivity", "book", null, -1, Integer.MIN_VALUE));
        atlas.put("/book/DisneyActivity", RouteMeta.build(RouteType.ACTIVITY, DisneyActivity.class, "/book/disneyactivity", "book", null, -1, Integer.MIN_VALUE));
        atlas.put("/book/GreenmanBookActivity", RouteMeta.build(RouteType.ACTIVITY, GreenmanBookActivity.class, "/book/greenmanbookactivity", "book", null, -1, Integer.MIN_VALUE));
        atlas.put("/book/LelAddBookActivity", RouteMeta.build(RouteType.ACTIVITY, LelAddBookActivity.class, "/book/leladdbookactivity", "book", null, -1, Integer.MIN_VALUE));
        // "/book/MultiCoverBook2Activity" and "/book/MultiCoverBookActivity" differ by one
        // character, so they are separate keys and each keeps its own class.
        atlas.put("/book/MultiCoverBook2Activity", RouteMeta.build(RouteType.ACTIVITY, MultiCoverBook2Activity.class, "/book/multicoverbook2activity", "book", null, -1, Integer.MIN_VALUE));
        atlas.put("/book/MultiCoverBookActivity", RouteMeta.build(RouteType.ACTIVITY, MultiCoverBookActivity.class, "/book/multicoverbookactivity", "book", null, -1, Integer.MIN_VALUE));
        atlas.put("/book/MyUnlockedActivity", RouteMeta.build(RouteType.ACTIVITY, MyUnlockedActivity.class, "/book/myunlockedactivity", "book", null, -1, Integer.MIN_VALUE));
        atlas.put("/book/NewThinkingActivity", RouteMeta.build(RouteType.ACTIVITY, NewThinkingActivity.class, "/book/newthinkingactivity", "book", null, -1, Integer.MIN_VALUE));
        atlas.put("/book/OneStoryADayActivity", RouteMeta.build(RouteType.ACTIVITY, OneStoryADayActivity.class, "/book/onestoryadayactivity", "book", null, -1, Integer.MIN_VALUE));
        atlas.put("/book/OneThousandWordsActivity", RouteMeta.build(RouteType.ACTIVITY, OneThousandWordsActivity.class, "/book/onethousandwordsactivity", "book", null, -1, Integer.MIN_VALUE));
        atlas.put("/book/PhonicsMonsterActivity", RouteMeta.build(RouteType.ACTIVITY, PhonicsMonsterActivity.class, "/book/phonicsmonsteractivity", "book", null, -1, Integer.MIN_VALUE));
        atlas.put("/book/PicBookActivity", RouteMeta.build(RouteType.ACTIVITY, PicBookActivity.class, "/book/picbookactivity", "book", null, -1, Integer.MIN_VALUE));
        atlas.put("/book/PicDetailActivity", RouteMeta.build(RouteType.ACTIVITY, PicDetailActivity.class, "/book/picdetailactivity", "book", null, -1, Integer.MIN_VALUE));
        atlas.put("/book/QueryUnitDataActivity", RouteMeta.build(RouteType.ACTIVITY, QueryUnitDataActivity.class, "/book/queryunitdataactivity", "book", null, -1, Integer.MIN_VALUE));
        atlas.put("/book/ResourceBaseActivity", RouteMeta.build(RouteType.ACTIVITY, ResourceBaseActivity.class, "/book/resourcebaseactivity", "book", null, -1, Integer.MIN_VALUE));
        atlas.put("/book/TwoForOneActivity", RouteMeta.build(RouteType.ACTIVITY, TwoForOneActivity.class, "/book/twoforoneactivity", "book", null, -1, Integer.MIN_VALUE));
        // This is the only key in the group already in lower case, so here the key and the stored
        // path are the same string. Entries are in ascending String order, where upper case sorts
        // before lower case: 'T' (84) comes before 'b' (98), so this key follows
        // TwoForOneActivity. Order has no effect on lookup by key.
        atlas.put("/book/bookactivity", RouteMeta.build(RouteType.ACTIVITY, BookActivity.class, "/book/bookactivity", "book", null, -1, Integer.MIN_VALUE));
        // Paths under /book/od/ add a third segment but still pass group "book", so they belong to
        // this same group and are loaded with it. The group value comes from this argument, not
        // from the depth of the path.
        atlas.put("/book/od/ExtraPracticeActivity", RouteMeta.build(RouteType.ACTIVITY, ExtraPracticeActivity.class, "/book/od/extrapracticeactivity", "book", null, -1, Integer.MIN_VALUE));
        atlas.put("/book/od/ODFReportActivity", RouteMeta.build(RouteType.ACTIVITY, ODFReportActivity.class, "/book/od/odfreportactivity", "book", null, -1, Integer.MIN_VALUE));
        atlas.put("/book/od/OxfordDiscoverBookActivity", RouteMeta.build(RouteType.ACTIVITY, OxfordDiscoverBookActivity.class, "/book/od/oxforddiscoverbookactivity", "book", null, -1, Integer.MIN_VALUE));
        atlas.put("/book/od/OxfordDiscoverDayActivity", RouteMeta.build(RouteType.ACTIVITY, OxfordDiscoverDayActivity.class, "/book/od/oxforddiscoverdayactivity", "book", null, -1, Integer.MIN_VALUE));
        atlas.put("/book/od/ShareODFActivity", RouteMeta.build(RouteType.ACTIVITY, ShareODFActivity.class, "/book/od/shareodfactivity", "book", null, -1, Integer.MIN_VALUE));
        atlas.put("/book/od/WorkPunchActivity", RouteMeta.build(RouteType.ACTIVITY, WorkPunchActivity.class, "/book/od/workpunchactivity", "book", null, -1, Integer.MIN_VALUE));
        // The last two entries follow the same pattern under /book/rf/. A new route needs one more
        // put with a key not used above, because a repeated key would silently replace the earlier
        // class.
        atlas.put("/book/rf/ReadingFutureBookActivity", RouteMeta.build(RouteType.ACTIVITY, ReadingFutureBookActivity.class, "/book/rf/readingfuturebookactivity", "book", null, -1, Integer.MIN_VALUE));
        atlas.put("/book/rf/ReadingFutureDayActivity", RouteMeta.build(RouteType.ACTIVITY, ReadingFutureDayActivity.class, "/book/rf/readingfuturedayactivity", "book", null, -1, Integer.MIN_VALUE));
    }
}
