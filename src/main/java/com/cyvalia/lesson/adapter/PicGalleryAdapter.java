/*
 * Pages PicBaseFragment instances in a ViewPager. Each fragment gets the PicGlyInfo at its index
 * as "PicFragmentData" together with the whole info list as "PicDatas". The page count comes from
 * the fragment list, which may hold one more entry than the info list.
 */
package com.cyvalia.lesson.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cyvalia.api.entity.practice.PicGlyInfo;
import com.cyvalia.lesson.activity.picfragment.PicBaseFragment;

import java.io.Serializable;
import java.util.List;

public class PicGalleryAdapter extends FragmentStatePagerAdapter {
    private List<PicBaseFragment> list;
    private List<PicGlyInfo> picGlyInfoList;

    public PicGalleryAdapter(FragmentManager fm, List<PicBaseFragment> list, List<PicGlyInfo> picGlyInfoList) {
        super(fm);
        this.list = list;
        this.picGlyInfoList = picGlyInfoList;
    }

    /**
     * 获取Fragment
     */
    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        // A position equal to the info list's size gets an empty bundle. With 5 infos and 6
        // fragments, pages 0 to 4 get their data and page 5 gets none. The Serializable cast
        // requires the list passed in to be a serializable implementation such as ArrayList.
        if (position != picGlyInfoList.size()) {
            bundle.putSerializable("PicFragmentData", picGlyInfoList.get(position));
            bundle.putSerializable("PicDatas", (Serializable) picGlyInfoList);
        }
        list.get(position).setArguments(bundle);
        return list.get(position);
    }

    /**
     * 获取ViewPager记数
     */
    @Override
    public int getCount() {
        return list.size();
    }
}
