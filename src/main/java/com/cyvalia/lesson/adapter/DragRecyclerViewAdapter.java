/*
 * RecyclerView counterpart of the grid adapter for drag-and-drop picture cells, built on an
 * untyped BaseQuickAdapter. It keeps its own reference to the list passed to the constructor and
 * reads each cell's DragImgLeft from it by adapter position. For each cell it loads the picture,
 * toggles the covering layer from isFuzzy, and wires either a press callback for draggable items
 * or a drag listener for the others to the HomeGridItemOnTouchListener. That listener must be set
 * with setHomeGridItemOnClickListener before cells are pressed or dragged over.
 */
package com.cyvalia.lesson.adapter;

import android.content.Context;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvalia.api.entity.lesson.DragImgLeft;
import com.cyvalia.lesson.R;

import java.util.List;

public class DragRecyclerViewAdapter extends BaseQuickAdapter {

    /**
     * convert and getItem read from this field, not from the item argument, so it must stay the
     * same list the superclass displays.
     */
    private List<DragImgLeft> infoList;
    private HomeGridItemOnTouchListener homeGridItemOnTouchListener;
    private Context context;

    /**
     * item触摸与拖放监听事件
     */
    public interface HomeGridItemOnTouchListener {
        void homeGridItemOnTouchListener(int position, View view);

        boolean homeDragEventListener(int position, View view, DragEvent event);
    }

    /**
     * 构造函数
     *
     * @param layoutResId item布局
     * @param data        数据资源
     * @param mContext    上下文
     */
    public DragRecyclerViewAdapter(int layoutResId, List data, Context mContext) {
        super(layoutResId, data);
        this.infoList = data;
        this.context = mContext;
    }

    @Override
    public Object getItem(int position) {
        return infoList.get(position);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // lis starts as the covering layer and is switched to the picture when the layer is
        // hidden, so the drag target is always the visible top view.
        RelativeLayout rlFuzzy= helper.getView(R.id.rlFuzzy);
        View lis=rlFuzzy;
        ImageView ivBookImg=helper.getView(R.id.ivBookImg);
        RelativeLayout rlItemBg=helper.getView(R.id.rlItemBg);

        // Each lookup uses helper.getAdapterPosition(), so infoList must be indexed the same way
        // as the adapter's rows.
        Glide.with(context.getApplicationContext())
                .load(infoList.get(helper.getAdapterPosition()).getImage())
                .placeholder(com.cyvalia.common.R.drawable.ic_default_img)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .fitCenter()
                .into(ivBookImg);
        if (infoList.get(helper.getAdapterPosition()).isFuzzy()) {
            rlFuzzy.setVisibility(View.VISIBLE);
        } else {
            rlFuzzy.setVisibility(View.INVISIBLE);
            lis=ivBookImg;
        }
        // All three listeners are reset because holders are recycled and may still carry callbacks
        // bound to another position.
        rlItemBg.setOnTouchListener(null);
        rlFuzzy.setOnDragListener(null);
        ivBookImg.setOnDragListener(null);
        if(infoList.get(helper.getAdapterPosition()).isDrag()){
            // Returning false leaves the event unconsumed, and only ACTION_DOWN reaches the host.
            // The position is read when the event fires, so it follows later moves of the row.
            rlItemBg.setOnTouchListener((v, event) -> {
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    homeGridItemOnTouchListener.homeGridItemOnTouchListener(helper.getAdapterPosition(), v);
                }
                return false;
            });
        }else {
            // The host's boolean is returned as the drag listener's result, deciding whether this
            // view keeps receiving the current drag's events.
            lis.setOnDragListener((v, event) -> homeGridItemOnTouchListener.homeDragEventListener(helper.getAdapterPosition(), v, event));
        }
    }

    /**
     * 设置item监听事件，触发的事件接口
     *
     * @param homeGridItemOnTouchListener item事件
     */
    public void setHomeGridItemOnClickListener(HomeGridItemOnTouchListener homeGridItemOnTouchListener) {
        this.homeGridItemOnTouchListener = homeGridItemOnTouchListener;
    }

}
