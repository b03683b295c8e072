/*
 * Lets the user pick a new head portrait from a list the server supplies, shown in a grid, and
 * save it. initView sets up the toolbar and the grid adapter, then getHead posts a request and
 * fills the adapter with the returned list. Taps on grid items reach onClick, which moves the
 * adapter's selection. The right toolbar button calls saveHeadImg only when something is selected.
 * After a successful save, the cached user info gets the new address, which also goes back to the
 * caller under "urlImg" with result code 4. A refresh event is posted and the screen closes.
 */
package com.cyvalia.user.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvalia.api.entity.lep.HeadPoraitRes;
import com.cyvalia.api.entity.login.StudentInfo;
import com.cyvalia.api.http.ResponseThrowable;
import com.cyvalia.api.http.RxAdapter;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.event.RefreshUserInfoEvent;
import com.cyvalia.common.kt.APIktKt;
import com.cyvalia.common.kt.ExtKt;
import com.cyvalia.common.mvp.BaseActivity;
import com.cyvalia.common.util.ToastUtil;
import com.cyvalia.user.R;
import com.cyvalia.user.adapter.ModHeadAdapter;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 头像修改
 */
public class ModifierHeadActivity extends BaseActivity implements View.OnClickListener {
    RecyclerView recyclerView;

    private ModHeadAdapter adapter;
    /**
     * getHead adds its subscription here, and onDestroy clears it so a late response no longer
     * reaches the adapter.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public int onBindLayout() {
        return R.layout.activity_modify_head;
    }

    @Override
    public void initView() {
        Toolbar toolbar_root = (Toolbar) findViewById(com.cyvalia.common.R.id.toolbar_root);
        TextView toolbar_title = (TextView) findViewById(com.cyvalia.common.R.id.toolbar_title);
        ImageView bt_toolbar_left = (ImageView) findViewById(com.cyvalia.common.R.id.bt_toolbar_left);
        TextView bt_toolbar_right = (TextView) findViewById(com.cyvalia.common.R.id.bt_toolbar_right);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        setStatusBarDark("#0C80FB");
        toolbar_root.setBackgroundColor(getColor(com.cyvalia.common.R.color.color_main));
        toolbar_title.setText(getString(R.string.update_userinfo_head));
        toolbar_title.setTextColor(getColor(com.cyvalia.common.R.color.color_white));
        bt_toolbar_right.setTextColor(getColor(com.cyvalia.common.R.color.color_white));

        bt_toolbar_left.setOnClickListener(v -> {
            finish();
        });

        bt_toolbar_right.setOnClickListener(v -> {
            // A selection index of -1 means nothing is picked, so pressing save then does nothing.
            if (adapter.getSelectIndex() == -1) {
                return;
            }
            saveHeadImg();
        });
        // The adapter has to exist before getHead's response fills it, so setRecyclerView runs
        // first.
        setRecyclerView();

        getHead();
    }

    @Override
    public void initData() {
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    private void setRecyclerView() {
        ExtKt.setGridManager(recyclerView, this, 4, 1, false, true, true);
        // This activity implements View.OnClickListener. onClick expects item views with id
        // v_parent that are tagged with their position.
        adapter = new ModHeadAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.v_parent) {
            // The position tag must hold an Integer. If item 2 is selected, tapping 2 again
            // returns early, while tapping 3 calls clickTag(3).
            int position = (int) v.getTag(com.cyvalia.common.R.id.position);
            if (position == adapter.getSelectIndex()) {
                return;
            }
            adapter.clickTag(position);
        }
    }


    private void saveHeadImg() {
        // Reads the chosen item's image address. The save button only gets here when an item is
        // selected.
        String headImg = adapter.getSelectSingle().getImageUrl();
        try {
            // The loading indicator shown here is hidden in onError or onComplete.
            showLoading();
            JSONObject json = new JSONObject();
            json.put("imageUrl", headImg);
            // The payload {"imageUrl": address} passes through APIktKt.AssembleRequestBady, and
            // the result is sent as a UTF-8 JSON body.
            JSONObject jsonObjectData = APIktKt.AssembleRequestBady(this, json);
            RequestBody body = RequestBody.create(jsonObjectData.toString(), MediaType.parse("application/json; charset=utf-8"));
            mCommonService.postUpdateMyHeadPortait(body)
                    .compose(RxAdapter.schedulersTransformer())
                    .compose(RxAdapter.exceptionTransformer())
                    .subscribe(new Observer<Object>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Object data) {
                            // The cached user info is updated in place so screens that read it
                            // later see the new portrait. The same address then goes back to the
                            // caller.
                            StudentInfo pUserInfo = ConfigApplication.instance.getPUserInfo();
                            pUserInfo.setHeadPortrait(headImg);
                            ConfigApplication.instance.setPUserInfo(pUserInfo);
                            Intent intent = new Intent();
                            intent.putExtra("urlImg", headImg);
                            setResult(4, intent);
                            EventBus.getDefault().post(new RefreshUserInfoEvent(1));//修改成功，通知个人中心
                            // The screen closes in onNext, and onComplete still hides the loading
                            // indicator afterwards.
                            finish();
                        }

                        @Override
                        public void onError(Throwable t) {
                            // The error is cast to ResponseThrowable and its message shown.
                            // Loading is hidden here because onComplete does not run after
                            // onError.
                            ToastUtil.showToast(((ResponseThrowable) t).message);
                            hideLoading();
                        }

                        @Override
                        public void onComplete() {
                            hideLoading();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getHead() {
        try {
            showLoading();
            JSONObject json = new JSONObject();
            json.put("device", 2);
            JSONObject jsonObjectData = APIktKt.AssembleRequestBady(this, json);
            RequestBody body = RequestBody.create(jsonObjectData.toString(), MediaType.parse("application/json; charset=utf-8"));
            mCommonService.postGetMyHeadPortait(body)
                    .compose(RxAdapter.schedulersTransformer())
                    .compose(RxAdapter.exceptionTransformer())
                    .subscribe(new Observer<HeadPoraitRes>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Registered so onDestroy can drop this request's callbacks.
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(HeadPoraitRes data) {
                            // Replaces the adapter's whole list with the server's portraits.
                            adapter.setNewData(data.getHeadPoraitList());
                        }

                        @Override
                        public void onError(Throwable t) {
                            // Same handling as the save request: toast the message and hide
                            // loading, since onComplete will not follow.
                            ToastUtil.showToast(((ResponseThrowable) t).message);
                            hideLoading();
                        }

                        @Override
                        public void onComplete() {
                            hideLoading();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
