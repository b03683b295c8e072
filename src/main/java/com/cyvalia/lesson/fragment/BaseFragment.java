/*
 * Abstract fragment base that gives each page its own WorkQuestionDetail and requires subclasses
 * to implement getNewAnser. Its other overrides return 0 or do nothing.
 */
package com.cyvalia.lesson.fragment;

import android.os.Bundle;
import android.view.View;

import com.cyvalia.api.entity.lesson.WorkQuestionDetail;

public abstract class BaseFragment extends BasisFragment {
    /**
     * A new, separate instance per fragment, created when the fragment is built.
     */
    public WorkQuestionDetail detail = new WorkQuestionDetail();

    public abstract void getNewAnser(boolean isResult);

    @Override
    public int setLayoutId() {
        return 0;
    }

    @Override
    public void setFragment() {

    }

    @Override
    public void getParameter(Bundle bundle) {

    }

    @Override
    public void onClick(View v, int vid) {

    }

}
