/*
 * Binds each module item to a layout picked from its moduleTypeId, then fills that layout's
 * artwork from the book's themeType. For the two downloadable types it also sets the download
 * overlay from whether an unpacked folder exists on disk. The constructor fixes the download root
 * and registers the six layouts. convert dispatches on the view type, calls themeImage for the
 * artwork and setDownState for types 3 and 4, and finally sets the lock for every known type.
 * Nothing in this class changes themeType, bookName or decZipToFile after construction.
 */
package com.cyvalia.book.adapter;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.cyvalia.api.entity.book.NewBookFOther;
import com.cyvalia.book.R;
import com.cyvalia.common.lepRequest.common.lelConsts;

import java.io.File;
import java.util.List;

/**
 * 图书功能模块列表，按模块类型分布局：1 听音，2 视频，3 听和读，4 绘本，5 课程，6 单词。
 * 模块图按图书主题（themeType 1-4）取对应的图片；听和读、绘本两类需要下载资源包，
 * 本地没有解压目录时显示遮罩、下载箭头和点击动画。
 */
public class BookFunAdapter extends BaseQuickAdapter<NewBookFOther, BaseViewHolder> {

    private Context context;
    /**
     * Folder name under decZipToFile in which each unit's unpacked package is looked up.
     */
    private String bookName;
    /**
     * Values 2, 3 and 4 pick their own artwork set and any other value uses set 1; 6 also has its
     * own video image.
     */
    private int themeType;
    /**
     * Built once from lelConsts.BOOKDOWNLOAD_PATH; a package counts as present only if
     * decZipToFile/bookName/zipName is a directory.
     */
    private final String decZipToFile;
    private OnChildPositionListener onChildPositionListener;

    public interface OnChildPositionListener {
        void onChildPosition(int position, BaseQuickAdapter adapter, View view, int viewType);
    }

    public BookFunAdapter(List<NewBookFOther> data, Context context, String bookName, int themeType) {
        super(data);
        this.context = context;
        this.bookName = bookName;
        this.themeType = themeType;
        // 与BookFunModuleActivity下载解压的目录一致
        this.decZipToFile = lelConsts.BOOKDOWNLOAD_PATH + "LELstudentUnit";
        setMultiTypeDelegate(new MultiTypeDelegate<NewBookFOther>() {
            @Override
            protected int getItemType(NewBookFOther item) {
                // The returned moduleTypeId is the view type that convert switches on, so it must
                // be one of the ids registered below for the item to get artwork.
                return item.getModuleTypeId();
            }
        });
        getMultiTypeDelegate()
                .registerItemType(1, R.layout.multitem_more_hear)
                .registerItemType(2, R.layout.multitem_watch_video)
                .registerItemType(3, R.layout.read_click_singleitem)
                .registerItemType(4, R.layout.picture_book_singleitem)
                .registerItemType(5, R.layout.multitem_book_exercise)
                .registerItemType(6, R.layout.multitem_book_card);
    }

    public void setOnChildPositionListener(OnChildPositionListener listener) {
        this.onChildPositionListener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, NewBookFOther item) {
        // A null item leaves the recycled view as it was, including its lock and overlay
        // visibility.
        if (item == null) {
            return;
        }
        switch (helper.getItemViewType()) {
            case 1:
                helper.setImageResource(R.id.ivmorehear, themeImage(R.mipmap.more_hear1, R.mipmap.more_hear2, R.mipmap.more_hear3, R.mipmap.more_hear4));
                break;
            case 2:
                // Theme 6 has a dedicated image only for video; for the other module types, theme
                // 6 falls into themeImage's default and gets set 1.
                helper.setImageResource(R.id.ivWatch, themeType == 6 ? R.mipmap.watch_video6
                        : themeImage(R.mipmap.watch_video1, R.mipmap.watch_video2, R.mipmap.watch_video3, R.mipmap.watch_video4));
                break;
            case 3:
                helper.setImageResource(R.id.ivClickRead, themeImage(R.mipmap.read_together1, R.mipmap.read_together2, R.mipmap.read_together3, R.mipmap.read_together4));
                // The type 3 and type 4 layouts use different ids for the shadow, arrow and
                // animation views, so each case passes its own ids to setDownState.
                setDownState(helper, item, R.id.rl_down_shadow_read, R.id.download_arrow, R.id.imageView_animation);
                break;
            case 4:
                helper.setImageResource(R.id.ivPictureBook, themeImage(R.mipmap.picture_book_bg1, R.mipmap.picture_book_bg2, R.mipmap.picture_book_bg3, R.mipmap.picture_book_bg4));
                setDownState(helper, item, R.id.rl_down_shadow, R.id.pic_download_arrow, R.id.imageView_animation_pic);
                break;
            case 5:
                helper.setImageResource(R.id.ivExerciseBook, themeImage(R.mipmap.book_exercise_bg1, R.mipmap.book_exercise_bg2, R.mipmap.book_exercise_bg3, R.mipmap.book_exercise_bg4));
                break;
            case 6:
                helper.setImageResource(R.id.ivWordCard, themeImage(R.mipmap.card_book_bg1, R.mipmap.card_book_bg2, R.mipmap.card_book_bg3, R.mipmap.card_book_bg4));
                break;
            // An unknown type returns before the lock code, so its lock view is neither shown,
            // hidden nor made clickable.
            default:
                return;
        }
        // free == 0 为收费模块，点锁由页面做图书权限校验
        helper.setVisible(R.id.rlNewBFChildItemLock, item.getFree() == 0);
        // Registers the lock as a child view, so taps on it go to the adapter's item-child click
        // listener with the position, not to the item click listener.
        helper.addOnClickListener(R.id.rlNewBFChildItemLock);
    }

    /**
     * 主题1-4各有一套模块图，其他主题用第一套
     */
    private int themeImage(int theme1, int theme2, int theme3, int theme4) {
        // For example, themeType 3 returns theme3, while 0, 1, 5 or 6 all return theme1.
        switch (themeType) {
            case 2:
                return theme2;
            case 3:
                return theme3;
            case 4:
                return theme4;
            default:
                return theme1;
        }
    }

    /**
     * 资源包解压目录：书名/英文名+单元名&版本，与页面点击时的判断一致
     */
    private void setDownState(BaseViewHolder helper, NewBookFOther item, int shadowId, int arrowId, int animationId) {
        // For enName "Go", unitName "Unit1" and version 2 the folder name is "GoUnit1&2"; Java
        // string joining writes a null part as the text null.
        String zipName = item.getEnName() + item.getUnitName() + "&" + item.getVersion();
        // isDirectory is false both for a missing path and for a plain file, so only an unpacked
        // folder counts as downloaded.
        boolean hasFile = new File(decZipToFile + "/" + bookName + "/" + zipName).isDirectory();
        // INVISIBLE rather than GONE keeps the space of the three views, so the item does not
        // change size once the package is present.
        int visibility = hasFile ? View.INVISIBLE : View.VISIBLE;
        helper.getView(shadowId).setVisibility(visibility);
        helper.getView(arrowId).setVisibility(visibility);
        helper.getView(animationId).setVisibility(visibility);
    }
}
