package com.cyvalia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.cyvalia.api.dto.RespDTOKt;
import com.cyvalia.api.entity.login.UserInfo;
import com.cyvalia.api.http.ResponseThrowable;
import com.cyvalia.api.http.RxAdapter;
import com.cyvalia.common.kt.APIktKt;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.util.Des3Util;
import com.cyvalia.server.StandInServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.TestObserver;

/**
 * Login through RetrofitManager's CommonService against the server stand-in (stubs/server) on 127.0.0.1,
 * with the request built as LoginActivity builds it (phone and password Des3Util-encoded in the envelope).
 * Account 13800000001 / abc123 comes from stubs/server/data/accounts.json.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRequestTest {

    @BeforeClass
    public static void startServer() throws IOException {
        // The base-URL setting is read once, when lelConsts is first used: a port already set in it
        // (by the device runner or an earlier test in this JVM) is kept, else any free port is taken.
        String base = System.getProperty(lelConsts.BASE_URL_PROPERTY);
        int port = StandInServer.start(base == null ? 0 : URI.create(base).getPort());
        System.setProperty(lelConsts.BASE_URL_PROPERTY, "http://127.0.0.1:" + port + "/");
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    private static Observable<RespDTOKt<UserInfo>> login(String phone, String pwd) throws JSONException {
        JSONObject entity = new JSONObject();
        entity.put("accountType", "phone");
        entity.put("appType", "1");
        entity.put("phoneNumber", Des3Util.encode(phone));
        entity.put("pwd", Des3Util.encode(pwd));
        return RetrofitManager.getInstance().getCommonService()
                .login(APIktKt.GetRequestBody(RuntimeEnvironment.getApplication(), entity));
    }

    @Test
    public void loginAnswersTheUsersInfo() throws Exception {
        TestObserver<UserInfo> answer = login("13800000001", "abc123").compose(RxAdapter.exceptionTransformer()).test();
        // The RxJava 3 call adapter sends the request on OkHttp's own thread.
        answer.await(10, TimeUnit.SECONDS);
        answer.assertComplete();
        UserInfo user = answer.values().get(0);
        assertNotNull(user.getToken());
        assertFalse(user.getToken().isEmpty());
        assertEquals(1, user.getLoginStatus());
        assertNotNull(user.getApiBsStudentOut());
        assertEquals("小凡", user.getApiBsStudentOut().getNickName());
        assertEquals(user.getUserid(), user.getApiBsStudentOut().getStudentGuid());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        TestObserver<UserInfo> answer = login("13800000001", "abc999").compose(RxAdapter.exceptionTransformer()).test();
        answer.await(10, TimeUnit.SECONDS);
        answer.assertNoValues();
        answer.assertError(e -> e instanceof ResponseThrowable
                && ((ResponseThrowable) e).code == -1
                && "账号或密码错误".equals(((ResponseThrowable) e).message));
    }
}
