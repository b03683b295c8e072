/*
 * Shows either a PDF or a vertical column of images, choosing between them from intent extras in
 * initView. With a "filePathOpenData" path the PDF is rendered in PDFView and zoomed in once
 * loaded. Without it the PDF area is hidden and images are appended to llFileShow: one from
 * "filePathImg", or else one per non-empty image URL in the QueryTemplateOut list that initData
 * reads. Each image is a new full-width ImageView filled by Glide.
 */
package com.cyvalia.user.activity.pdf;

import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.api.entity.online.TemplateOutList;
import com.cyvalia.common.mvp.BaseActivity;
import com.cyvalia.common.util.ToastUtil;
import com.cyvalia.user.R;

import java.io.File;
import java.util.List;

/**
 * Description:<PdfPicViewActivity> 查看图片
 */
public class PdfPicViewActivity extends BaseActivity implements OnLoadCompleteListener, OnPageChangeListener, OnPageErrorListener {
    /**
     * Views bound by id in initView.
     */
    ImageView ivPdfViewBack;
    PDFView pdfOpenPage;
    RelativeLayout rlPdfOpenPage;
    TextView tvFileShowTip;
    LinearLayout llFileShow;
    private List<TemplateOutList> list;
    private Context context;
    @Override
    public int onBindLayout() {
        return R.layout.activity_pdf_view;
    }
    /**
     * Extra read by initData; its list supplies the image URLs.
     */
    private QueryTemplateOut queryTemplateOut;
    @Override
    public void initView() {
        context = this;
        llFileShow = findViewById(R.id.llFileShow);
        ivPdfViewBack = findViewById(R.id.ivPdfViewBack);
        pdfOpenPage = findViewById(R.id.pdfOpenPage);
        rlPdfOpenPage = findViewById(R.id.rlPdfOpenPage);
        tvFileShowTip = findViewById(R.id.tvFileShowTip);
        ivPdfViewBack.setOnClickListener((view) -> finish());
        String filePath = getIntent().getStringExtra("filePathOpenData");
        String imagePath = getIntent().getStringExtra("filePathImg");
        // No PDF path switches the screen to image mode.
        if (TextUtils.isEmpty(filePath)) {
            rlPdfOpenPage.setVisibility(View.GONE);
            tvFileShowTip.setVisibility(View.VISIBLE);
            // A single image path wins over the template list; the list is read only when both
            // extras are empty.
            if (TextUtils.isEmpty(imagePath)) {
                initData();
            } else {
                CreatImageInfo(imagePath);
            }

        } else {
            File pdfFile = new File(filePath);
            long fileLength = pdfFile.length();
            // A missing or empty file shows a toast and leaves the views in their layout's default
            // visibility.
            if (fileLength == 0) {
                ToastUtil.showToast(getString(R.string.pdfloaderror));
                return;
            }

            // Raising the maximum zoom to 4 keeps the zoom of 3 applied in loadComplete within
            // range.
            pdfOpenPage.setMaxZoom(4);
            pdfOpenPage.fromFile(pdfFile)
                    .defaultPage(0)
                    .onPageChange(this)
                    .enableAnnotationRendering(true)
                    .onLoad(this)
                    .autoSpacing(true)
                    .onPageError(this)
                    .load();
            // The PDF area replaces the tip only after loading has been started.
            rlPdfOpenPage.setVisibility(View.VISIBLE);
            tvFileShowTip.setVisibility(View.GONE);
        }

    }


    @Override
    public void initData() {
        queryTemplateOut = (QueryTemplateOut) getIntent().getSerializableExtra("moduleCode");
        // A missing extra or a null list shows a data error toast and adds no images.
        if (queryTemplateOut == null) {
            ToastUtil.showToast(getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }
        list = queryTemplateOut.getList();
        if (list == null) {
            ToastUtil.showToast(getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }
        // Clearing first means a repeated call rebuilds the column instead of adding duplicates.
        if (llFileShow.getChildCount() != 0) {
            llFileShow.removeAllViews();
        }
        for (int i = 0; i < list.size(); i++) {
            TemplateOutList templateOutList = list.get(i);
            // Null entries and blank URLs are skipped, so a list of three with one blank URL
            // yields two images in list order.
            if (templateOutList != null) {
                if (!TextUtils.isEmpty(templateOutList.getImgUrl())) {
                    CreatImageInfo(templateOutList.getImgUrl());
                }
            }
        }
    }

    /**
     * Creates one ImageView, adds it to the bottom of llFileShow and hands the string to Glide as
     * the image source.
     */
    private void CreatImageInfo(String base64Img) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        imageView.setAdjustViewBounds(true);//设置ImageView可以适时调整边界,保证图片完整
        // DiskCacheStrategy.ALL keeps both the original data and the decoded result on disk.
        Glide.with(context).load(base64Img).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
        llFileShow.addView(imageView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void loadComplete(int nbPages) {
        // Zooms to 3x relative to the point (0, 0), the view's top-left corner, once the document
        // has loaded.
        pdfOpenPage.zoomCenteredRelativeTo(3, new PointF());
    }

    @Override
    public void onPageChanged(int page, int pageCount) {

    }

    @Override
    public void onPageError(int page, Throwable t) {
    }

}
