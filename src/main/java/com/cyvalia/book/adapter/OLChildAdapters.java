/*
 * Renders a horizontal chain of lesson nodes. Each row's position sets the connector, the left
 * overlap and an up-down zigzag, and the item sets the names, icon, and lock or progress state.
 * The stored data list is used only to find the last row, which gets no connector. Progress comes
 * from a fraction and is scaled to a 0 to 100 bar.
 */
package com.cyvalia.book.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvalia.api.entity.online.OsLeesonChild;
import com.cyvalia.book.R;

import java.util.List;

public class OLChildAdapters extends BaseQuickAdapter<OsLeesonChild, BaseViewHolder> {
    private Context context;
    /**
     * Kept so a row's position can be compared with the list size to find the last item.
     */
    private List<OsLeesonChild> data;

    public OLChildAdapters(int layoutResId, List<OsLeesonChild> data, Context context) {
        super(layoutResId, data);

        this.context = context;
        this.data = data;
    }


    @Override
    protected void convert(BaseViewHolder helper, OsLeesonChild item) {

        // Positions are compared directly with data indices, so they only match while no header
        // rows come before the data.
        int layoutPosition = helper.getLayoutPosition();

        ImageView iv_image = helper.getView(R.id.ivOLChildImage);
        RelativeLayout rl_image = helper.getView(R.id.rlOLChildImage);
        ImageView ivOLChildImageGan = helper.getView(R.id.ivOLChildImageGan);

        RelativeLayout.LayoutParams resultlp_Image = (RelativeLayout.LayoutParams) rl_image.getLayoutParams();
        RelativeLayout.LayoutParams resultlp_Gan = (RelativeLayout.LayoutParams) ivOLChildImageGan.getLayoutParams();
        // The last node hides its connector and sets its width to 0 so it takes no space. Every
        // other node restores WRAP_CONTENT, because recycled views keep the old params.
        if (layoutPosition == data.size() - 1) {
            helper.setVisible(R.id.ivOLChildImageGan, false);
            resultlp_Gan.width = 0;
        } else {
            helper.setVisible(R.id.ivOLChildImageGan, true);
            resultlp_Gan.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        }
        // Every node except the first gets a dp_m_12 left margin. The first gets no margins.
        if (layoutPosition != 0) {
            resultlp_Image.setMargins((int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_m_12), 0, 0, 0);
        } else {
            resultlp_Image.setMargins(0, 0, 0, 0);
        }
        // Even positions drop by dp_27 and use the right-pointing connector, while odd positions
        // stay at the top with the left one. The left margin set above is kept, so position 0 gets
        // left 0 and top dp_27, and position 1 gets left dp_m_12 and top 0.
        if (layoutPosition % 2 == 0) {
            resultlp_Image.setMargins(resultlp_Image.leftMargin, (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_27), 0, 0);
            ivOLChildImageGan.setImageResource(R.mipmap.oslessontemright);
        }else {
            resultlp_Image.setMargins(resultlp_Image.leftMargin, 0, 0, 0);
            ivOLChildImageGan.setImageResource(R.mipmap.oslessontemleft);
        }

        // Empty names are cleared explicitly so a recycled row does not show the previous text.
        if (!TextUtils.isEmpty(item.getCnName())) {
            helper.setText(R.id.tvOLChildItemName, item.getCnName());
        } else {
            helper.setText(R.id.tvOLChildItemName, "");
        }
        if (!TextUtils.isEmpty(item.getEnName())) {
            helper.setText(R.id.tvOLChildItemNameEn, item.getEnName());
        } else {
            helper.setText(R.id.tvOLChildItemNameEn, "");
        }


        // The same image serves as placeholder and error image.
        Glide.with(context.getApplicationContext())
                .load(item.getIcon())
                .placeholder(R.mipmap.oslessontemzhanweitu)
                .error(R.mipmap.oslessontemzhanweitu)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(iv_image);

        // Resets the bar to 0 out of 100 before the state checks.
        helper.setProgress(R.id.osPropress, 0, 100);
        // A node is locked when free == 0, or when it is free but status == 0. Only unlocked nodes
        // show progress.
        if (item.getFree() == 0) {
            helper.setVisible(R.id.ivOLChlidLock, true);
            helper.setVisible(R.id.rlOLChlidProgress, false);
        } else {
            if (item.getStatus() == 0) {
                helper.setVisible(R.id.ivOLChlidLock, true);
                helper.setVisible(R.id.rlOLChlidProgress, false);
            } else {
                helper.setVisible(R.id.ivOLChlidLock, false);
                helper.setVisible(R.id.rlOLChlidProgress, true);

                // The fraction is scaled and truncated, so 0.456 becomes 45. A zero value is drawn
                // as 1 out of 100.
                int progress = (int) (item.getProgress() * 100);

                ProgressBar view = helper.getView(R.id.osPropress);
                if (progress == 0) {
                    view.setProgress(1);
                } else {
                    view.setProgress(progress);
                }
            }
        }
    }
}
