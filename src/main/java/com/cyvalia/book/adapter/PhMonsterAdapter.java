/*
 * Draws a path of nodes, each with road pieces on both sides except at the two ends, a number
 * badge, a progress bar, a lock and an icon. The item's type picks one of two layouts. The open
 * type passed in decides whether the badge uses showSort with a colored background or the plain
 * sort value. The image area is a child-click target, so the adapter's owner handles taps.
 */
package com.cyvalia.book.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvalia.api.entity.book.NewBookFunOLChild;
import com.cyvalia.book.R;

import java.util.List;

public class PhMonsterAdapter extends BaseMultiItemQuickAdapter<NewBookFunOLChild, BaseViewHolder> {
    private Context context;
    private List<NewBookFunOLChild> data;
    /**
     * The open type, which selects how the number badge is styled.
     */
    private int typle;

    public PhMonsterAdapter(List<NewBookFunOLChild> data, Context context, int mOpenType) {
        super(data);
        this.context = context;
        this.data = data;
        this.typle = mOpenType;

        // Each item's item type must be 1 or 2 for a layout to be found.
        addItemType(1, R.layout.phmonster_item);
        addItemType(2, R.layout.phmonsters_item);
    }


    @Override
    protected void convert(BaseViewHolder helper, NewBookFunOLChild item) {

        if (item == null) {
            return;
        }
        ImageView ivPHMonsterItemRoadLeft = helper.getView(R.id.ivPHMonsterItemRoadLeft);
        ImageView ivPHMonsterItemRoadRight = helper.getView(R.id.ivPHMonsterItemRoadRight);
        LinearLayout llPHMonsterItemNumb = helper.getView(R.id.llPHMonsterItemNumb);

        int layoutPosition = helper.getLayoutPosition();
        // The first node hides the left road and pads dp_80 on the left. The last node hides the
        // right road and pads dp_80 on the right. A one-item list takes the first branch, so its
        // right road stays visible.
        if (layoutPosition == 0) {
            ivPHMonsterItemRoadLeft.setVisibility(View.GONE);
            ivPHMonsterItemRoadRight.setVisibility(View.VISIBLE);
            llPHMonsterItemNumb.setPadding((int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_80), 0, 0, 0);
        } else if (layoutPosition == data.size() - 1) {
            ivPHMonsterItemRoadRight.setVisibility(View.GONE);
            ivPHMonsterItemRoadLeft.setVisibility(View.VISIBLE);
            llPHMonsterItemNumb.setPadding(0, 0, (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_80), 0);
        } else {
            ivPHMonsterItemRoadLeft.setVisibility(View.VISIBLE);
            ivPHMonsterItemRoadRight.setVisibility(View.VISIBLE);
            llPHMonsterItemNumb.setPadding(0, 0, 0, 0);
        }


        TextView tvPHMonsterItemNumb = helper.getView(R.id.tvPHMonsterItemNumb);
        // Open types 21, 35, 36 and 37 show showSort on the phmitem_number21 background at size
        // 13. Every other open type shows sort.
        if (typle == 21 || typle == 35 || typle == 36 || typle == 37) {
            tvPHMonsterItemNumb.setBackgroundResource(com.cyvalia.common.R.drawable.phmitem_number21);
            tvPHMonsterItemNumb.setText(item.getShowSort() + "");
            tvPHMonsterItemNumb.setTextSize(13);
            try {
                // The color comes as hex without "#", so "FF6600" becomes "#FF6600". A malformed
                // or null value makes parseColor throw; the exception is caught and the text color
                // is left unchanged.
                tvPHMonsterItemNumb.setTextColor(Color.parseColor("#" + item.getSortFontColor()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            tvPHMonsterItemNumb.setText(item.getSort() + "");
        }


        // The fraction is scaled to percent, so 0.3 becomes 30. A zero value is drawn as 1.
        if (item.getProgress() == 0) {
            helper.setProgress(R.id.pbPHMonsterItem, 1);
        } else {
            helper.setProgress(R.id.pbPHMonsterItem, (int) (item.getProgress() * 100));
        }

        // The lock is shown exactly when status == 0.
        helper.setVisible(R.id.ivPHMonsterItemSuo, item.getStatus() == 0);
        ImageView ivPHMonsterItemImg = helper.getView(R.id.ivPHMonsterItemImg);

        // The grey node image shows until the icon loads.
        Glide.with(context.getApplicationContext()).load(item.getIcon()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.phm_itemdi_huise).into(ivPHMonsterItemImg);//放的默认
        if (TextUtils.isEmpty(item.getCnName())) {
            helper.setText(R.id.tvPHMonsterItemName, "");
        } else {
            helper.setText(R.id.tvPHMonsterItemName, item.getCnName());
        }

        // Taps on the image area are reported as child clicks to the adapter's listener.
        helper.addOnClickListener(R.id.rlPHMonsterItemImg);

    }
}
