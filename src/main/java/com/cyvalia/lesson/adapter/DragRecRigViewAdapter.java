/*
 * Binds the right-hand list of a matching exercise. Each DragImg shows its picture and a
 * tvDragRightRvFuzzy overlay whose visibility follows isDrag. A touch handler on the picture
 * forwards every MotionEvent, with the row's position, to the listener from
 * setDragItemClickListener. Unlike the left list, every non-null row is touchable regardless of
 * its state.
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

public class DragRecRigViewAdapter extends BaseQuickAdapter<DragImg, BaseViewHolder> {
    private Context context;

    public DragRecRigViewAdapter(int layoutResId, List data, Context mContext) {
        super(layoutResId, data);
        this.context = mContext;
    }

    private OnDragItemOnTouchListener listener;

    @Override
    protected void convert(BaseViewHolder helper, DragImg item) {
        if (item == null) {
            return;
        }
        // The position is captured at bind time, so callbacks report the position the row had when
        // it was last bound.
        final int curentPosition = helper.getLayoutPosition();
        final ImageView ivRightDest = helper.getView(R.id.ivDragRightRvImg);
        //加载右侧图片
        Glide.with(context)
                .load(item.getImage())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(ivRightDest);
        // The overlay is shown for items whose isDrag is true and hidden otherwise. Both branches
        // set it, so a recycled row never keeps the previous item's state.
        if (item.isDrag()) {
            helper.setVisible(R.id.tvDragRightRvFuzzy, true);
        } else {
            helper.setVisible(R.id.tvDragRightRvFuzzy, false);
        }
        ivRightDest.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                listener.DragItemOnTouchListener(curentPosition, v, event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Blocking parent interception from press until up or cancel keeps the
                        // list from scrolling while the finger drags the picture.
                        ivRightDest.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        ivRightDest.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    default:

                        break;
                }
                // Consuming all events is needed to receive the moves and the up after the initial
                // press.
                return true;
            }
        });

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
