package com.cyvalia.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cyvalia.api.RetrofitManager;
import com.cyvalia.api.entity.book.MyBook;
import com.cyvalia.api.entity.book.NewBookFun;
import com.cyvalia.api.entity.book.NewBookFunOnLine;
import com.cyvalia.api.http.RxAdapter;
import com.cyvalia.book.activity.*;
import com.cyvalia.book.activity.od.OxfordDiscoverBookActivity;
import com.cyvalia.book.activity.rf.ReadingFutureBookActivity;
import com.cyvalia.common.kt.APIktKt;
import com.cyvalia.common.util.Des3Util;
import com.cyvalia.common.util.book.GetBookCommon;
import com.cyvalia.common.util.sp.SharedPrefStuUtils;
import com.cyvalia.host.Host;
import com.cyvalia.lesson.activity.opw.Opw2Activity;
import com.cyvalia.lesson.activity.opw.OpwActivity;
import com.cyvalia.lesson.activity.spark.SparkEnterActivity;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.observers.TestObserver;

/**
 * What the book tests share: a book of the library as the app gets it (getBookInfoById), opening it as the book
 * rack does (GetBookCommon.getBookDetail, then IntoCompleteActivity), and the screen a route names. While a route
 * group is not in the build yet, ARouter names the path it has no route for, and the screen is started by intent
 * with the extra the route carries.
 */
final class Books {
    private Books() {
    }

    static MyBook book(Host host, long bookId) throws Exception {
        JSONObject data = new JSONObject().put("bookId", bookId);
        TestObserver<MyBook> answer = RetrofitManager.getInstance().getCommonService()
                .postGetBookById(APIktKt.GetRequestBody(host.app, data))
                .compose(RxAdapter.exceptionTransformer()).test();
        answer.await(10, TimeUnit.SECONDS);
        answer.assertComplete();
        return answer.values().get(0);
    }

    /** The ids of the books on the user's rack, as the rack's "my books" list asks for them. */
    static List<Long> rack(Host host) throws Exception {
        JSONObject data = new JSONObject().put("type", 0);
        TestObserver<List<MyBook>> answer = RetrofitManager.getInstance().getCommonService()
                .postGetBookInfo(APIktKt.GetRequestBody(host.app, data))
                .compose(RxAdapter.exceptionTransformer()).test();
        answer.await(10, TimeUnit.SECONDS);
        List<Long> ids = new ArrayList<>();
        for (MyBook b : answer.values().get(0)) ids.add(b.getBookId());
        return ids;
    }

    /** The names of the user's books the server lists under these filters (key, value, ...), as the rack asks. */
    static List<String> shelf(Host host, Object... filter) throws Exception {
        JSONObject data = new JSONObject().put("type", 0);
        for (int i = 0; i < filter.length; i += 2) data.put((String) filter[i], filter[i + 1]);
        TestObserver<List<MyBook>> answer = RetrofitManager.getInstance().getCommonService()
                .postGetBookInfo(APIktKt.GetRequestBody(host.app, data))
                .compose(RxAdapter.exceptionTransformer()).test();
        answer.await(10, TimeUnit.SECONDS);
        List<String> names = new ArrayList<>();
        for (MyBook b : answer.values().get(0)) { // as the rack names them: a trial book marked
            names.add(b.getBookName() + (b.getMarketingFlag() == 1 ? " " + host.app.getString(com.cyvalia.xiaofan.R.string.marketing_tag) : ""));
        }
        return names;
    }

    /** Answers the parent gate (VerificationDialog) as a parent does: taps the digits of "a x b". */
    static void passGate(Host host) {
        String[] p = text(host, "tv_left", 0).replace("=", "").trim().split(" x ");
        int product = Integer.parseInt(p[0].trim()) * Integer.parseInt(p[1].trim());
        for (char c : String.valueOf(product).toCharArray()) host.tap("tv_text", c - '0');
        host.waitMs(500);
    }

    /** Taps the list row holding the nth visible view of that id, as a finger on the row does. */
    static void tapRow(Host host, String id, int n) {
        View v = host.view(id, n);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        host.reach(v, id + " [" + n + "]'s row");
        v.performClick();
        host.settle();
        host.waitMs(800);
    }

