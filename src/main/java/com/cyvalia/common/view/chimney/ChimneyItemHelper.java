/*
 * Drives one chimney. Its three cube views fill in order as cube data is added, and a bound layout
 * slides while a bound text view shows the chimney's content. addData stores the data and then
 * redraws every held item into the view at the same position. setData and bindTextView must come
 * before startAnimation, and bindTextView before setUnClickAble.
 */
package com.cyvalia.common.view.chimney;

import android.content.Context;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class ChimneyItemHelper extends BaseChimneyItemHelper {

    Context context;
    RelativeLayout animView;
    TextView tvContent;
    ChimneyItemData chimneyItemData;



    private int maxCount;


    public ChimneyItemHelper(List<ImageView> ivs, List<RelativeLayout> rls, Context context) {

        this.context = context;
        // views is still empty at this point, so this call hides nothing.
        resetView();
        maxCount = 3;
        initBaseCube(ivs, rls);
    }


    private void initBaseCube(List<ImageView> ivs, List<RelativeLayout> rls) {
        //只有正好三组视图时才创建方块
        if (ivs.size() != 3 || rls.size() != 3) {
            return;
        }

        for (int i = 0; i < ivs.size(); i++) {
            views.add(new BaseCube(rls.get(i), ivs.get(i)));
        }

    }

    //把data添加到重用的view里
    public boolean addData(CubeData data) {
        // showView runs even when add refused the data, redrawing the items already held.
        boolean hasAddData = add(data);
        showView();
        return hasAddData;
    }

    private void showView() {
        for (int i = 0; i < list.size(); i++) {
            // Item i always goes to view i, so the first three added items fill the views left to
            // right.
            views.get(i).setData(list.get(i));
            views.get(i).show(context);
        }
    }

    @Override
    @Deprecated
    //不要调用此方法,因为逻辑不在这里判断
    public boolean isFull() {
        // maxCount is fixed at 3 in the constructor, so full means exactly three stored items.
        if (list.size() == maxCount && list.size() > 0) {
            return true;
        }

        return false;
    }

    public String getId() {
        return chimneyItemData.getId();
    }

    //滑动动画
    public void bindParentView(RelativeLayout rl) {
        animView = rl;
    }

    //进行滑动动画前需绑定textview
    public void bindTextView(TextView tv) {
        tvContent = tv;
    }

    //开始滑动动画
    public void startAnimation(Animation animation) {
        // The text is set when the animation starts, so it reflects the data from the latest
        // setData call.
        tvContent.setText(chimneyItemData.getContent());
        animView.startAnimation(animation);
    }

    public void setData(ChimneyItemData data) {
        chimneyItemData = data;
    }

    public void setUnClickAble() {
        tvContent.setClickable(false);
    }
}
