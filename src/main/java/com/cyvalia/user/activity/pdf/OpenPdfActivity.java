/*
 * Shows a PDF from a local path passed in the intent, lets the user share it, reports the read to
 * the server and copies the file into a folder returned by another screen. initData reads the
 * "filePathOpenData" path and a QueryTemplateOut extra, checks the file, starts rendering in
 * PDFView and then sends the read report. A successful report posts ODDayChangeEvent on EventBus.
 * The share button and onActivityResult both read filePath, which initData sets. getResources
 * applies AutoSize density scaling on the main thread, using the 812 dp baseline.
 */
package com.cyvalia.user.activity.pdf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.UriUtils;
import com.facebook.stetho.common.LogUtil;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.common.event.ODDayChangeEvent;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.mvp.BaseActivity;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastUtil;
import com.cyvalia.user.R;

import java.io.File;
import java.util.List;

import me.jessyan.autosize.AutoSizeCompat;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

/**
 * Description:<OpenPdfActivity> 阅读PDF文件
 */
public class OpenPdfActivity extends BaseActivity implements OnLoadCompleteListener, OnPageChangeListener, OnPageErrorListener {

    /**
     * Views looked up by id in initView; they stay null until it runs.
     */
    ImageView ivOpenPDFBack;
    TextView tvOpenPDFTitle;
    PDFView pdfOpenPage;
    TextView tvOpenPDFSave;
    /**
     * Path of the PDF taken from the intent, shared by the display, the share button and the copy
     * in onActivityResult.
     */
    private String filePath;
    private Context context;

    @Override
    public int onBindLayout() {
        return R.layout.activity_open_pdf;
    }

    @Override
    public void initView() {
        context = this;
        ivOpenPDFBack = findViewById(R.id.ivOpenPDFBack);
        tvOpenPDFTitle = findViewById(R.id.tvOpenPDFTitle);
        pdfOpenPage = findViewById(R.id.pdfOpenPage);
        tvOpenPDFSave = findViewById(R.id.tvOpenPDFSave);
        ivOpenPDFBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Offers the PDF to other apps through the system share sheet.
        tvOpenPDFSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri;
                File pdfFile = new File(filePath);
                uri = UriUtils.file2Uri(pdfFile);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // Without this grant the receiving app could not open the content behind the
                // stream Uri.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "samplePDF");
                shareIntent.setType("application/pdf");
                PackageManager packageManager = getPackageManager();
                // The chooser is opened only when at least one installed activity accepts a PDF
                // share; otherwise a toast is shown instead.
                List<ResolveInfo> activities = packageManager.queryIntentActivities(shareIntent, 0);
                boolean isShare = activities != null && !activities.isEmpty();
                if (isShare) {
                    startActivity(Intent.createChooser(shareIntent, "分享该文件"));
                } else {
                    ToastUtil.showToast("没有找到可阅读PDF程序");

                }
            }
        });
    }

    @Override
    public void initData() {
        filePath = getIntent().getStringExtra("filePathOpenData");
        QueryTemplateOut moduleCodeData = (QueryTemplateOut) getIntent().getSerializableExtra("moduleCode");
        // With no path nothing is rendered and no read report is sent.
        if (TextUtils.isEmpty(filePath)) {
            ToastUtil.showToast(getString(R.string.pdfloaderror));
            return;
        }
        File pdfFile = new File(filePath);
        // File.length() is 0 both for an empty file and for one that does not exist, so either
        // case stops here with the load error toast.
        long fileLength = pdfFile.length();
        if (fileLength == 0) {
            ToastUtil.showToast(getString(R.string.pdfloaderror));
            return;
        }

        // Starts on the first page, renders annotations and routes load, page-change and
        // page-error callbacks to this activity.
        pdfOpenPage.fromFile(pdfFile)
                .defaultPage(0)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .autoSpacing(true)
                .onPageError(this)
                .load();
        // The report runs only once the file has passed both checks; a JSONException is only
        // printed, so the PDF stays on screen.
        try {
            ReportReadInfoUpLoad(moduleCodeData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * AutoSize design size in dp; with isBaseOnWidth returning true it is matched against the
     * screen width.
     */
    @Override
    public float getSizeInDp() {
        return 812;
    }

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

    /**
     * Empty callbacks; they exist because this activity is registered as the PDFView listener.
     */
    @Override
    public void loadComplete(int nbPages) {

    }

    @Override
    public void onPageChanged(int page, int pageCount) {

    }

    @Override
    public void onPageError(int page, Throwable t) {

    }

    /**
     * Builds the request from the token parameters returned by StringTUtils.OuterParametersToken,
     * adds module, lesson and book identifiers under "data", and uploads it to the GET_REPORTREAD
     * endpoint.
     */
    public void ReportReadInfoUpLoad(QueryTemplateOut moduleCode) throws JSONException {
        JSONObject jsonObject = StringTUtils.OuterParametersToken(this);
        JSONObject data = new JSONObject();
        data.put("moduleCode", moduleCode.getModuleCode());
        data.put("lessonCode", moduleCode.getLessonCode());
        // The book id is converted to a Long so the JSON carries a number.
        data.put("bookId", Long.valueOf(moduleCode.getBoolI()));
        jsonObject.put("data", data);
        lelCommonRequest.getInstance().upLoadData(jsonObject.toString(), lelConsts.GET_REPORTREAD,
                new lelCommonRequestCallback<String>() {
                    @Override
                    public void onSuccess(String jsonObject) {
                        // Listeners of ODDayChangeEvent are told the read was recorded; failures
                        // and errors are only logged.
                        EventBus.getDefault().post(new ODDayChangeEvent());
                    }

                    @Override
                    public void onFailures(Exception e) {
                        LogUtil.i("ReportReadInfoUpLoad", "onFailures");
                    }

                    @Override
                    public void onRequsetResultUI() {
                    }

                    @Override
                    public void onError(String msg) {
                        LogUtil.i("ReportReadInfoUpLoad", "onError");
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 11 is handled; its intent carries the target
        // folder under "path".
        if (resultCode == Activity.RESULT_OK && requestCode == 11) {
            String path = data.getStringExtra("path");
            File pdfFile = new File(filePath);
            long fileLength = pdfFile.length();
            // A missing or empty source file is not copied and no toast is shown.
            if (fileLength == 0) {
                return;
            }
            // Ensures the folder ends with a separator so the toast's path plus file name reads
            // correctly, e.g. "/storage/docs" becomes "/storage/docs/".
            if (!path.endsWith("/")) {
                path += "/";
            }
            boolean isCopySuccess = StringTUtils.copyFile(filePath, path);
            if (isCopySuccess) {
                ToastUtil.showToast(getString(com.cyvalia.common.R.string.msg_save_success)
                        + "\n" + path + pdfFile.getName());

            } else {
                // A failed copy says so.
                ToastUtil.showToast(getString(com.cyvalia.common.R.string.msg_error_save_failure) + "\n"
                        + filePath);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Density is adjusted only on the main thread, where views read these resources.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            AutoSizeCompat.autoConvertDensity(res, getSizeInDp(), isBaseOnWidth());
        }
        return res;
    }
}