    /**
     * A finger on the nth visible view of that id where the child sees it: the part of it drawn on the screen (not
     * clipped away by its list or pushed off the window) must be there, and the touch goes to whatever lies at its
     * middle (the row, or a button over it).
     */
    static void touchSeen(Host host, String id, int n) {
        View v = host.view(id, n);
        View root = v.getRootView();
        root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        android.graphics.Rect seen = new android.graphics.Rect();
        assertTrue(id + " [" + n + "] is not on the screen: " + seen + "\n" + host.dump(), v.getGlobalVisibleRect(seen) && !seen.isEmpty());
        host.reach(v, id + " [" + n + "]");
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, seen.exactCenterX(), seen.exactCenterY(), 0));
        host.waitMs(100);
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, seen.exactCenterX(), seen.exactCenterY(), 0));
        host.settle();
        host.waitMs(800);
    }

    static String text(Host host, String id, int n) {
        return ((TextView) host.view(id, n)).getText().toString();
    }

    /** The texts of the visible views with that id. */
    static List<String> texts(Host host, String id) {
        List<String> out = new ArrayList<>();
        for (View v : host.find(id)) out.add(((TextView) v).getText().toString());
        return out;
    }

    /**
     * ARouter keeps the Application of its first init in statics, and each test has its own: ARouter is pointed at
     * this test's Application, as one app start would have it.
     */
    static void arouterHere(Host host) throws Exception {
        ARouter.openDebug(); // ARouter then names a route it has not
        java.lang.reflect.Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, host.app);
        java.lang.reflect.Field handler = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mHandler");
        handler.setAccessible(true);
        handler.set(null, new android.os.Handler(android.os.Looper.getMainLooper()));
    }

    static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Whether ARouter knows the route table of the path's group (it is in the build and found on this device). */
    static boolean routed(String path) {
        try {
            java.lang.reflect.Field groups = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredField("groupsIndex");
            groups.setAccessible(true);
            java.lang.reflect.Field routes = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredField("routes");
            routes.setAccessible(true);
            return ((java.util.Map<?, ?>) groups.get(null)).containsKey(path.split("/")[1]) || ((java.util.Map<?, ?>) routes.get(null)).containsKey(path);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The screen a route names was asked for: it is on top, or (its route table not in yet) ARouter says it has no route for it. */
    static void assertAsked(Host host, String path, Class<? extends Activity> screen) {
        if (routed(path)) {
            Lessons.assertTop(host, screen);
        } else {
            assertTrue(toast() + "\n" + host.dump(), toast().contains("[" + path + "]"));
        }
    }

    /** Logs in, then opens the book as the rack's "my books" list does; returns the top screen. */
    static Activity open(Host host, long bookId) throws Exception {
        arouterHere(host);
        Lessons.login(host);
        LessonsITest.allowed(host);
        MyBook book = book(host, bookId);
        GetBookCommon common = new GetBookCommon();
        Object[] got = new Object[1];
        boolean[] done = new boolean[1];
        common.getBookDetail(book, host.app, new GetBookCommon.OnGetBookInfoCallBack() {
            @Override public void getCompeletSuccess(Object b) {
                got[0] = b;
                common.IntoCompleteActivity(host.app, book, b);
            }
            @Override public void getCompelete() { done[0] = true; }
        });
        for (int i = 0; i < 200 && !done[0]; i++) host.waitMs(50);
        host.settle();
        Object[] route = route(host, book, got[0]);
        if (!routed((String) route[0])) {
            Lessons.open(host, new Intent(host.app, (Class<?>) route[1]).putExtra((String) route[2], (Serializable) route[3]));
        }
        host.waitMs(800);
        return host.top();
    }

    /** The path, screen, extra name and extra of the route GetBookCommon takes for the book's apiUrl. */
    private static Object[] route(Host host, MyBook book, Object data) {
        switch (book.getApiUrl()) {
            case 0:
                boolean units = ((NewBookFun) data).getHaveUnit() != -1;
                return new Object[]{units ? "/book/BookFunNewActivity" : "/book/BookFunModuleActivity",
                        units ? BookFunNewActivity.class : BookFunModuleActivity.class, "BookFunOrNewData", data};
            case 5: case 8: return new Object[]{"/lesson/OpwActivity", OpwActivity.class, "BookFunOrNewData", data};
            case 1: return new Object[]{"/book/BookFunOnLineActivity", BookFunOnLineActivity.class, "BookFunOrNewOnLineData", data};
            case 2: return new Object[]{"/book/PhonicsMonsterActivity", PhonicsMonsterActivity.class, "BookFunOrNewOnLineData", data};
            case 7: return new Object[]{"/book/DisneyActivity", DisneyActivity.class, "BookFunOrNewOnLineData", data};
            case 26: return new Object[]{"/book/od/OxfordDiscoverBookActivity", OxfordDiscoverBookActivity.class, "bookData", book};
            case 30: case 31: case 32: case 35:
                return new Object[]{"/book/rf/ReadingFutureBookActivity", ReadingFutureBookActivity.class, "bookData", book};
            case 22: return new Object[]{"/book/OneStoryADayActivity", OneStoryADayActivity.class, "bookData", book};
            case 4: return new Object[]{"/lesson/SparkEnterActivity", SparkEnterActivity.class, "SparkBookData", book};
            case 6: return new Object[]{"/book/PicBookActivity", PicBookActivity.class, "PictBookData", book};
            case 9: return new Object[]{"/book/BookFunLevelActivity", BookFunLevelActivity.class, "LevelBookData", book};
            case 23: return new Object[]{"/book/MultiCoverBook2Activity", MultiCoverBook2Activity.class, "MultiCoverBookData", book};
            case 18: return new Object[]{"/book/OneThousandWordsActivity", OneThousandWordsActivity.class, "BookFunOrNewData", book};
            case 19: return new Object[]{"/lesson/OpwActivity2", Opw2Activity.class, "BookFunOrNewData", book};
            case 3: case 10: case 11: {
                // the page's data made from the book, as getBookDetail makes it
                NewBookFunOnLine on = new NewBookFunOnLine();
                on.setSellType(book.getSellType());
                on.setBook(book);
                on.setToken(Des3Util.encode(SharedPrefStuUtils.getInstance(host.app).getString("studentToken_v2")));
                return book.getApiUrl() == 3 ? new Object[]{"/book/GreenmanBookActivity", GreenmanBookActivity.class, "BookFunOrNewOnLineData", on}
                        : new Object[]{"/book/NewThinkingActivity", NewThinkingActivity.class, "BookFunOrNewOnLineData", on};
            }
            default: return new Object[]{"/book/MultiCoverBookActivity", MultiCoverBookActivity.class, "MultiCoverBookData", book};
        }
    }
}
