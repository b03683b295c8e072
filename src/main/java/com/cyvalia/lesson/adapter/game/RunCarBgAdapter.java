/*
 * Feeds a RecyclerView an effectively endless row of images by cycling a fixed list of drawable
 * resource ids. The item count is Integer.MAX_VALUE and each position maps back into the list by
 * modulo, so the background can scroll for a very long time before reaching the end.
 */
package com.cyvalia.lesson.adapter.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvalia.lesson.R;

import java.util.List;

/**
 * 跑小车的背景动画adapter
 */
public class RunCarBgAdapter extends RecyclerView.Adapter<RunCarBgAdapter.ViewHolder> {

    private Context context;
    /**
     * Drawable resource ids, shown in order and repeated.
     */
    private List<Integer> imgDatas;

    public RunCarBgAdapter(Context context, List<Integer> imgDatas) {
        this.context = context;
        this.imgDatas = imgDatas;
    }

    @Override
    public RunCarBgAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.runcarbg_item, viewGroup, false);
        return new RunCarBgAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RunCarBgAdapter.ViewHolder viewHolder, int i) {
        // The modulo wraps any position into the list; with 3 images, position 7 shows index 1. An
        // empty list makes this an int division by zero, which throws ArithmeticException.
        int newI = i % imgDatas.size();
        viewHolder.ivImg.setImageResource(imgDatas.get(newI));
        // The tag holds the raw adapter position, not the wrapped index.
        viewHolder.itemView.setTag(i);
    }

    @Override
    public int getItemCount() {
        // A count this large lets the list scroll on as if it had no end.
        return Integer.MAX_VALUE;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivImg;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivImg = itemView.findViewById(R.id.ivRunCarBgImg);
        }
    }
}
