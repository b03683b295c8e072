/*
 * Inflates the qteleven_fragment layout and adds no behaviour; getNewAnser ignores its flag, so
 * switching between the user's answer and the correct one changes nothing here.
 */
package com.cyvalia.lesson.fragment.qt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvalia.lesson.fragment.BaseFragment;

public class QTElevenFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.cyvalia.lesson.R.layout.qteleven_fragment, container, false);
        return view;
    }

    @Override
    public void getNewAnser(boolean isMyAnswe) {

    }
}
