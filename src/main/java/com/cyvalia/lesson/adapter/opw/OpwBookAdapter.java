/*
 * Shows book units as a horizontal chain of cover images joined by connector lines. The last unit
 * hides its line. Theme 55 overlaps every unit after the first by a negative dp_m_30 margin and
 * shifts the line. Other themes choose margins and a placeholder from the unit's icon type.
 * Margins are reset at the start of each bind so a recycled row doesn't carry the previous unit's
 * offsets.
 */
package com.cyvalia.lesson.adapter.opw;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvalia.api.entity.unit.UnitModules;
import com.cyvalia.lesson.R;

import java.util.List;

/**
 * 对应报错后的单元
 */
public class OpwBookAdapter extends BaseQuickAdapter<UnitModules, BaseViewHolder> {

    // 单元的list
    private List<UnitModules> datas;

    // 主题类型
    private int them;

    /**
     * The same list given to the base adapter is also kept in datas to find the last position.
     */
    public OpwBookAdapter(int layoutResId, List<UnitModules> data, int them) {
        super(layoutResId, data);
        this.datas = data;
        // them selects the layout; 55 takes the overlapping-chain branch, and any other value
        // takes the icon-type branch.
        this.them = them;
    }

    @Override
    protected void convert(BaseViewHolder helper, UnitModules item) {
        if (item == null) {
            return;
        }
        int positon = helper.getLayoutPosition();
        ImageView ivOpwItemUnit = helper.getView(R.id.ivOpwItemUnit);
        LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) ivOpwItemUnit.getLayoutParams();
        ImageView ivOpwItemLine = helper.getView(R.id.ivOpwItemLine);
        LinearLayout.LayoutParams mParams2 = (LinearLayout.LayoutParams) ivOpwItemLine.getLayoutParams();
        // With 4 units, only position 3 hides the connector line.
        if (positon == datas.size() - 1) {
            ivOpwItemLine.setVisibility(View.GONE);
        } else {
            ivOpwItemLine.setVisibility(View.VISIBLE);
        }

        // Placeholder 1 is the default, so an unknown icon type still gets an image while the
        // cover loads or when it fails.
        int defult = R.mipmap.opwzhanweitu1;
        // 复用的item先清除之前设置的margin
        mParams.setMargins(0, 0, 0, 0);
        mParams2.setMargins(0, 0, 0, 0);
        if (them == 55) {
            if (positon != 0) {
                // 除第一个外其他所有单元需要设置margin
                mParams.setMargins((int) mContext.getResources().getDimension(com.cyvalia.common.R.dimen.dp_m_30), 0, 0, 0);
            }
            // The line's left margin is set on every theme-55 row, including the first, unlike the
            // unit's margin.
            mParams2.leftMargin = (int) mContext.getResources().getDimension(com.cyvalia.common.R.dimen.dp_m_30);
            mParams2.bottomMargin = (int) mContext.getResources().getDimension(com.cyvalia.common.R.dimen.dp_32);
            ivOpwItemLine.setLayoutParams(mParams2);
        } else {
            // Icon type 1 uses a dp_m_8 overlap from the second unit on. Type 2 always uses
            // dp_m_16 and moves the line down by dp_70. Any other type keeps placeholder 1 and
            // no margins.
            if (item.getUnitIconType() == 1) {
                // 第一种
                defult = R.mipmap.opwzhanweitu1;
                if (positon != 0) {
                    mParams.setMargins((int) mContext.getResources().getDimension(com.cyvalia.common.R.dimen.dp_m_8), 0, 0, 0);
                }
            } else if (item.getUnitIconType() == 2) {
                // 第二种
                defult = R.mipmap.opwzhanweitu2;
                mParams.setMargins((int) mContext.getResources().getDimension(com.cyvalia.common.R.dimen.dp_m_16), 0, 0, 0);
                // The line's left margin is dp_m_25 here, which differs from the dp_m_16 used for
                // the unit.
                mParams2.setMargins((int) mContext.getResources().getDimension(com.cyvalia.common.R.dimen.dp_m_25), 0, 0, (int) mContext.getResources().getDimension(com.cyvalia.common.R.dimen.dp_70));
            }
        }

        // 设置封面图
        Glide.with(mContext).load(item.getUnitIcon())
                .placeholder(defult)
                .error(defult)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(ivOpwItemUnit);
    }
}
