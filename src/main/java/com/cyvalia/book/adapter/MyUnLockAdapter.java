/*
 * Binds each unlocked-book row: cover image, name, unlock date, unlock duration and a button whose
 * look and clickability depend on the item. Rows with marketing flag 1 show the experience icon
 * and a name suffix, and they never get an active button. Taps on an active button go to the
 * adapter's child-click listener.
 */
package com.cyvalia.book.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvalia.api.entity.book.UnlockBook;
import com.cyvalia.book.R;

import java.util.List;

public class MyUnLockAdapter extends BaseQuickAdapter<UnlockBook, BaseViewHolder> {


    public MyUnLockAdapter(int layoutResId, List<UnlockBook> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, UnlockBook item) {
        if (item == null) {
            return;
        }

        // setGone shows the experience icon when the marketing flag is 1 and otherwise hides it so
        // it takes no space.
        holder.setGone(R.id.ivExperience,item.getMarketingFlag()==1);

        ImageView imageView = holder.getView(R.id.ivMyUnLockedItemBookImg);

        // Glide keeps both the source and the resized image in its disk cache, and the placeholder
        // shows until the cover loads.
        Glide.with(mContext).load(item.getBookCoverUrl()).placeholder(com.cyvalia.common.R.drawable.ic_default_img).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
        if (TextUtils.isEmpty(item.getBookName())) {
            holder.setText(R.id.ivMyUnLockedItemBookName, "");
        } else {
            if(item.getMarketingFlag()==1){
                holder.setText(R.id.ivMyUnLockedItemBookName, item.getBookName()+" "+mContext.getString(com.cyvalia.common.R.string.experience_version));
            }else {
                holder.setText(R.id.ivMyUnLockedItemBookName, item.getBookName());
            }
        }
        if (TextUtils.isEmpty(item.getUseDate())) {
            // The label and its colon stay even when no date is set.
            holder.setText(R.id.ivMyUnLockedItemUnLockDate, mContext.getString(R.string.unlock_date) + "：");
        } else {
            holder.setText(R.id.ivMyUnLockedItemUnLockDate, mContext.getString(R.string.unlock_date) + "：" + item.getUseDate());
        }

        // Book version 2 shows a long-term text in place of the day count.
        if(item.getBookVersion()==2){
            holder.setText(R.id.ivMyUnLockedItemUnLockNumb, mContext.getString(R.string.changqiyouxiao));
        }else {
            holder.setText(R.id.ivMyUnLockedItemUnLockNumb, mContext.getString(R.string.unlock_day) + "：" + item.getUseDays() + mContext.getString(R.string.day));
        }


        // The button is active only when isUpdate is true and the row is not a marketing item. The
        // other branch clears the listener and clickability because a recycled holder may still
        // carry them from an earlier active row.
        if (item.isUpdate() && item.getMarketingFlag() != 1) {
            holder.setBackgroundRes(R.id.tvMyUnLockedItemBtn, com.cyvalia.common.R.drawable.solid_btn_main_r25);
            holder.addOnClickListener(R.id.tvMyUnLockedItemBtn);
        } else {
            holder.setBackgroundRes(R.id.tvMyUnLockedItemBtn, com.cyvalia.common.R.drawable.solid_btn_gray_r25);
            holder.getView(R.id.tvMyUnLockedItemBtn).setOnClickListener(null);
            holder.getView(R.id.tvMyUnLockedItemBtn).setClickable(false);
        }
    }
}
