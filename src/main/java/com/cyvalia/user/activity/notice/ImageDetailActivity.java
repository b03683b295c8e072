/*
 * Shows the image addresses from the launching intent as swipeable full-screen pages, opening at a
 * given position and showing a one-based position/total counter. initData uses the views that
 * initView finds, so it must run after it. The page-change listener and a direct call both update
 * the counter through setCount, which reads the same list the adapter pages over. Tapping the back
 * icon or a picture finishes the screen.
 */
package com.cyvalia.user.activity.notice;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.cyvalia.common.mvp.BaseActivity;
import com.cyvalia.user.R;

import java.util.List;

/**
 * 图片大图浏览：左右滑动切换，顶部显示"当前/总数"。
 * 参数 pictures 为图片地址列表，index 为打开时显示的位置。
 */
public class ImageDetailActivity extends BaseActivity {
    ImageView ivImageDetailBack;
    ViewPager vpImage;
    TextView vpCount;

    private List<String> pictures;
    private int index;

    @Override
    public int onBindLayout() {
        return R.layout.activity_image_detail;
    }

    @Override
    public void initView() {
        ivImageDetailBack = findViewById(R.id.iv_imageDetail_back);
        vpImage = findViewById(R.id.vp_image);
        vpCount = findViewById(R.id.vp_count);
        ivImageDetailBack.setOnClickListener(v -> finish());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initData() {
        // Unchecked cast: the extra must be a serializable list of strings, and its size sets both
        // the page count and the counter.
        pictures = (List<String>) getIntent().getSerializableExtra("pictures");
        // Without an index extra, the pager opens on the first picture.
        index = getIntent().getIntExtra("index", 0);
        vpImage.setAdapter(new ImagePagerAdapter());
        vpImage.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCount(position);
            }
        });
        // Passing false jumps straight to the page without a scroll animation.
        vpImage.setCurrentItem(index, false);
        // The counter is set here too because selecting the page that is already current, such as
        // index 0 on a fresh pager, fires no onPageSelected.
        setCount(index);
    }

    private void setCount(int position) {
        // Positions are zero-based, so position 2 of five pictures reads 3/5.
        vpCount.setText((position + 1) + "/" + pictures.size());
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The page is inflated unattached and added below, because instantiateItem must put
            // the page into the container itself.
            View view = LayoutInflater.from(ImageDetailActivity.this).inflate(R.layout.item_photo, container, false);
            ImageView photo = view.findViewById(R.id.photo);
            Glide.with(ImageDetailActivity.this).load(pictures.get(position)).into(photo);
            // 点击图片关闭浏览
            photo.setOnClickListener(v -> finish());
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
