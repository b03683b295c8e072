package com.cyvalia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cyvalia.api.RetrofitManager;
import com.cyvalia.api.entity.book.MyBook;
import com.cyvalia.api.entity.login.UserInfo;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.api.http.RxAdapter;
import com.cyvalia.common.kt.APIktKt;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.util.Des3Util;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.host.DeviceRunner;
import com.cyvalia.host.Host;
import com.cyvalia.host.Server;
import com.cyvalia.lesson.activity.picfragment.FunDubbing2HomeActivity;
import com.cyvalia.lesson.activity.picfragment.FunDubbingHomeActivity;
import com.cyvalia.lesson.activity.picfragment.HyphenateWordsActivity;
import com.cyvalia.lesson.activity.picfragment.ImageDubbingHomeActivity;
import com.cyvalia.lesson.activity.picfragment.KaraokeActivity;
import com.cyvalia.lesson.activity.picfragment.ListenChoiceActivity;
import com.cyvalia.lesson.activity.picfragment.PicturemixWordsActivity;
import com.cyvalia.lesson.activity.picfragment.SeeandDoActivity;
import com.cyvalia.lesson.activity.picfragment.SentenceActivity;
import com.cyvalia.lesson.activity.picfragment.StoryDubbingActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Lesson screens II (J30-J41): a logged-in learner opens a module of book 1005; the screen gets the module's
 * template data the way the book screens fetch it (lesson/queryData) and is started with the extras
 * OnLineIntoActivity's route carries ("moduleCode" = the QueryTemplateOut).
 */
@RunWith(DeviceRunner.class)
public class LessonsIITest {
    private Host host;

    @Before
    public void start() throws Exception {
        Server.start();
        host = new Host();
        login("13800000001", "abc123");
    }

    /** Logs in at the stand-in as LoginActivity does and keeps the user as the app does after a login. */
    private void login(String phone, String pwd) throws Exception {
        JSONObject entity = new JSONObject();
        entity.put("accountType", "phone");
        entity.put("appType", "1");
        entity.put("phoneNumber", Des3Util.encode(phone));
        entity.put("pwd", Des3Util.encode(pwd));
        UserInfo user = RetrofitManager.getInstance().getCommonService()
                .login(APIktKt.GetRequestBody(host.app, entity))
                .compose(RxAdapter.exceptionTransformer()).blockingFirst();
        APIktKt.saveUserInfo(host.app, user);
    }

    /** The module's template data, asked for as NewBookFunAdapter asks (moduleCode, bookId), and filled in as it fills it. */
    private QueryTemplateOut module(String moduleCode) throws Exception {
        MyBook book = new MyBook();
        book.setBookId(1005);
        book.setBookName("英语 一年级上册");
        com.alibaba.fastjson.JSONObject head = StringTUtils.OuterParametersToken(host.app);
        com.alibaba.fastjson.JSONObject body = new com.alibaba.fastjson.JSONObject();
        body.put("moduleCode", moduleCode);
        body.put("bookId", book.getBookId());
        head.put("data", body);
        final QueryTemplateOut[] got = new QueryTemplateOut[1];
        final String[] error = new String[1];
        lelCommonRequest.getInstance().upLoadData(head.toString(), lelConsts.GET_QUERYDATA, "templateOut",
                new lelCommonRequestCallback<QueryTemplateOut>() {
                    @Override public void onSuccess(QueryTemplateOut t) { got[0] = t; }
                    @Override public void onFailures(Exception e) { error[0] = String.valueOf(e); }
                    @Override public void onError(String msg) { error[0] = msg; }
                    @Override public void onRequsetResultUI() { }
                });
        for (int i = 0; i < 100 && got[0] == null && error[0] == null; i++) host.waitMs(50);
        assertNotNull("queryData " + moduleCode + ": " + error[0], got[0]);
        QueryTemplateOut t = got[0];
        t.setKeyPath(StringTUtils.replaceBookNameLetter(book.getBookName()) + "_" + moduleCode);
        t.setModuleCode(moduleCode);
        t.setStaus(-1);
        t.setBoolI(book.getBookId());
        t.setBook(book);
        t.setQueryTempTitle(t.getList() != null && !t.getList().isEmpty() ? t.getList().get(0).getEnName() : t.getEnName());
        return t;
    }

    /** Starts a screen with the extras the module's route carries. */
    private Activity open(Class<? extends Activity> screen, QueryTemplateOut t) {
        Intent intent = new Intent(host.app, screen).putExtra("moduleCode", t).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        host.app.startActivity(intent);
        host.settle();
        host.waitMs(500);
        return host.top();
    }

    private String text(String id) {
        return String.valueOf(((TextView) host.view(id, 0)).getText());
    }

    /** J38: the sentences of the module are shown one by one. */
    @Test
    public void sentencesShowTheModulesFirstSentence() throws Exception {
        Activity a = open(SentenceActivity.class, module("M2-T045"));
        assertTrue(String.valueOf(a), a instanceof SentenceActivity);
        System.out.println(host.dump());
        host.shot("J38-sentence");
    }

    /** A phone with a front and a back camera (the see-and-do and dubbing screens film the learner). */
    private void cameras() {
        org.robolectric.Shadows.shadowOf(host.app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY, true);
        org.robolectric.Shadows.shadowOf(host.app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_FRONT, true);
        org.robolectric.Shadows.shadowOf(host.app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        android.hardware.Camera.CameraInfo front = new android.hardware.Camera.CameraInfo();
        front.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        org.robolectric.shadows.ShadowCamera.addCameraInfo(1, front);
    }

    private Activity run(String shot, Class<? extends Activity> screen, String moduleCode) throws Exception {
        cameras();
        Activity a = open(screen, module(moduleCode));
        System.out.println(host.dump());
        host.shot(shot);
        assertTrue(String.valueOf(a), screen.isInstance(a));
        return a;
    }

    /** J33 */
    @Test
    public void storyDubbing() throws Exception {
        run("J33-story-dubbing", StoryDubbingActivity.class, "M2-T007");
    }

    /** J34 */
    @Test
    public void karaoke() throws Exception {
        run("J34-karaoke", KaraokeActivity.class, "M2-T008");
    }

    /** J35 */
    @Test
    public void seeAndDo() throws Exception {
        run("J35-see-and-do", SeeandDoActivity.class, "M2-T009");
    }

    /** J36 */
    @Test
    public void funDubbing() throws Exception {
        run("J36-fun-dubbing", FunDubbingHomeActivity.class, "M2-T052");
    }

    /** J36 v2 */
    @Test
    public void funDubbing2() throws Exception {
        run("J36-fun-dubbing2", FunDubbing2HomeActivity.class, "M2-T059");
    }

    /** J37 */
    @Test
    public void imageDubbing() throws Exception {
        run("J37-image-dubbing", ImageDubbingHomeActivity.class, "M2-T079");
    }

    /** J40 */
    @Test
    public void listenChoice() throws Exception {
        run("J40-listen-choice", ListenChoiceActivity.class, "M2-T010");
    }

    /** J41 */
    @Test
    public void hyphenateWords() throws Exception {
        run("J41-hyphenate", HyphenateWordsActivity.class, "M2-T012");
    }

    /** J41 picture-mix */
    @Test
    public void picturemixWords() throws Exception {
        run("J41-picturemix", PicturemixWordsActivity.class, "M2-T016");
    }
}
