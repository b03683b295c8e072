/*
 * Pages prebuilt fragments in a ViewPager, passing each fragment the Question at the same index as
 * "FragmentData". In addition, questions whose template is QT2221 get an int "type" of 1 in the
 * same bundle, while for other templates "type" is absent.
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

public class FragmentPTAdapter<T extends Fragment> extends FragmentStatePagerAdapter {
    private List<T> list;
    private List<Question> qtList;

    public FragmentPTAdapter(FragmentManager fm, List<T> list, List<Question> qtList) {
        super(fm);
        this.list = list;
        this.qtList = qtList;
    }

    @Override
    public int getItemPosition(Object object) {
        // Known fragments keep their index, and unknown ones return POSITION_NONE so
        // notifyDataSetChanged removes them.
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
        // Only the QT2221 template adds "type". For any other template, getInt("type") on the
        // receiving side returns 0, the Bundle default.
        if (question.getQuestionTemplate().equals("QT2221")) {
            bundle.putInt("type", 1);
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

    /**
     * Both lists are swapped together and the pager is refreshed, so the two must already match
     * index for index.
     */
    public void setList(List<T> list, List<Question> qtList) {
        this.list = list;
        this.qtList = qtList;
        notifyDataSetChanged();
    }


}
