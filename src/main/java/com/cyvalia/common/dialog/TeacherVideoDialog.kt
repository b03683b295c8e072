/*
 * Bottom dialog listing teacher videos in a grid, with a title and an episode count. The grid has
 * two columns on a pad and one otherwise. The dialog is the click handler for the close icon and
 * is passed to the adapter. onClick also handles views with id v_video: it reads the position from
 * their R.id.position tag, marks that item selected, passes the position to the listener and
 * closes. Every dismissal re-initialises the activity's immersion bar.
 */
package com.cyvalia.common.dialog

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.gyf.immersionbar.ImmersionBar
import com.cyvalia.api.entity.online.TemplateOutList
import com.cyvalia.common.R
import com.cyvalia.common.adapter.TeachVideo3Adapter
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.kt.setGridManager
import com.cyvalia.common.mvp.BaseActivity

class TeacherVideoDialog(val mActivity: BaseActivity, var mList: List<TemplateOutList>,
                         val title:String, val listener: TopicDialogListener):
        ButtomDialog(mActivity, R.layout.dialog_teacher_video,true,true),View.OnClickListener {

    /*
        弹窗点击事件的接口
    */
    interface TopicDialogListener{ fun tagListener( position:Int ) }
    var mAdapter: TeachVideo3Adapter
    init {
        // The item layout follows the device type: item_teacher_video2 on a pad,
        // item_teacher_video1 otherwise.
        mAdapter= TeachVideo3Adapter(this,if(ConfigApplication.instance.isPad){R.layout.item_teacher_video2}else{R.layout.item_teacher_video1})
        findViewById<RecyclerView>(R.id.recyclerView).setGridManager(mActivity,  if(ConfigApplication.instance.isPad)2 else 1)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        mAdapter.setNewData(mList)
        findViewById<TextView>(R.id.tv_title).text = title
        // Shows the list size, e.g. a list of 12 items gives 共12集.
        findViewById<TextView>(R.id.tv_pos).text = "共${mList.size}集"
        if(!ConfigApplication.instance.isPad){
            // Only non-pad devices get the color_222 background.
            findViewById<LinearLayout>(R.id.baseView).background = mActivity.getDrawable(R.color.color_222)
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
    }
    //点击弹窗的menu菜单切换item选中状态
    private fun clickItem( position:Int ){
        // Skips clickTag when the position is already selected, so a repeated tap does not re-run
        // the selection.
        if (mAdapter.selectIndex != position){ mAdapter.clickTag(position) }
    }
    /*
        dialog的点击事件
    */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.v_video->{
                clickItem(v.getTag(R.id.position) as Int)
                // The tag must hold an Int or the cast throws.
                listener.tagListener(v.getTag(R.id.position) as Int)
                dismiss()
            }
            R.id.iv_close->{
                dismiss()
            }
        }
    }

    override fun dismiss() {
        super.dismiss()
        // The immersion bar is re-applied after the dialog has closed.
        ImmersionBar.with(mActivity).init()
    }
}
