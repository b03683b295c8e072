package com.cyvalia.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.cyvalia.api.RetrofitManager;
import com.cyvalia.api.entity.login.UserInfo;
import com.cyvalia.api.http.RxAdapter;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.common.kt.APIktKt;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.util.Des3Util;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.sp.SharedPrefStuUtils;
import com.cyvalia.host.Host;
import com.cyvalia.host.Server;
import com.cyvalia.server.StandInServer;

import org.json.JSONObject;

import java.net.Socket;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.observers.TestObserver;

/**
 * What the lesson tests share: the server stand-in, a login as LoginActivity does it, a module's template data
 * fetched as the book screens fetch it (lelConsts.GET_QUERYDATA), and opening a lesson screen with the extras
 * OnLineIntoActivity's route carries.
 */
final class Lessons {
    static final String PHONE = "13800000001";

    private Lessons() {
    }

    /** The stand-in on the port the app's base URL already names (a stopped one is started again). */
    static void server() throws Exception {
        Server.start();
        int port = Server.port();
        try (Socket s = new Socket("127.0.0.1", port)) {
            s.isConnected();
        } catch (java.io.IOException notListening) {
            StandInServer.start(port);
        }
    }

    /** Logs in through CommonService.login and keeps the user as LoginActivity does. */
    static UserInfo login(Host host) throws Exception {
        return login(host, PHONE);
    }

    static UserInfo login(Host host, String phone) throws Exception {
        server();
        JSONObject entity = new JSONObject();
        entity.put("accountType", "phone");
        entity.put("appType", "1");
        entity.put("phoneNumber", Des3Util.encode(phone));
        entity.put("pwd", Des3Util.encode("abc123"));
        TestObserver<UserInfo> answer = RetrofitManager.getInstance().getCommonService()
                .login(APIktKt.GetRequestBody(host.app, entity))
                .compose(RxAdapter.exceptionTransformer()).test();
        answer.await(10, TimeUnit.SECONDS);
        answer.assertComplete();
        UserInfo user = answer.values().get(0);
        SharedPrefStuUtils.getInstance(host.app).putString("studentToken_v2", user.getToken());
        APIktKt.saveUserInfo(host.app, user);
        return user;
    }

    /**
     * Lets time pass until the state holds, for at most 20 s of the wall clock: what the server's thread brings (a
     * record it keeps, a panel its answer shows) comes in real time, however fast the looper's clock runs.
     */
    static void until(Host host, java.util.function.BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) host.waitMs(100);
    }

    /**
     * Waits (until) for the set's record at the server, each question right (or each wrong), and for the grade panel
     * that the server's answer shows, its cells so marked (an earlier pass's panel stays open beneath it).
     */
    static void untilMarked(Host host, String code, int cells, boolean right) {
        java.util.List<java.util.Map<String, Object>> all = com.cyvalia.server.LessonHandler.record(PHONE).answers;
        Object shown = host.app.getDrawable(right ? com.cyvalia.common.R.drawable.circle_hasread : com.cyvalia.common.R.drawable.circle_wrongread).getConstantState();
        until(host, () -> {
            java.util.Map<String, Object> last = all.isEmpty() ? null : all.get(all.size() - 1);
            java.util.List<android.view.View> marks = host.find("tvGradeNum");
            if (last == null || !code.equals(last.get("moduleCode")) || ((Number) last.get("accuracy")).intValue() != (right ? 100 : 0)
                    || marks.size() != cells) return false;
            for (android.view.View m : marks) if (m.getBackground() == null || m.getBackground().getConstantState() != shown) return false;
            return true;
        });
    }

    /** A module's template data, asked for by module code as BookFunOnLineAdapter.getQueryData asks. */
    static QueryTemplateOut templateOut(Host host, String moduleCode) throws Exception {
        final QueryTemplateOut[] got = new QueryTemplateOut[1];
        final String[] error = new String[1];
        com.alibaba.fastjson.JSONObject param = StringTUtils.OuterParametersToken(host.app);
        com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();
        data.put("moduleCode", moduleCode);
        param.put("data", data);
        lelCommonRequest.getInstance().upLoadData(param.toString(), lelConsts.GET_QUERYDATA, "templateOut",
                new lelCommonRequestCallback<QueryTemplateOut>() {
                    @Override public void onSuccess(QueryTemplateOut out) { got[0] = out; }
                    @Override public void onError(String msg) { error[0] = msg; }
                    @Override public void onFailures(Exception e) { error[0] = e.toString(); }
                    @Override public void onRequsetResultUI() { }
                });
        for (int i = 0; i < 100 && got[0] == null && error[0] == null; i++) host.waitMs(50);
        assertNotNull("module " + moduleCode + ": " + error[0], got[0]);
        return got[0];
    }

    /** Starts the screen class with the route's extras, as ARouter's navigation() does, and returns the top. */
    static Activity open(Host host, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        host.app.startActivity(intent);
        host.settle();
        host.waitMs(500);
        return host.top();
    }

    static Intent route(Host host, Class<? extends Activity> screen, QueryTemplateOut out) {
        return new Intent(host.app, screen).putExtra("moduleCode", out);
    }

    static void assertTop(Host host, Class<? extends Activity> screen) {
        Activity top = host.top();
        assertTrue("top is " + (top == null ? "-" : top.getClass().getName()), screen.isInstance(top));
    }
}
