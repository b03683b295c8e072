/*
 * Binds UnitChildsOut rows into four layouts keyed by item types 0 to 3. Every row gets a
 * localized name and a Glide-loaded icon. Types 0 and 1 add a status badge, and type 0 also shows
 * a next arrow and an icon background that cycles with position. Type 2 only toggles the tip view
 * by status, and type 3 gets nothing more.
 */
package com.cyvalia.book.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvalia.api.entity.online.UnitChildsOut;
import com.cyvalia.book.R;
import com.cyvalia.common.util.AreaUtilKt;

import java.util.List;

public class QueryUnitDataAdapter extends BaseMultiItemQuickAdapter<UnitChildsOut, BaseViewHolder> {

    // 数据
    private List<UnitChildsOut> data;

    public QueryUnitDataAdapter(List<UnitChildsOut> data) {
        super(data);
        this.data = data;
        // The item's type value picks which of these layouts is inflated, and convert then
        // branches on the same value through getItemViewType.
        addItemType(0, R.layout.queryunitdata_item);
        addItemType(1, R.layout.queryunitdata1_item);
        addItemType(2, R.layout.item_query_unit_data_2);
        addItemType(3, R.layout.item_query_unit_data_3);
    }

    @Override
    protected void convert(BaseViewHolder helper, UnitChildsOut item) {
        if(item==null){
            return;
        }
        int position = helper.getLayoutPosition();
        // Only Chinese and English are chosen between here, so any language other than Chinese
        // falls to the English name.
        boolean languageZh = AreaUtilKt.languageZh(mContext);
        String name;
        if (languageZh) {
            name = item.getCnName();
        } else {
            name = item.getEnName();
        }
        helper.setText(R.id.tvQueryUnitDataItemName, name);
        Glide.with(mContext).load(item.getIcon()).diskCacheStrategy(DiskCacheStrategy.ALL).into((ImageView) helper.getView(R.id.ivQueryUnitDataItemImag));

        if (helper.getItemViewType() == 0 || helper.getItemViewType() == 1) {
            // Status 1 shows a tick on green, 2 an orange oval, and any other value a blue oval.
            if (item.getStatus() == 1) {
                helper.setImageResource(R.id.tvQueryUnitDataItemTip, R.mipmap.querydatagou);
                helper.setBackgroundRes(R.id.tvQueryUnitDataItemTip, com.cyvalia.common.R.drawable.greenovel_bg);
            } else if (item.getStatus() == 2) {
                helper.setImageResource(R.id.tvQueryUnitDataItemTip, com.cyvalia.common.R.drawable.orangeovel_bg);
                helper.setBackgroundRes(R.id.tvQueryUnitDataItemTip, com.cyvalia.common.R.drawable.orangeovel_bg);
            } else {
                helper.setImageResource(R.id.tvQueryUnitDataItemTip, com.cyvalia.common.R.drawable.blueovel_bg);
                helper.setBackgroundRes(R.id.tvQueryUnitDataItemTip, com.cyvalia.common.R.drawable.blueovel_bg);
            }
            if (helper.getItemViewType() == 0) {
                // 最后一项隐藏
                helper.setVisible(R.id.ivQueryUnitDataItemNext, position != data.size() - 1);
                // Position modulo 5 cycles the icon background through five drawables; e.g.
                // position 7 gives 2, which is dyellowtwentyfour_bg.
                showImageBg(helper.getLayoutPosition() % 5, helper);
            }
        } else if (helper.getItemViewType() == 2) {
            // For type 2 the tip is shown when status is 1 and removed from the layout otherwise,
            // since setGone's flag means visible.
            if (item.getStatus() == 1) {
                helper.setGone(R.id.tvQueryUnitDataItemTip, true);
            } else {
                helper.setGone(R.id.tvQueryUnitDataItemTip, false);
            }
        }
    }

    private void showImageBg(int i, BaseViewHolder helper) {
        // The starting value equals the case for 0, so any index outside 0 to 4 also falls back to
        // it.
        int bgInt = com.cyvalia.common.R.drawable.rectangle_so_c4fa64_24;

        if (i == 0) {
            bgInt = com.cyvalia.common.R.drawable.rectangle_so_c4fa64_24;
        } else if (i == 1) {
            bgInt = com.cyvalia.common.R.drawable.orangetwentyfour_bg;
        } else if (i == 2) {
            bgInt = com.cyvalia.common.R.drawable.dyellowtwentyfour_bg;
        } else if (i == 3) {
            bgInt = com.cyvalia.common.R.drawable.rectangle_so_fa94a7_24;
        } else if (i == 4) {
            bgInt = com.cyvalia.common.R.drawable.violettwentyfour_bg;
        }
        helper.setBackgroundRes(R.id.llQueryUnitDataItemImag, bgInt);
    }
}
