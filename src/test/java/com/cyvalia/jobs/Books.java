package com.cyvalia.jobs;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.cyvalia.api.RetrofitManager;
import com.cyvalia.api.entity.book.MyBook;
import com.cyvalia.api.http.RxAdapter;
import com.cyvalia.book.activity.*;
import com.cyvalia.book.activity.od.OxfordDiscoverBookActivity;
import com.cyvalia.book.activity.rf.ReadingFutureBookActivity;
import com.cyvalia.common.kt.APIktKt;
import com.cyvalia.common.util.book.GetBookCommon;
import com.cyvalia.host.Host;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.observers.TestObserver;

/**
 * What the book tests share: a book of the library as the app gets it (getBookInfoById), and opening it as the
 * book rack does (GetBookCommon.getBookDetail, then IntoCompleteActivity). Until the ARouter route tables are in
 * the build, the screen the route names is started by intent with the extra the route carries.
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

    /** Taps the list row holding the nth visible view of that id, as a finger on the row does. */
    static void tapRow(Host host, String id, int n) {
        android.view.View v = host.view(id, n);
        while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) v = (android.view.View) v.getParent();
        v.performClick();
        host.settle();
        host.waitMs(800);
    }

    static String text(Host host, String id, int n) {
        return ((android.widget.TextView) host.view(id, n)).getText().toString();
    }

    /** The screen a route names was asked for: it is on top, or (route tables not in yet) ARouter says it has no route for it. */
    static void assertAsked(Host host, String path, Class<? extends Activity> screen) {
        if (routes()) {
            Lessons.assertTop(host, screen);
        } else {
            String toast = String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            org.junit.Assert.assertTrue(toast + "\n" + host.dump(), toast.contains("[" + path + "]"));
        }
    }

    /** The ids of the books on the user's rack, as the rack's "my books" list asks for them. */
    static java.util.List<Long> rack(Host host) throws Exception {
        JSONObject data = new JSONObject().put("type", 0);
        TestObserver<java.util.List<MyBook>> answer = RetrofitManager.getInstance().getCommonService()
                .postGetBookInfo(APIktKt.GetRequestBody(host.app, data))
                .compose(RxAdapter.exceptionTransformer()).test();
        answer.await(10, TimeUnit.SECONDS);
        java.util.List<Long> ids = new java.util.ArrayList<>();
        for (MyBook b : answer.values().get(0)) ids.add(b.getBookId());
        return ids;
    }

    static String toast() {
        return String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    static boolean routes() {
        try {
            Class.forName("com.alibaba.android.arouter.routes.ARouter$$Group$$book");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Logs in, then opens the book as the rack's "my books" list does; returns the top screen. */
    static Activity open(Host host, long bookId) throws Exception {
        com.alibaba.android.arouter.launcher.ARouter.openDebug(); // ARouter then names a route it has not
        Lessons.login(host);
        MyBook book = book(host, bookId);
        GetBookCommon common = new GetBookCommon();
        Object[] got = new Object[1];
        boolean[] done = new boolean[1];
        common.getBookDetail(book, host.app, new GetBookCommon.OnGetBookInfoCallBack() {
            @Override public void getCompeletSuccess(Object b) {
                got[0] = b;
                if (routes()) common.IntoCompleteActivity(host.app, book, b);
            }
            @Override public void getCompelete() { done[0] = true; }
        });
        for (int i = 0; i < 200 && !done[0]; i++) host.waitMs(50);
        if (!routes()) byIntent(host, book, got[0]);
        host.settle();
        host.waitMs(800);
        return host.top();
    }

    /** The screen and extra of each apiUrl, as GetBookCommon's routes carry them. */
    @SuppressWarnings("unchecked")
    private static void byIntent(Host host, MyBook book, Object data) {
        int t = book.getApiUrl();
        if (book.getMarketingFlag() == 1) book.setSellType(1);
        Class<?> c;
        String key;
        Serializable value = book;
        switch (t) {
            case 0: c = ((com.cyvalia.api.entity.book.NewBookFun) data).getHaveUnit() == -1 ? BookFunModuleActivity.class : BookFunNewActivity.class;
                key = "BookFunOrNewData"; value = (Serializable) data; break;
            case 5: case 8: c = com.cyvalia.lesson.activity.opw.OpwActivity.class; key = "BookFunOrNewData"; value = (Serializable) data; break;
            case 1: c = BookFunOnLineActivity.class; key = "BookFunOrNewOnLineData"; value = (Serializable) data; break;
            case 2: c = PhonicsMonsterActivity.class; key = "BookFunOrNewOnLineData"; value = (Serializable) data; break;
            case 7: c = DisneyActivity.class; key = "BookFunOrNewOnLineData"; value = (Serializable) data; break;
            case 26: c = OxfordDiscoverBookActivity.class; key = "bookData"; break;
            case 30: case 31: case 32: case 35: c = ReadingFutureBookActivity.class; key = "bookData"; break;
            case 22: c = OneStoryADayActivity.class; key = "bookData"; break;
            case 4: c = com.cyvalia.lesson.activity.spark.SparkEnterActivity.class; key = "SparkBookData"; break;
            case 6: c = PicBookActivity.class; key = "PictBookData"; break;
            case 9: c = BookFunLevelActivity.class; key = "LevelBookData"; break;
            case 17: case 20: case 21: c = MultiCoverBookActivity.class; key = "MultiCoverBookData"; break;
            case 23: c = MultiCoverBook2Activity.class; key = "MultiCoverBookData"; break;
            case 18: c = OneThousandWordsActivity.class; key = "BookFunOrNewData"; break;
            case 19: c = com.cyvalia.lesson.activity.opw.Opw2Activity.class; key = "BookFunOrNewData"; break;
            default: {
                // 3, 10, 11: the page's data is made from the book, as getBookDetail makes it
                com.cyvalia.api.entity.book.NewBookFunOnLine on = new com.cyvalia.api.entity.book.NewBookFunOnLine();
                on.setSellType(book.getSellType());
                on.setBook(book);
                on.setToken(com.cyvalia.common.util.Des3Util.encode(com.cyvalia.common.util.sp.SharedPrefStuUtils.getInstance(host.app).getString("studentToken_v2")));
                c = t == 3 ? GreenmanBookActivity.class : NewThinkingActivity.class;
                key = "BookFunOrNewOnLineData";
                value = on;
            }
        }
        assertNotNull("no data for book " + book.getBookId(), value);
        Lessons.open(host, new Intent(host.app, (Class<? extends Activity>) c).putExtra(key, value));
    }
}
