/*
 * Pages a list of prebuilt fragments in a ViewPager, pairing each fragment with the Question at
 * the same index. getItem attaches that question as the "FragmentData" argument before returning
 * the fragment, so list and qtList must be the same length and in the same order.
 */
package com.cyvalia.lesson.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cyvalia.api.entity.lesson.Question;

import java.util.List;

/**
 * 实现FragmentStatePagerAdapter适配器，这个适配器继承PagerAdapter
 */

public class FragmentAdapter<T extends Fragment> extends FragmentStatePagerAdapter {
    private List<T> list;
    private List<Question> qtList;

    public FragmentAdapter(FragmentManager fm, List<T> list, List<Question> qtList) {
        super(fm);
        this.list = list;
        this.qtList = qtList;
    }

    @Override
    public int getItemPosition(Object object) {
        // Fragments still in the list report their index. One no longer present after setList
        // yields -1 and is reported as POSITION_NONE, so the pager removes its page.
        int pos = list.indexOf((Fragment) object);
        if (pos != -1) {
            return pos;
        } else {
            return POSITION_NONE;
        }
    }

    /**
     * 获取Fragment
     */
    @Override
    public Fragment getItem(int position) {
        Question question = qtList.get(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("FragmentData", question);
        // The same stored instance is returned for a position every time, with a fresh Bundle set
        // just before it is handed to the pager.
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

    /**
     * Both lists are replaced together and then refreshed, which makes the pager re-query
     * getItemPosition for the pages it already holds.
     */
    public void setList(List<T> list, List<Question> qtList) {
        this.list = list;
        this.qtList = qtList;
        notifyDataSetChanged();
    }


}
