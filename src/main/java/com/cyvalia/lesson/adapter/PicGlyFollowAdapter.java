/*
 * Supplies pre-built picture fragments to a view pager and pairs each fragment with the PicGlyInfo
 * at the same index. Before a page is returned, its fragment receives that info in a Bundle under
 * "PicFragmentData". Both lists must therefore stay index-aligned, and the info list must be at
 * least as long as the fragment list.
 */
package com.cyvalia.lesson.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cyvalia.api.entity.practice.PicGlyInfo;
import com.cyvalia.lesson.activity.picfragment.PicBaseFragment;

import java.util.List;

public class PicGlyFollowAdapter extends FragmentStatePagerAdapter {
    private List<PicBaseFragment> list;
    private List<PicGlyInfo> picGlyInfoList;

    public PicGlyFollowAdapter(FragmentManager fm, List<PicBaseFragment> list, List<PicGlyInfo> picGlyInfoList) {
        super(fm);
        this.list = list;
        this.picGlyInfoList = picGlyInfoList;
    }

    @Override
    public Fragment getItem(int i) {
        PicGlyInfo info = picGlyInfoList.get(i);

        Bundle bundle = new Bundle();
        bundle.putSerializable("PicFragmentData",info);

        list.get(i).setArguments(bundle);

        return list.get(i);
    }

    @Override
    public int getCount() {
        // The page count follows the fragment list, not the info list.
        return list.size();
    }
}
