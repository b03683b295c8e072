/*
 * Binds each SparkBookPojo to an icon, a lock marker and a stroked name label. The label text
 * comes from getCnName, getFtName or getEnName, depending on the language checks in AreaUtilKt,
 * and its stroke color comes from the item.
 */
package com.cyvalia.book.adapter;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvalia.api.entity.spark.SparkBookPojo;
import com.cyvalia.book.R;
import com.cyvalia.common.util.AreaUtilKt;
import com.cyvalia.common.view.textview.StrokeTextView;

import java.util.List;

public class PicBookChildAdapter extends BaseQuickAdapter<SparkBookPojo, BaseViewHolder> {

    // 上下文
    private Context context;

    public PicBookChildAdapter(int layoutResId, List<SparkBookPojo> data, Context context) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, SparkBookPojo item) {
        if (item == null) {
            return;
        }
        ImageView iv = helper.getView(R.id.ivPicBookChildImg);
        // The same placeholder image shows while loading and after a failed load.
        Glide.with(context).load(item.getIcon()).placeholder(R.mipmap.picsbook_zhanweitu).
                error(R.mipmap.picsbook_zhanweitu).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv);
        // The lock is visible only when free is 0, and free must be non-null because it is
        // unboxed.
        helper.setGone(R.id.ivPicBookChildSuo, item.getFree().intValue() == 0);
        StrokeTextView stvPicBookChildName = helper.getView(R.id.stvPicBookChildName);

        int dp150 = (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_150);
        int dp63 = (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_63);
        // A new 150 by 63 dp layout is built on every bind and set on the label, so the label's
        // size is fixed here whatever the item layout declares.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dp150, dp63);
        String text;
        // Chinese takes priority. languageFt is checked only when languageZh is false, and the
        // English name is used when neither matches.
        boolean languageZh = AreaUtilKt.languageZh(context);
        if (languageZh) {
            text = item.getCnName();
        } else {
            boolean languageFt = AreaUtilKt.languageFt(context);
            if (languageFt) {
                text = item.getFtName();
            } else {
                text = item.getEnName();
            }
        }
        stvPicBookChildName.setText(text);
        stvPicBookChildName.setGravity(Gravity.CENTER);
        stvPicBookChildName.setLayoutParams(layoutParams);
        // The stroke color comes from each item's font color, so it is set again on every bind.
        stvPicBookChildName.setStrokeColor(item.getFontColor());
    }
}
