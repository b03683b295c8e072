/*
 * Shows the detail of one practice mock test passed in through the intent: the correct and mistake
 * counts, a list of tasks built from the per-question results, and the answer image of the chosen
 * task. initView reads the extra, groups the results into taskListArrayList with setNewTaskInfo,
 * marks the first task chosen, loads the first result's image and then hands the list to the
 * adapter made by setAdapter. The click listener keeps one task chosen and switches the image to
 * match it.
 */
package com.cyvalia.lesson.activity.practiceday

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cyvalia.api.entity.pra.OsEvaluatingMockTestOut
import com.cyvalia.api.entity.pra.PraTRResult
import com.cyvalia.api.entity.pra.PraTRResultTask
import com.cyvalia.api.entity.pra.PraTestResult
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.PraTRDetailAdapter

class PraTestResultDetailActivity: BaseActivity() {
    var result: PraTestResult? = null
    /**
     * Tasks shown in the list, in result order; the click listener indexes it by adapter position,
     * and setNewData is given this same list, so positions and entries line up.
     */
    var taskListArrayList: ArrayList<PraTRResultTask> = ArrayList<PraTRResultTask>()
    var adapter: PraTRDetailAdapter? = null
    var osEvaluatingMockTestOut: OsEvaluatingMockTestOut? = null

    override fun onBindLayout(): Int {
        return R.layout.activity_pra_test_result_detail
    }

    override fun initView() {
        result = intent.getParcelableExtra<PraTestResult>("PraTestResultData")

        if(result == null) return

        osEvaluatingMockTestOut = result?.osEvaluatingMockTestOut
        findViewById<TextView>(R.id.tvPraTRltDetailCorrect).text = osEvaluatingMockTestOut?.correct.toString()
        findViewById<TextView>(R.id.tvPraTRltDetailMistakes).text = osEvaluatingMockTestOut?.mistakes.toString()

        // The counts above are written before this check, so they are set even when no results
        // follow.
        if(osEvaluatingMockTestOut == null) return

        var resultResultList: List<PraTRResult>? = osEvaluatingMockTestOut?.result

        // With no results the task list stays empty and no image is loaded, since the steps below
        // read element 0.
        if(resultResultList == null || resultResultList!!.size == 0) return

        // Group consecutive results sharing a task id into one task entry
        for ((i, item) in resultResultList!!.withIndex()){
            if(i == 0) {
                setNewTaskInfo(item)
            } else {
                // Iterates a copy because setNewTaskInfo adds to the list inside the loop; only
                // the last task is compared, so a result joins it only when its task id equals the
                // latest one. Task ids A, A, B, A give three tasks: A with two results, then B,
                // then A again.
                for ((index, t) in taskListArrayList.toList().withIndex()) {
                    if (index == taskListArrayList.size - 1) {
                        if (item.taskId == t.taskId) {
                            t.taskList?.add(item)
                        } else {
                            setNewTaskInfo(item)
                        }
                    }
                }
            }
        }

        // The first result always creates a task, so index 0 exists here; it starts as the chosen
        // row.
        taskListArrayList[0].isChoose = true

        Glide.with(this).load(resultResultList!![0].answerImageUrl).diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(findViewById<ImageView>(R.id.ivPraTRltDetailImg))

        setAdapter()

        adapter?.setNewData(taskListArrayList)
    }

    override fun initData() {

    }

    /**
     * Starts a new task from a single result, copying its image URL, id, name, question number and
     * type; later results with the same id are appended to its taskList by initView.
     */
    private fun setNewTaskInfo(item: PraTRResult){
        var tempPraTRResultTaskList = ArrayList<PraTRResult>()
        tempPraTRResultTaskList.add(item)
        var tempPraTRResultTask = PraTRResultTask()
        tempPraTRResultTask.answerImageUrl = item.answerImageUrl
        tempPraTRResultTask.taskId = item.taskId
        tempPraTRResultTask.taskName = item.taskName
        tempPraTRResultTask.taskList = tempPraTRResultTaskList
        tempPraTRResultTask.questionNum = item.questionNum
        tempPraTRResultTask.type = item.type
        taskListArrayList.add(tempPraTRResultTask)
    }

    private fun setAdapter(){
        adapter = PraTRDetailAdapter(R.layout.pratrdetail_item)
        findViewById<RecyclerView>(R.id.rvPraTRltDetailList).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvPraTRltDetailList).adapter = adapter

        // Clears the first chosen task it finds and marks the clicked one, passing each changed
        // task back to the adapter at its position, so at most one task stays chosen; clicking the
        // chosen task clears it and sets it again.
        adapter?.setOnItemChildClickListener { adapter1, view, i ->
            var task = taskListArrayList[i]

            // Deselect the previously chosen task
            var index = 0
            for (t in taskListArrayList) {
                if (t.isChoose) {
                    t.isChoose = false
                    adapter1.setData(index, t)
                    break
                }
                index++
            }
            task.isChoose = true
            adapter1.setData(i, task)

            // The large image follows the clicked task, which carries the answer image of the
            // result that created it.
            Glide.with(this).load(taskListArrayList[i].answerImageUrl).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(findViewById<ImageView>(R.id.ivPraTRltDetailImg))
        }
    }

    /**
     * Closes the screen for the close icon; clicks from any other view are ignored.
     */
    fun onClick(v: View?) {
        val id = v?.id
        when (id) {
            R.id.ivPraTRltDetailClose -> {
                        this.finish()
            }
        }
    }
}
