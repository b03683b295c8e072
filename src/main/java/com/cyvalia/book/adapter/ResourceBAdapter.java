/*
 * Binds the NewBookFunOLChildList entries of one book into rows with three Glide images, a
 * localized title, a lock overlay, a not-downloaded overlay and template-specific buttons. Rows
 * that have a zip URL check the local download folders through isLocationFile. That method also
 * switches the shared root path decZipToFile between LELstudentUnit and LELstudentPic according to
 * the row's template. Click targets are registered as child clicks, so the host reacts through the
 * adapter's item-child click listener.
 */
package com.cyvalia.book.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvalia.api.entity.book.NewBookFunOLChildList;
import com.cyvalia.book.R;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.util.AreaUtilKt;
import com.cyvalia.common.util.StringTUtils;

import java.util.List;

public class ResourceBAdapter extends BaseQuickAdapter<NewBookFunOLChildList, BaseViewHolder> {
    private Context context;
    private String bookName;
    /**
     * Root folder under BOOKDOWNLOAD_PATH; it starts as LELstudentUnit and is rewritten on each
     * bind that has a zip URL.
     */
    private String decZipToFile;

    public ResourceBAdapter(int layoutResId, List<NewBookFunOLChildList> data, Context context, String bookName) {
        super(layoutResId, data);
        this.context = context;
        this.bookName = bookName;
        this.decZipToFile = lelConsts.BOOKDOWNLOAD_PATH + "LELstudentUnit";
    }

    @Override
    protected void convert(BaseViewHolder helper, NewBookFunOLChildList item) {
        if (item == null) {
            return;
        }

        ImageView bgImage = helper.getView(R.id.ivNewBFChildItemBg);
        ImageView readImage = helper.getView(R.id.ivNewBFChildItemread);
        ImageView tipImage = helper.getView(R.id.ivNewBFChildItemImgTips);
        ImageView ivNewBFChildItemReadCheck = helper.getView(R.id.ivNewBFChildItemReadCheck);
        // Uses the application context, so the requests are tied to the application rather than to
        // an activity's lifecycle.
        Glide.with(context.getApplicationContext())
                .load(item.getTitleBackgroundUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(bgImage);
        Glide.with(context.getApplicationContext())
                .load(item.getIcon())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(readImage);
        Glide.with(context.getApplicationContext())
                .load(item.getTitleIcon())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(tipImage);

        boolean isZh = AreaUtilKt.languageZh(mContext);
        if (isZh) {
            helper.setText(R.id.tvNewBFChildItemTips, item.getCnName());
        } else {
            helper.setText(R.id.tvNewBFChildItemTips, item.getEnName());
        }

        // Only locked rows register the lock overlay as clickable.
        if (item.getFree() == 0) {
            helper.setVisible(R.id.rlNewBFChildItemLock,true);
            helper.addOnClickListener(R.id.rlNewBFChildItemLock);
        } else {
            helper.setVisible(R.id.rlNewBFChildItemLock, false);
        }
        // Without a zip URL there is nothing to download, so the not-downloaded overlay is hidden
        // and the disk is not checked.
        if (TextUtils.isEmpty(item.getZipUrl())) {
            helper.setVisible(R.id.rlNewBFChildItemNoDown,false);
        } else {
            isLocationFile(item, helper);
        }

        // T015 rows show the llPic pair of read and follow buttons. All other rows show the single
        // read-check button, whose image is reset on each bind.
        if (item.getTemplateCode().equals("T015")) {
            helper.setVisible(R.id.ivNewBFChildItemReadCheck, false).setVisible(R.id.llPic, true);
            helper.addOnClickListener(R.id.ivPicRead).addOnClickListener(R.id.ivPicFllow);
        } else {
            helper.setVisible(R.id.ivNewBFChildItemReadCheck, true).setVisible(R.id.llPic, false);
            helper.addOnClickListener(R.id.ivNewBFChildItemReadCheck);
            ivNewBFChildItemReadCheck.setImageResource(R.mipmap.click_check);
        }
    }

    private void isLocationFile(NewBookFunOLChildList item, BaseViewHolder helper) {
        String preFile = item.getEnName().toString() + item.getVersion();
        // This runs before the root switch below, so it uses the root left by the previous call,
        // which is LELstudentUnit on the first call.
        StringTUtils.fileDeleteNOComFile(decZipToFile + "/" + bookName + "/" + preFile);

        if (item.getTemplateCode().equals("T015")) {
            // Each replace changes the path only if it holds the other folder name, so repeated
            // calls with the same template leave it unchanged.
            decZipToFile = decZipToFile.replace("LELstudentUnit", "LELstudentPic");
        } else {
            decZipToFile = decZipToFile.replace("LELstudentPic", "LELstudentUnit");
        }

        // The expected folder name joins the English name and the version; e.g. Unit1 and 3 give
        // Unit13.
        String file = item.getEnName() + item.getVersion();
        String path = decZipToFile;
        List<String> fileFind = StringTUtils.fileFind(path, bookName);
        // The overlay stays visible unless the list from fileFind contains exactly
        // root/bookName/file.
        helper.setVisible(R.id.rlNewBFChildItemNoDown,!fileFind.contains(decZipToFile + "/" + bookName + "/" + file));
    }
}
