/*
 * Binds each unit module into a list row: it loads three images, picks a title by locale, sets the
 * lock and the read or check icon from the module's type and free flag, and shows a download badge
 * when the module's files are not found on disk. convert fills the row and, for items with a zip
 * URL, hands off to isLocationFile. That method builds the expected local path from the module
 * type, names, version and bookName under the root set in the constructor. It then looks for that
 * exact path in the list returned by StringTUtils.fileFind. Taps on the lock and picture buttons
 * are registered as child clicks, so the adapter's owner handles them.
 */
package com.cyvalia.book.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvalia.api.entity.unit.UnitModulesChild;
import com.cyvalia.book.R;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.util.AreaUtilKt;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;

import java.util.List;

public class NewBFChildAdapter extends BaseQuickAdapter<UnitModulesChild, BaseViewHolder> {
    private Context context;
    private int themType;
    private String bookName;
    /**
     * Root folder for unpacked unit downloads. isLocationFile swaps its "LELstudentUnit" segment
     * for a folder that depends on the module type.
     */
    private String decZipToFileUrl;

    /**
     * @param themType 主题类型，74 时调整背景边距
     */
    public NewBFChildAdapter(int layoutResId, List<UnitModulesChild> data, Context context, String bookName, int themType) {
        super(layoutResId, data);
        this.context = context;
        this.bookName = bookName;
        this.themType = themType;
        decZipToFileUrl = lelConsts.BOOKDOWNLOAD_PATH + "LELstudentUnit";

    }

    @Override
    protected void convert(BaseViewHolder helper, UnitModulesChild item) {

        // A null item returns before any view is touched.
        if (null == item) {
            return;
        }

        ImageView iv_bg = helper.getView(R.id.ivNewBFChildItemBg);
        ImageView iv_readImage = helper.getView(R.id.ivNewBFChildItemread);
        ImageView iv_tipsImage = helper.getView(R.id.ivNewBFChildItemImgTips);
        ImageView ivNewBFChildItemReadCheck = helper.getView(R.id.ivNewBFChildItemReadCheck);

        // Glide is tied to the application context, so these loads do not follow an activity's
        // lifecycle. DiskCacheStrategy.ALL caches both the source and the transformed image.
        Glide.with(context.getApplicationContext()).load(item.getTitleBackgroundUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_bg);
        Glide.with(context.getApplicationContext()).load(item.getCoverUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_readImage);
        Glide.with(context.getApplicationContext()).load(item.getIcon()).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_tipsImage);
        // Chinese locales show cnName and fall back to enName when it is empty. All other locales
        // show enName. The locale check uses the base adapter's mContext rather than the context
        // field.
        if (AreaUtilKt.languageZh(mContext)) {
            if (TextUtils.isEmpty(item.getCnName())) {
                helper.setText(R.id.tvNewBFChildItemTips, item.getEnName());
            } else {
                helper.setText(R.id.tvNewBFChildItemTips, item.getCnName());
            }
        } else {
            helper.setText(R.id.tvNewBFChildItemTips, item.getEnName());
        }
        // With no zip URL there is nothing to download, so the badge is hidden. Otherwise
        // isLocationFile decides whether it shows.
        if (TextUtils.isEmpty(item.getZipUrl())) {
            helper.setVisible(R.id.rlNewBFChildItemNoDown, false);
        } else {
            isLocationFile(item, helper);
        }

        // Theme 74 moves the background down by dp_15 and the lock overlay down by dp_24. The
        // layout params are changed in place.
        if (themType == 74) {
            RelativeLayout.LayoutParams lpimUrl = (RelativeLayout.LayoutParams) iv_bg.getLayoutParams();
            lpimUrl.setMargins(0, (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_15), 0, 0);
            RelativeLayout iv_suo = helper.getView(R.id.rlNewBFChildItemLock);
            ((ViewGroup.MarginLayoutParams) iv_suo.getLayoutParams()).setMargins(0, (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_24), 0, 0);
        }

        // Type 12 replaces the single check icon with a picture block that has read and follow
        // buttons. Type 5 uses the click_do image and every other type uses click_check.
        if (item.getModuleTypeId() == 12) {
            helper.setVisible(R.id.ivNewBFChildItemReadCheck, false).setVisible(R.id.llPic, true);
            helper.addOnClickListener(R.id.ivPicRead).addOnClickListener(R.id.ivPicFllow);
        } else {
            helper.setVisible(R.id.ivNewBFChildItemReadCheck, true).setVisible(R.id.llPic, false);
            if (item.getModuleTypeId() == 5) {
                ivNewBFChildItemReadCheck.setImageResource(R.mipmap.click_do);
            } else {
                ivNewBFChildItemReadCheck.setImageResource(R.mipmap.click_check);
            }
        }

