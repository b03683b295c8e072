/*
 * Feeds a horizontal background strip that repeats a short list of image resources over an almost
 * endless range of positions.
 */
package com.cyvalia.lesson.adapter;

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
 * 抓蝴蝶的背景滚动adapter，背景图横向循环排列
 */
public class CatchButterflyBgAdapter extends RecyclerView.Adapter<CatchButterflyBgAdapter.ViewHolder> {

    private Context context;
    private List<Integer> imgDatas;

    public CatchButterflyBgAdapter(Context context, List<Integer> imgDatas) {
        this.context = context;
        // The list is kept by reference, so changes to it show at the next bind.
        this.imgDatas = imgDatas;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Items are inflated without attaching, because RecyclerView adds them itself.
        View view = LayoutInflater.from(context).inflate(R.layout.catchbutterflybg_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // 背景图循环使用，例如2张图时第5个位置取下标1
        viewHolder.ivImg.setImageResource(imgDatas.get(i % imgDatas.size()));
    }

    @Override
    public int getItemCount() {
        // 近乎无限的数量，背景可以一直向左滚动
        return Integer.MAX_VALUE;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivImg;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Looks up the image view once per holder, so binding only sets its resource.
            ivImg = itemView.findViewById(R.id.ivCatchButterflyBgImg);
        }
    }
}
