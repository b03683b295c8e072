/*
 * Binds the left-hand list of a matching exercise through BaseQuickAdapter. Each DragImg shows its
 * source picture, and once isDone is true it also shows the picture copied from the right side in
 * an overlay view. Only completed rows react to touch. For those rows, every raw MotionEvent is
 * forwarded with the row's layout position to the OnDragItemOnTouchListener set through
 * setDragItemClickListener, which must be set before such rows are touched.
 */
package com.cyvalia.lesson.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvalia.api.entity.lesson.DragImg;
import com.cyvalia.lesson.R;

import java.util.List;

public class DragRecLefViewAdapter extends BaseQuickAdapter<DragImg, BaseViewHolder> {
    private Context context;
    public DragRecLefViewAdapter(int layoutResId,List data ,Context mContext) {
        super(layoutResId, data);
        this.context=mContext;
    }

    private OnDragItemOnTouchListener listener;

    @Override
    protected void convert(BaseViewHolder helper, final DragImg item) {
        // A null item leaves the recycled row exactly as it was last bound.
        if (item==null){
            return;
        }
        final ImageView ivLeftDest=helper.getView(R.id.ivDragLeftRvImg);
        final ImageView ivLeftDestDrag=helper.getView(R.id.ivDragLeftRvImgDra);
        //加载左侧源图片
        Glide.with(context)
                .load(item.getImage())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(ivLeftDest);
        // Completed rows load getRightDragImg into the overlay and make it visible. Rows that are
        // not done hide it with GONE and clear the touch listener, which matters because rows are
        // recycled.
        if (item.isDone()){
            //加载右侧拷贝图片
            Glide.with(context)
                    .load(item.getRightDragImg())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(ivLeftDestDrag);
            ivLeftDestDrag.setVisibility(View.VISIBLE);
            ivLeftDest.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The position is read from the holder when the touch happens rather than
                    // captured at bind time, so it reflects the row's current place in the layout.
                    listener.DragItemOnTouchListener(helper.getLayoutPosition(),
                            v, event);
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            // On press the parent is told not to intercept, so a scrolling parent
                            // cannot take over the gesture mid-drag; the flag is released again on
                            // up or cancel.
                            ivLeftDest.getParent().requestDisallowInterceptTouchEvent(true);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            ivLeftDest.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                        default:

                            break;
                    }
                    // Returning true consumes every event, so this view keeps receiving the moves
                    // and the final up that follow ACTION_DOWN.
                    return true;
                }
            });
        }else {
            ivLeftDestDrag.setVisibility(View.GONE);
            ivLeftDest.setOnTouchListener(null);
        }

    }

    public void setDragItemClickListener(OnDragItemOnTouchListener listener) {
        this.listener = listener;
    }


    /**
     * item触摸监听事件
     */
    public interface OnDragItemOnTouchListener {
     void DragItemOnTouchListener(int position, View view, MotionEvent event);
    }

}