        // free == 0 marks the module as locked. The overlay is shown and registered as a child
        // click so the host can react to the tap.
        if (item.getFree() == 0) {
            helper.setVisible(R.id.rlNewBFChildItemLock, true);
            helper.addOnClickListener(R.id.rlNewBFChildItemLock);
        } else {
            helper.setVisible(R.id.rlNewBFChildItemLock, false);

        }
    }

    private void isLocationFile(UnitModulesChild item, BaseViewHolder helper) {
        String fileName;
        String hasFileName_zipUrl;
        List<String> fileFind;

        // Default name is enName + unitName + "&" + version. For example, "Song", "U1" and version
        // 3 give "SongU1&3".
        fileName = item.getEnName() + item.getUnitName() + "&" + item.getVersion();
        // StringTUtils.fileDeleteNOComFile is called on this module's default path under bookName
        // before any lookup runs.
        StringTUtils.fileDeleteNOComFile(decZipToFileUrl + "/" + bookName + "/" + fileName);
        String getFileUrl = decZipToFileUrl;
        // Picks the search folder by type: 12 uses LELstudentPic, 41 uses LELstudentUnit/file, and
        // 38 uses LELstudentUnit/game/ with a trailing slash. Every other type stays in
        // LELstudentUnit.
        if (item.getModuleTypeId() == 12) {
            getFileUrl = getFileUrl.replace("LELstudentUnit", "LELstudentPic");
        } else if (item.getModuleTypeId() == 41) {
            getFileUrl = getFileUrl.replace("LELstudentUnit", "LELstudentUnit/file");
        } else if (item.getModuleTypeId() == 38) {
            getFileUrl = getFileUrl.replace("LELstudentUnit", "LELstudentUnit/game/");
        }

        // These four types name their files after the zip URL instead of the module names.
        if (item.getModuleTypeId() == 31 || item.getModuleTypeId() == 41 || item.getModuleTypeId() == 38 || item.getModuleTypeId() == 51) {

            String zipUrl = item.getZipUrl();
            // An empty URL shows a data-error toast and returns, leaving the badge as it was.
            if (TextUtils.isEmpty(zipUrl)) {
                ToastLepUtils.showShort(context, context.getString(com.cyvalia.common.R.string.msg_data_error));
                return;
            }
            // 获取文件名字
            fileName = zipUrl.substring(zipUrl.lastIndexOf("/"), zipUrl.lastIndexOf("."));
            // The substring keeps the last "/" and stops before the last ".", so
            // ".../x/lesson.zip" at version 2 gives "/lesson&2". The URL must contain a "/" that
            // comes before its last ".", or substring throws.
            fileName = fileName + "&" + item.getVersion();

            if (item.getModuleTypeId() == 41) {
                // Type 41 keeps the extension, so the example becomes "/lesson&2.zip".
                fileName = fileName + zipUrl.substring(zipUrl.lastIndexOf("."));
            }
            // 存储在哪个文件夹
            String getFileIsHasUrl = getFileUrl + "/" + item.getLessonModuleCode();
            // Type 38's folder already ends in "/", so no separator is added before the
            // book-letter prefix. Type 51 adds one. Both name the folder
            // bookLetters_lessonModuleCode.
            if (item.getModuleTypeId() == 38) {
                getFileIsHasUrl = getFileUrl + StringTUtils.replaceBookNameLetter(bookName) + "_" + item.getLessonModuleCode();
            } else if (item.getModuleTypeId() == 51) {
                getFileIsHasUrl = getFileUrl + "/" + StringTUtils.replaceBookNameLetter(bookName) + "_" + item.getLessonModuleCode();
            }

            // The listing is searched for a whole path string. fileName starts with "/", so plain
            // concatenation below produces a full path.
            fileFind = StringTUtils.fileFind(getFileIsHasUrl, "");
            //判断本地是否已有该文件
            hasFileName_zipUrl = getFileIsHasUrl + fileName;
            // Type 31 passes the built path to fileDeleteNOComFile before the check.
            if (item.getModuleTypeId() == 31) {
                StringTUtils.fileDeleteNOComFile(hasFileName_zipUrl);
            }
        } else {
            // Other types search getFileUrl under bookName. For example, type 12 looks for
            // .../LELstudentPic/<bookName>/SongU1&3.
            fileName = item.getEnName() + item.getUnitName() + "&" + item.getVersion();
            fileFind = StringTUtils.fileFind(getFileUrl, bookName);
            hasFileName_zipUrl = getFileUrl + "/" + bookName + "/" + fileName;
        }
        // The badge is hidden only when the listing contains exactly the built path.
        if (fileFind.contains(hasFileName_zipUrl)) {
            helper.setVisible(R.id.rlNewBFChildItemNoDown, false);
        } else {
            helper.setVisible(R.id.rlNewBFChildItemNoDown, true);
        }
    }
}
