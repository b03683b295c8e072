/*
 * Base fragment holding a question-bank detail that callers assign directly and read through
 * getData.
 */
package com.cyvalia.lesson.activity.picfragment;

import androidx.fragment.app.Fragment;

import com.cyvalia.api.entity.practice.ApiQuestionBankDetail;

public class PicBaseFragment extends Fragment {
    public ApiQuestionBankDetail detail = null;
    public ApiQuestionBankDetail getData(){
        return detail;
    }
}
