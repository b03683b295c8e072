/*
 * Last page of a picture book: tapping the retry image sends the host's pager back to the first
 * page.
 */
package com.cyvalia.lesson.activity.picfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.cyvalia.lesson.R;

/**
 * 绘本最后一页：点击"再读一遍"回到第一页
 */
public class GlyLastFragment extends PicBaseFragment {

    ImageView ivTryAgain;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_pic_gly_last, container, false);
        ivTryAgain = (ImageView) view.findViewById(R.id.ivTryAgain);
        ivTryAgain.setOnClickListener(v -> {
            // 翻页控件在宿主页面里
            ViewPager viewPager = getActivity().findViewById(R.id.vpPicPage);
            if (viewPager != null) {
                viewPager.setCurrentItem(0);
            }
        });
        return view;
    }
}
