/*
 * Shows one fill-in-the-blank question from the serialized Question in the arguments and grades
 * the typed text against completionVo.correctAnswer. onActivityCreated fills in the title and the
 * optional text and seeds detail with the question fields and a -1 result. It then attaches a
 * TextWatcher that rewrites detail.subResult on every change to non-empty text.
 */
package com.cyvalia.lesson.fragment.qt

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.cyvalia.api.entity.lesson.Question
import com.cyvalia.lesson.R
import com.cyvalia.lesson.fragment.BaseFragment

class FillBlanksFrgment : BaseFragment() {

    lateinit var qt: Question
    /**
     * Stays -1 until the learner types, then becomes 0 or 1.
     */
    private var subResult = -1

    override fun setLayoutId(): Int {
        return R.layout.fragment_fill_blanks
    }

    override fun getParameter(bundle: Bundle) {
        bundle.getSerializable("FragmentData")?.let {
            qt = it as Question
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without a question from getParameter, no view is filled and no watcher is attached.
        if (!::qt.isInitialized) return
        requireView().findViewById<TextView>(R.id.tvFillBlankTitle).text = qt.questionTitle
        if (qt.questionText.isNullOrBlank()) requireView().findViewById<TextView>(R.id.tvFillBlankText).visibility = View.GONE
        else {
            requireView().findViewById<TextView>(R.id.tvFillBlankText).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvFillBlankText).text = qt.questionText
        }
        val vo = qt.completionVo
        detail.questionNum = qt.questionNum
        detail.questionTitle = qt.questionTitle
        detail.questionType = qt.questionType
        detail.subResult = subResult
        detail.wrongAnswer = "-1"
        requireView().findViewById<EditText>(R.id.etFillBlankContent)?.run {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Only non-empty text regrades the answer; deleting everything keeps the last
                    // 0 or 1.
                    if (s?.length!! > 0) {
                        subResult = 0
                        // The match is exact and case-sensitive, so "Paris" against "paris" leaves
                        // 0.
                        if (s.toString() == vo!!.correctAnswer) subResult = 1
                        detail.subResult = subResult
                    }
                }
            })
        }
    }

    override fun getNewAnser(isMyAnswe: Boolean) {

    }
}
