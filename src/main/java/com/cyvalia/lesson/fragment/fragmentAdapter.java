/*
 * Pager adapter that pairs each prebuilt fragment with the question at the same position. It hands
 * that question to the fragment as the "FragmentData" argument. setList swaps both lists and
 * triggers a rebuild.
 */
package com.cyvalia.lesson.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cyvalia.api.entity.lesson.Question;

import java.util.List;

public class fragmentAdapter<T extends Fragment> extends FragmentStatePagerAdapter {

    private List<T> list;
    private List<Question> qtList;

    public fragmentAdapter(FragmentManager fm, List<T> list, List<Question> qtList) {
        super(fm);
        this.list = list;
        this.qtList = qtList;
    }

    @Override
    public Fragment getItem(int position) {
        // qtList is indexed by the same position as list, and getCount uses list.size(). qtList
        // therefore needs at least as many entries as list.
        Question qt = qtList.get(position);
        Bundle data = new Bundle();
        data.putSerializable("FragmentData", qt);
        // Arguments are replaced on the existing fragment each time the pager asks for this page.
        list.get(position).setArguments(data);
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt after setList so they pick up the new fragments and questions.
        return POSITION_NONE;
    }

    //定义更改数据的方法
    public void setList(List<T> list, List<Question> qtlist) {
        // The two lists must stay aligned by position, as getItem pairs them index by index.
        this.list = list;
        this.qtList = qtlist;
        notifyDataSetChanged();
    }


}
