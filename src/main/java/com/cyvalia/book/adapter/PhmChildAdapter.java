/*
 * Binds a list of PhmUnitModule rows into a multi-type RecyclerView list, giving each row a
 * number, a status mark, a lock icon and a clickable background. The constructor picks one pair of
 * layouts from the type value, and convert uses the same type to choose how to bind. For types 21,
 * 35, 36 and 37 a row gets a number or read background plus a remotely loaded icon. For other
 * types, setNumberBackground draws either a Lottie bouncing-number animation or a static numbered
 * image. The row position decides the number, the separator, and which animation or image is used.
 */
package com.cyvalia.book.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvalia.api.entity.book.PhmUnitModule;
import com.cyvalia.book.R;

import java.util.List;

public class PhmChildAdapter extends BaseMultiItemQuickAdapter<PhmUnitModule, BaseViewHolder> {

    // 数据
    private List<PhmUnitModule> data;

    // 类型
    private int type;

    public PhmChildAdapter(List<PhmUnitModule> data, int type) {
        super(data);
        this.data = data;
        this.type = type;
        // Item types 1 and 2 each map to one layout of the chosen pair, and each row's own item
        // type decides which of the two is inflated.
        if (type == 21||type==35||type==36||type==37) {
            addItemType(1, R.layout.phmchild_car_item);
            addItemType(2, R.layout.phmchild_car_items);
        } else {
            addItemType(1, R.layout.phmchild_item);
            addItemType(2, R.layout.phmchild_items);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, PhmUnitModule item) {
        if(item==null){
            return;
        }
        int position = helper.getLayoutPosition();
        // The separator is hidden only on the last row, judged against the list given to the
        // constructor.
        helper.setVisible(R.id.ivPhmChildItemLine, position != data.size() - 1);
        // Numbers are 1-based, so position 0 shows "1".
        helper.setText(R.id.tvPhmChildItemNumb, (position + 1) + "");
        // Status 1 shows a tick on a green oval, status 2 an orange oval, and any other value a
        // blue oval.
        if (item.getStatus() == 1) {
            helper.setImageResource(R.id.PhmChildItemComStuas, com.cyvalia.common.R.mipmap.phm_itemgou);
            helper.setBackgroundRes(R.id.PhmChildItemComStuas, com.cyvalia.common.R.drawable.greenovel_bg);
        } else if (item.getStatus() == 2) {
            helper.setImageResource(R.id.PhmChildItemComStuas, com.cyvalia.common.R.drawable.orangeovel_bg);
            helper.setBackgroundRes(R.id.PhmChildItemComStuas, com.cyvalia.common.R.drawable.orangeovel_bg);
        } else {
            helper.setImageResource(R.id.PhmChildItemComStuas, com.cyvalia.common.R.drawable.blueovel_bg);
            helper.setBackgroundRes(R.id.PhmChildItemComStuas, com.cyvalia.common.R.drawable.blueovel_bg);
        }

        if (type == 21||type==35||type==36||type==37) {
            // Module type 2 gets the read background and an empty number; any other module type
            // shows its 1-based position.
            if (item.getModuleType()==2){
                helper.setBackgroundRes(R.id.rlPhmChildItemBg,com.cyvalia.common.R.drawable.phmitem_number_inread21);
                helper.setText(R.id.tvPhmItemNumb, "");
            } else {
                helper.setText(R.id.tvPhmItemNumb, (position + 1) + "");
                helper.setBackgroundRes(R.id.rlPhmChildItemBg, com.cyvalia.common.R.drawable.phmitem_number_in21);
            }

            ImageView imageview = helper.getView(R.id.ivPhmChildItemTip);
            Glide.with(mContext).load(item.getIcon()).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageview);
        } else {
            // For the remaining types, setNumberBackground draws the number inside
            // tvPhmChildItemNumb.
            setNumberBackground(helper, position, item);
        }
        // The lock shows only when free is 0.
        helper.setVisible(R.id.ivPhmChildItemSuo, item.getFree() == 0);
        // Registers the background as a child click, which is reported to the adapter's item-child
        // click listener rather than its item click listener.
        helper.addOnClickListener(R.id.rlPhmChildItemBg);
    }

    /**
     * Switches a row between the animated and the static number, and each branch resets the other
     * view, because a recycled holder may still show what an earlier row left visible.
     */
    private void setNumberBackground(BaseViewHolder helper, int position, PhmUnitModule item) {
        LottieAnimationView lavPhmChildItemNumb = helper.getView(R.id.lavPhmChildItemNumb);
        TextView tvPhmChildItemNumb = helper.getView(R.id.tvPhmChildItemNumb);
        if (item.getStatus() == 2 && type != 21) {
            if (tvPhmChildItemNumb.getVisibility() == View.VISIBLE) {
                tvPhmChildItemNumb.setVisibility(View.GONE);
            }
            lavPhmChildItemNumb.setVisibility(View.VISIBLE);

            if (lavPhmChildItemNumb.getVisibility() == View.GONE) {
                lavPhmChildItemNumb.setVisibility(View.VISIBLE);
            }
            // Animation files are numbered by position up to 10, and positions past 9 fall back to
            // 1; e.g. position 7 gives balljump/8.json and position 12 gives balljump/1.json.
            int index = 1;
            if (position <= 9) {
                index = position + 1;
            }
            String jsonP = "balljump/" + index + ".json";

            String images = "";
            // Image folders repeat every six rows for positions 0 to 9, so position 7 uses
            // images_2. Positions 4 and 5 use images_5 and images_6, and positions above 9 use
            // images_1.
            if (position == 0 || position == 6) {
                images = "balljump/images_" + 1;
            } else if (position == 1 || position == 7) {
                images = "balljump/images_" + 2;
            } else if (position == 2 || position == 8) {
                images = "balljump/images_" + 3;
            } else if (position == 3 || position == 9) {
                images = "balljump/images_" + 4;
            } else {
                images = "balljump/images_" + index;
            }
            setAnimation(lavPhmChildItemNumb, images, jsonP);
        } else {
            if (lavPhmChildItemNumb.getVisibility() == View.VISIBLE) {
                // Stops a running animation before hiding it, so that a row reused from an
                // animated one does not keep playing.
                lavPhmChildItemNumb.cancelAnimation();
                lavPhmChildItemNumb.setVisibility(View.GONE);
            }

            int imagesIndex = -1;
            // Static backgrounds cycle every six rows: position 8 gives 8 % 6 = 2, so phm_3.
            int index = position % 6;
            if (index == 0) {
                imagesIndex = R.mipmap.phm_1;
            } else if (index == 1) {
                imagesIndex = R.mipmap.phm_2;
            } else if (index == 2) {
                imagesIndex = R.mipmap.phm_3;
            } else if (index == 3) {
                imagesIndex = R.mipmap.phm_4;
            } else if (index == 4) {
                imagesIndex = R.mipmap.phm_5;
            } else if (index == 5) {
                imagesIndex = R.mipmap.phm_6;
            }

            if (tvPhmChildItemNumb.getVisibility() == View.GONE) {
                tvPhmChildItemNumb.setVisibility(View.VISIBLE);
            }
            helper.setBackgroundRes(R.id.tvPhmChildItemNumb, imagesIndex);
        }
    }

    private void setAnimation(LottieAnimationView lavPhmChildItemNumb, String images, String json) {
        // The image folder is set before the JSON, so the bitmaps the animation references are
        // looked up there.
        lavPhmChildItemNumb.setImageAssetsFolder(images);
        lavPhmChildItemNumb.setAnimation(json);
        lavPhmChildItemNumb.playAnimation();
    }
}
