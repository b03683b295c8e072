/*
 * Shows a teaching-point page: a vertical list built from the inherited queryTemplateOut's item
 * list, its title, and an optional tip image loaded with Glide from the book's ipUrl. initView
 * must run before initData, because initData writes into the views it binds. When the template's
 * status is 2, initData also uploads a read report. The callback given to that upload sets the
 * shared-preference flag "REPORT_READ_UPDAPA" to true.
 */
package com.cyvalia.lesson.activity.picfragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cyvalia.api.entity.online.TemplateOutList;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.lepBase.BaseUploadActivity;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.report.ReportReadInfo;
import com.cyvalia.common.util.sp.SharedPrefStuUtils;
import com.cyvalia.common.view.layoutmanager.FullyLinearLayoutManager;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.adapter.TeaPointAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 教学要点2
 */

public class TeachPoint2Activity extends BaseUploadActivity {
    //控件ID
    RecyclerView rvTeachPoint2;
    ImageView ivTeachPoint2Back;
    TextView  tvTeachPoint2Title;
    RelativeLayout rlTeachPoint2Content;
    ImageView ivTeachPoint2TipImg;

    /**
     * Set to this activity in initView, and passed to Glide, the adapter, the token helper and the
     * preference utility.
     */
    private Context context;


    private TeaPointAdapter teaPointAdapter;

    /**
     * A fresh copy of the template's list, so the adapter holds its own list rather than the
     * template's.
     */
    private List<TemplateOutList> moduleDataList;


    @Override
    public int onBindLayout() {
        return R.layout.activity_teach_point2;
    }

    @Override
    public void initView() {
        context = this;
        ivTeachPoint2Back = findViewById(R.id.ivTeachPoint2Back);
        tvTeachPoint2Title = findViewById(R.id.tvTeachPoint2Title);
        rvTeachPoint2 = findViewById(R.id.rvTeachPoint2);
        rlTeachPoint2Content = findViewById(R.id.rlTeachPoint2Content);
        ivTeachPoint2TipImg = findViewById(R.id.ivTeachPoint2TipImg);

        setListener();
    }

    @Override
    public void initData() {
        // Without a template, nothing is loaded: the list, title and tip image keep their layout
        // defaults.
        if (queryTemplateOut == null) {
            return;
        }
        if (queryTemplateOut.getBook()!=null){
            String ipUrl = queryTemplateOut.getBook().getIpUrl();
            if (!TextUtils.isEmpty(ipUrl)) {
                // Only the exact substrings ".gif" or ".GIF" choose the animated path. A URL
                // ending in ".Gif" is loaded as a static image.
                if (ipUrl.contains(".gif")|ipUrl.contains(".GIF")){
                    // DiskCacheStrategy.RESOURCE stores the decoded result on disk, so reopening
                    // the page reuses it instead of decoding again.
                    Glide.with(context).asGif().load(ipUrl).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(ivTeachPoint2TipImg);
                }else {
                    Glide.with(context).load(ipUrl).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(ivTeachPoint2TipImg);
                }
                // The image is made visible only when a non-empty URL was given; otherwise it
                // keeps its layout visibility.
                ivTeachPoint2TipImg.setVisibility(View.VISIBLE);
            }
        }
        // The list is filled before the read report is sent, so a report failure cannot leave the
        // list empty.
        getData();

        if (queryTemplateOut.getStaus()==2){
            ReportReadInformation();
        }

        tvTeachPoint2Title.setText(""+queryTemplateOut.getQueryTempTitle());
    }

    private void setListener() {
        ivTeachPoint2Back.setOnClickListener(v -> finish());
    }

    private void getData() {
        // Rebuilt on every call, so repeated calls replace the items rather than appending to
        // them.
        moduleDataList = new ArrayList<>();
        moduleDataList.addAll(queryTemplateOut.getList());
        setAdapter(moduleDataList);
    }


    /**
     * 列表适配器
     */
    private void setAdapter(List<TemplateOutList> moduleDatas) {
        // The first call creates the layout manager and adapter. Later calls only hand the new
        // list to the existing adapter.
        if (teaPointAdapter==null) {
            FullyLinearLayoutManager manager = new FullyLinearLayoutManager(this);
            manager.setSmoothScrollbarEnabled(true);
            manager.setAutoMeasureEnabled(true);
            manager.setOrientation(RecyclerView.VERTICAL);
            rvTeachPoint2.setLayoutManager(manager);

            teaPointAdapter = new TeaPointAdapter(R.layout.teaching_point_item, moduleDatas, context);
            rvTeachPoint2.setAdapter(teaPointAdapter);
            // Fixed size tells RecyclerView that adapter updates don't change its own size.
            // Disabling nested scrolling keeps touch scrolling out of the list itself.
            rvTeachPoint2.setHasFixedSize(true);
            rvTeachPoint2.setNestedScrollingEnabled(false);
        }else {
            teaPointAdapter.setNewData(moduleDatas);
        }

        teaPointAdapter.setOnItemChildClickListener((adapter, view, position) -> {

        });
    }


    /****
     * 记录已读信息
     */
    private void ReportReadInformation(){
        try {

            ReportReadInfo readInfo = new ReportReadInfo();
            JSONObject paramObject = StringTUtils.OuterParametersToken(context);
            // A unit id of -1 selects the upload overload without the getBoolI flag and unit id.
            // Any other unit id passes both. Either way, the callback sets the same preference
            // flag.
            if (queryTemplateOut.getUnitId()==-1){
                readInfo.ReportReadInfoUpLoad(paramObject, modeCode, () -> SharedPrefStuUtils.getInstance(context).putBoolean("REPORT_READ_UPDAPA", true));
            }else {
                readInfo.ReportReadInfoUpLoad(paramObject, modeCode, queryTemplateOut.getBoolI(), queryTemplateOut.getUnitId(), () -> SharedPrefStuUtils.getInstance(context).putBoolean("REPORT_READ_UPDAPA", true));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public float getSizeInDp() {
        // Returns 500 when the application reports is34_25Rate, and 355 otherwise.
        if (ConfigApplication.instance.is34_25Rate()) {
            return 500f;
        }else {
            return 355f;
        }
    }
}
