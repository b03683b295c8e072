/*
 * Supplies a BaseAdapter for a grid of drag-and-drop picture cells backed by a list of
 * DragImgLeft. getView inflates one of two item layouts depending on markLayout, loads each
 * picture with Glide, and shows or hides a covering layer from isFuzzy. Items flagged isDrag
 * report a press to the host's HomeGridItemOnTouchListener so the host can start a drag. The other
 * items receive drag events on whichever view is visible and forward them together with their
 * position. The listener must be set through setHomeGridItemOnClickListener before any cell is
 * pressed or dragged over, since the callbacks call it directly.
 */
package com.cyvalia.lesson.adapter;

import android.content.Context;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cyvalia.api.entity.lesson.DragImgLeft;
import com.cyvalia.lesson.R;

import java.util.List;

public class DragGridViewAdapter extends BaseAdapter {

    private List<DragImgLeft> infoList;
    private LayoutInflater inflater;
    private HomeGridItemOnTouchListener homeGridItemOnTouchListener;
    private Context context;
    /**
     * Layout selector fixed at construction: 0 picks drag_left_item, and any other value picks
     * drag_max_item for every cell.
     */
    private int markLayout;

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
     * @param infoList   数据资源
     * @param context    上下文
     * @param markLayout 非0时使用大尺寸布局
     */
    public DragGridViewAdapter(List<DragImgLeft> infoList, Context context, int markLayout) {
        this.infoList = infoList;
        this.context = context;
        this.markLayout = markLayout;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * 设置item监听事件，触发的事件接口
     *
     * @param homeGridItemOnTouchListener item事件
     */
    public void setHomeGridItemOnClickListener(HomeGridItemOnTouchListener homeGridItemOnTouchListener) {
        this.homeGridItemOnTouchListener = homeGridItemOnTouchListener;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the grid shows zero cells instead of failing.
        return infoList == null ? 0 : infoList.size() ;
    }

    @Override
    public Object getItem(int position) {
        return infoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever setData changes the list order or
        // length.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHodler viewHodler;

       // The layout is chosen again on every call, but markLayout is only set in the constructor.
       // A recycled convertView therefore always has the same layout, and its tag holds a matching
       // ViewHodler.
       int r= R.layout.drag_left_item;

        if(markLayout != 0)
        {
            r= R.layout.drag_max_item;
        }
        // The three child views are looked up once per new cell. Recycled cells reuse the holder
        // from the tag, so every later step must reset state left over from the previous position.
        if (convertView == null) {
            viewHodler = new ViewHodler();
            //每一个单独的item布局
            convertView = inflater.inflate(r, parent, false);
            viewHodler.ivBookImg = convertView.findViewById(R.id.ivBookImg);
            viewHodler.rlFuzzy = convertView.findViewById(R.id.rlFuzzy);
            viewHodler.rlItemBg = convertView.findViewById(R.id.rlItemBg);
            convertView.setTag(viewHodler);
        } else {
            viewHodler = (ViewHodler) convertView.getTag();
        }
            Glide.with(context.getApplicationContext())
                    .load(infoList.get(position).getImage())
                    .placeholder(com.cyvalia.common.R.drawable.ic_default_img)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fitCenter()
                    .into(viewHodler.ivBookImg);
            // lis is the view that will receive drag events: the covering layer when it is shown,
            // otherwise the picture itself, so drops land on whichever view is on top.
            View lis;
            if (infoList.get(position).isFuzzy()) {
                viewHodler.rlFuzzy.setVisibility(View.VISIBLE);
                lis=viewHodler.rlFuzzy;
            } else {
                viewHodler.rlFuzzy.setVisibility(View.INVISIBLE);
                lis=viewHodler.ivBookImg;
            }

            // Drag listeners are cleared first because a recycled cell may still carry one bound
            // to its earlier position; only non-drag items get a new one below.
            viewHodler.ivBookImg.setOnDragListener(null);
            viewHodler.rlFuzzy.setOnDragListener(null);
            if(infoList.get(position).isDrag()){
                // The press is watched on the picture in the small layout and on the whole
                // background in the large one. Returning false leaves the event unconsumed, so
                // ACTION_DOWN only notifies the host and normal touch handling continues.
                if(r==R.layout.drag_left_item){
                    viewHodler.ivBookImg.setOnTouchListener((v, event) -> {
                        if(event.getAction()==MotionEvent.ACTION_DOWN){
                            homeGridItemOnTouchListener.homeGridItemOnTouchListener(position, v);
                        }
                        return false;
                    });
                }else {
                    viewHodler.rlItemBg.setOnTouchListener((v, event) -> {
                        if(event.getAction()==MotionEvent.ACTION_DOWN){
                            homeGridItemOnTouchListener.homeGridItemOnTouchListener(position, v);
                        }
                        return false;
                    });
                }
            }else {
                // Non-draggable cells drop their touch listener and instead forward every
                // DragEvent with this position. The host's boolean becomes the drag listener's
                // result, which decides whether this view keeps getting events for the current
                // drag.
                if(r==R.layout.drag_left_item){
                    viewHodler.ivBookImg.setOnTouchListener(null);
                }else {
                    viewHodler.rlItemBg.setOnTouchListener(null);
                }
                lis.setOnDragListener((v, event) -> homeGridItemOnTouchListener.homeDragEventListener(position, v, event));
            }

        return convertView;
    }

    /**
     * 源数据调整
     *
     * @param infoList 更新数据源
     */
    public void setData(List<DragImgLeft> infoList) {
        // Swaps the backing list without calling notifyDataSetChanged, so the caller must trigger
        // a refresh for the grid to show the new data.
        this.infoList = infoList;
    }


    /**
     * 封装类
     */
    class ViewHodler {
        ImageView ivBookImg;
        RelativeLayout rlFuzzy;
        RelativeLayout rlItemBg;
    }

}
