/*
 * Shows one fill-in-the-blank question and records a result for each blank. The Question arrives
 * in the arguments during onCreate. Once the activity exists, initView loads the optional image,
 * finds the blanks in the question text and passes the text, blank ranges and answers to a
 * SparkFillBlankView. The same pass fills the detail record with one -1 slot per answer. The view
 * later reports each blank's result through result, which writes into that record.
 */
package com.cyvalia.lesson.fragment.lesson

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.facebook.stetho.common.LogUtil
import com.cyvalia.api.entity.lesson.AnswerRange
import com.cyvalia.api.entity.lesson.Question
import com.cyvalia.api.entity.lesson.WorkQuestionDetail
import com.cyvalia.common.util.ToastLepUtils
import com.cyvalia.common.view.spark.SparkFillBlankView
import com.cyvalia.lesson.R
import com.cyvalia.lesson.activity.spark.SparkPraticeActivity
import com.cyvalia.lesson.fragment.BaseFragment
import com.cyvalia.lesson.utils.FragmentChoseUtils
import java.util.regex.Pattern

class QT2201Fragment : BaseFragment(), SparkFillBlankView.FillblananswerInter {
    private var hasStarted = false
    private var qt: Question? = null
    private var list: MutableList<String>? = null
    private var url: String = ""
    /**
     * Host activity, set in onActivityCreated and used as the context for the error toast.
     */
    private var context: SparkPraticeActivity? = null
    override fun onCreate( savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            qt = requireArguments().getSerializable("FragmentData") as Question?
        }
    }

    override  fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.qt2201_fragment, container, false)
    }

    override  fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This is null if there is no host, and the cast throws if the host is of any other type.
        context = activity as SparkPraticeActivity?
        setListener()
        initView()
    }

    private fun initView() {
        if (qt != null) {
            detail = WorkQuestionDetail()
            val questionText = qt!!.getQuestionText()
            url = qt!!.getImageUrl()
            if (!TextUtils.isEmpty(url)) {
                requireView().findViewById<View>(R.id.ivQTFillBlankImageShow).visibility = View.VISIBLE
                Glide.with(this).load(qt!!.getImageUrl()).fitCenter().into(requireView().findViewById<View>(R.id.ivQTFillBlankImageShow) as ImageView)
            } else {
                requireView().findViewById<View>(R.id.ivQTFillBlankImageShow).visibility = View.GONE
            }
            val fillBlankQ = qt!!.getCompletionVo()
            // list stays null when the question has no completion data, and then no result slots
            // are added below.
            if (fillBlankQ != null) list = fillBlankQ.getAnswerList()
            val newName: String =
                FragmentChoseUtils.ReplaceStringsSpark(questionText)
            val listAll: MutableList<AnswerRange> = ArrayList()
            // A blank is exactly ten underscores, matched in the text returned by
            // ReplaceStringsSpark rather than in the raw question text.
            val pattern = Pattern.compile("__________")
            val matcher = pattern.matcher(newName)
            while (matcher.find()) {
                val answerRange = AnswerRange()
                answerRange.setStart(matcher.start())
                // The end is exclusive and ten characters past the start, matching the pattern
                // length. For "I __________ it" the range is 2 to 12.
                answerRange.setEnd(matcher.start() + 10)
                listAll.add(answerRange)
            }
            requireView().findViewById<SparkFillBlankView>(R.id.fbv_content).setData(newName, listAll, list)
            requireView().findViewById<SparkFillBlankView>(R.id.fbv_content).setFillblananswerInter(this)
            detail!!.setQuestionNum(qt!!.questionNum)
            detail!!.setQuestionTitle(qt!!.getQuestionTitle())
            detail!!.setQuestionType(qt!!.getQuestionType())
            detail!!.setListResult(ArrayList<Int>())
            if (list != null) {
                for (item in list!!) {
                    // Adds one -1 per expected answer, so the result list is the same size as the
                    // answer list and result can index it by blank position.
                    detail!!.getListResult().add(-1)
                }
            }
            detail!!.setWrongAnswer("-1")
            detail!!.setScore(-1)
            if (fillBlankQ != null) detail!!.setRightAnswerList(fillBlankQ.getAnswerList())
        }
    }

    private fun setListener() {}
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogUtil.e("TAG----", "setUserVisibleHint " + isVisibleToUser)
        if (isVisibleToUser) {
            hasStarted = true
            LogUtil.e("TAG----", "开始界面")
        } else {
            // hasStarted makes the end message log only after a visible phase, not on every hidden
            // hint.
            if (hasStarted) {
                hasStarted = false
                LogUtil.e("TAG----", "结束界面")
            }
        }
    }

    override fun getNewAnser(isMyAnswe: Boolean) {}
    override fun result(subResult: Int, position: Int) {
        // The view reports -2 for an error, which shows a toast and leaves the stored results
        // unchanged. Any other value replaces the slot at position.
        if (subResult != -2) {
            detail!!.getListResult()[position] = subResult
        } else {
            ToastLepUtils.showShort(context, if (context != null) context!!.getString(com.cyvalia.common.R.string.msg_error_question) else null)
        }
    }
}
