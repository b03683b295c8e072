/*
 * Shows a unit's sentences as cover cards staggered up and down, each one bobbing vertically on an
 * endlessly repeating animator. convert sets the stagger margin and animation by position parity,
 * shows and wires the lock icon for items whose free value is 0, and loads the cover. For items
 * with a zip URL it also builds a local folder path and passes it to
 * StringTUtils.fileDeleteNOComFile. objectAnimators is shared across binds: setAnimation replaces
 * any animator already on a view, and cancelObjectAnimators stops them all and is the only way to
 * end them. decZipToFile is also shared and is rewritten on each file check, so the folder it
 * names depends on the last item checked.
 */
package com.cyvalia.lesson.adapter.opw;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvalia.api.entity.book.MyBook;
import com.cyvalia.api.entity.unit.UnitModulesChild;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.lesson.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 报错单元后childAdapter——句子
 */
public class OpwChildAdapter extends BaseQuickAdapter<UnitModulesChild, BaseViewHolder> {

    private Context context;

    private MyBook book;

    /**
     * Base folder for unpacked unit files. It starts at the ...LELstudentUnit folder and is
     * switched between the Unit and Pic folders by isLocationFile.
     */
    private String decZipToFile;

    /**
     * Every animator started by setAnimation, so it can be replaced per view or cancelled all at
     * once.
     */
    private List<ObjectAnimator> objectAnimators;

    /**
     * book is never reassigned, so its theme type is the same for every row.
     */
    public OpwChildAdapter(int layoutResId, List<UnitModulesChild> data, Context context, MyBook book) {
        super(layoutResId, data);
        this.context = context;
        objectAnimators = new ArrayList<>();
        this.book = book;
        decZipToFile = lelConsts.BOOKDOWNLOAD_PATH + "LELstudentUnit";
    }

    /**
     *    添加数据
     */
    @Override
    protected void convert(BaseViewHolder helper, UnitModulesChild item) {
        if (item == null){
            return;
        }
        // 获取当前坐标
        int positon = helper.getLayoutPosition();
        RelativeLayout rlOpwChildItembg = helper.getView(R.id.rlOpwChildItembg);
        ImageView ivOpwChildItemImg = helper.getView(R.id.ivOpwChildItemImg);
        // Even positions get no top margin and move down and back; odd positions get a dp_60 top
        // margin and move up and back. For example, position 3 sits dp_60 lower and animates 0,
        // then -dp_60, then 0.
        LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) rlOpwChildItembg.getLayoutParams();

        // Theme 55 adds dp_20 margins on both sides of the card; the cast expects the card to be
        // the RecyclerView item's root.
        if (book.getThemType() == 55){
            LinearLayout llOpwChildItemBg = helper.getView(R.id.llOpwChildItemBg);
            RecyclerView.LayoutParams mParams2 = (RecyclerView.LayoutParams) llOpwChildItemBg.getLayoutParams();
            mParams2.leftMargin = (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_20);
            mParams2.rightMargin = (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_20);
            llOpwChildItemBg.setLayoutParams(mParams2);
        }

        // 设置需偏移的值
        if (positon % 2 == 0){
            // 上下边距距离
            mParams.setMargins(0,0,0,0);
            // 设置上下移动动画
            setAnimation(rlOpwChildItembg,true);
        }else {
            // 上下边距距离
            mParams.setMargins(0,(int)context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_60),0,0);
            // 设置上下移动动画
            setAnimation(rlOpwChildItembg,false);
        }
        // 锁图标：free为0时显示并可点击
        if(item.getFree() == 0){
            helper.setGone(R.id.ivOpwChildItemLock,true);
            // Clicks on the lock are reported through the base adapter's item-child click
            // listener.
            helper.addOnClickListener(R.id.ivOpwChildItemLock);
        }else{
            helper.setGone(R.id.ivOpwChildItemLock,false);
        }
        // 句子封面图
        Glide.with(context)
                .load(item.getCoverUrl())
                .fitCenter()
                .placeholder(R.mipmap.opwchild_zhanweitu)
                .error(R.mipmap.opwchild_zhanweitu)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(ivOpwChildItemImg);
        // Only items that have a zip URL have their local folder checked.
        if (!TextUtils.isEmpty(item.getZipUrl())){
            isLocationFile(item, helper);
        }
    }

    /**
     *   检查本地解压目录下的文件
     */
    private void isLocationFile(UnitModulesChild item, BaseViewHolder helper) {
        // 文件名：英文名+单元名&版本
        String path = item.getEnName() +item.getUnitName() +"&"+  item.getVersion();
        // The swap changes the shared base path to this item's folder before the delete below.
        if (item.getModuleTypeId() == 12){
            // String replace swaps the folder suffix both ways. After a type-12 item the base ends
            // in LELstudentPic, and the next item of any other type switches it back to
            // LELstudentUnit.
            decZipToFile = decZipToFile.replace("LELstudentUnit","LELstudentPic");
        }else{
            decZipToFile = decZipToFile.replace("LELstudentPic", "LELstudentUnit");
        }
        // The path is base/bookName/enName+unitName&version; for example, enName "A", unitName
        // "U1" and version 2 give ".../LELstudentUnit/<bookName>/AU1&2".
        StringTUtils.fileDeleteNOComFile(decZipToFile+"/"+book.getBookName()+"/"+path);
    }

    /**
     *   相对于UI上线移动的动画
     * @param ivItem
     * @param isTop
     */
    private void setAnimation(RelativeLayout ivItem, boolean isTop) {
        // The loop runs backwards so remove(i) doesn't skip entries. It cancels any animator still
        // on this view, because a recycled holder binds the same view again and would otherwise
        // run several animators on it.
        for (int i = objectAnimators.size() - 1; i >= 0; i--) {
            ObjectAnimator old = objectAnimators.get(i);
            if (old != null && old.getTarget() == ivItem) {
                old.cancel();
                objectAnimators.remove(i);
            }
        }
        // Keyframes 0, ±dp_60 (truncated to int), 0 make the card return to its resting place;
        // isTop moves it down by a positive offset.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(
                ivItem, "translationY", 0,
                isTop ? (int)context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_60) :
                        -(int)context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_60),0);

        // One cycle takes 6 seconds and repeats until the animator is cancelled.
        translationY.setDuration(6000);
        translationY.setRepeatCount(ValueAnimator.INFINITE);
        translationY.start();
        if (!objectAnimators.contains(translationY)){
            objectAnimators.add(translationY);
        }
    }

    // 停止动画
    public void cancelObjectAnimators(){
        // The animators are cancelled but kept in the list; a later bind on the same view removes
        // its entry.
        for (int i = 0; i < objectAnimators.size(); i++) {
            ObjectAnimator objectAnimator = objectAnimators.get(i);
            if (objectAnimator != null){
                objectAnimator.cancel();
            }
        }
    }
}
