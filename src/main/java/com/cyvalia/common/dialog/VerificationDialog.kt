/*
 * Full-window check dialog that asks the user to solve a random single-digit multiplication with a
 * grid of number buttons. Construction scales the density, sizes the window, fills a five-column
 * grid with the digits 0 to 9 and builds the question and its answer. A second answer box is shown
 * only for two-digit products. Each digit tap fills the first or second box and is appended to
 * userAnswerList. Once the list is as long as the answer, a match calls onPass, while a mismatch
 * shows a toast and plays a wrong-answer sound; either way the dialog closes.
 */
package com.cyvalia.common.dialog

import android.app.Activity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cyvalia.common.R
import com.cyvalia.common.adapter.VerificationNumberAdapter
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.kt.setGridManager
import com.cyvalia.common.kt.toast
import com.cyvalia.common.tool.audio.AudioPlayCommon
import com.cyvalia.common.tool.audio.AudioPlayInterface
import com.cyvalia.common.util.spark.WindowUtil

import me.jessyan.autosize.AutoSizeCompat

class VerificationDialog(context: Activity,val listener:PassListener?):BasisDialog(context),View.OnClickListener{

    fun interface PassListener{
       fun onPass()
    }

    var userAnswerList:ArrayList<String> = ArrayList()
    lateinit var answer:String
    /**
     * The player is used only for the wrong-answer sound and is released when that sound
     * completes.
     */
    var common = AudioPlayCommon(mActivity)
    var verificationNumberAdapter:VerificationNumberAdapter? = null
    init {
        if (ConfigApplication.instance.isPad){
            // Pads convert with 900f. Phones convert with 950f only when the window is wider than
            // it is tall, and in portrait no conversion is made.
            AutoSizeCompat.autoConvertDensity(context.resources, 900f, true)
        }else{
            if (WindowUtil.getRealWindowWidth(context) > WindowUtil.getRealWindowHeight(context))
            AutoSizeCompat.autoConvertDensity(context.resources, 950f, true)
        }
        setContentView(R.layout.dialog_verification)
        // 设置点击对象之外是否可以关闭
        setCancelable(true)
        // 点击Dialog外部消失
        setCanceledOnTouchOutside(true)
        val window: Window? = window
        window?.setBackgroundDrawableResource(R.color.color_transparent)

        // 设置Dialog的大小
        val mLayoutParams: WindowManager.LayoutParams = window!!.attributes
        mLayoutParams.width = WindowUtil.getRealWindowWidth(context)
        mLayoutParams.height  = WindowUtil.getRealWindowHeight( context )

        findViewById<ImageView>(R.id.ivCancel).setOnClickListener(this)

        findViewById<RecyclerView>(R.id.rv_number).setGridManager( spanCount = 5 )
        verificationNumberAdapter = VerificationNumberAdapter(this,R.layout.item_verification_number)
        findViewById<RecyclerView>(R.id.rv_number).adapter = verificationNumberAdapter
        // Digits 0 to 9 fill five columns, giving two rows.
        verificationNumberAdapter?.setNewData(arrayListOf(0,1,2,3,4,5,6,7,8,9))
        val collection = arrayListOf(1,2,3,4,5,6,7,8,9)
        // Each factor is drawn from 1 to 9 on its own, so the product runs from 1 to 81; e.g. 7
        // and 8 give the answer "56".
        val left = collection.random()
        val right = collection.random()
        answer = (left*right).toString()
        // A one-digit answer, such as 3 x 2 = 6, hides the second box, so one tap is enough.
        findViewById<RelativeLayout>(R.id.rl_right2).visibility = if (answer.length<=1) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_left).text = "$left x $right = "
    }

    override fun onClick(v: View){
        when(v.id){
            R.id.ivCancel ->{
                dismiss()
            }
            R.id.tv_text->{
                val number = v.getTag(R.id.pojo) as Int
                // The first digit goes to the first box and any later one to the second. No more
                // than two digits are taken, because the answer has at most two characters and the
                // dialog closes once the lengths match.
                if (userAnswerList.size==0){
                    findViewById<TextView>(R.id.tv_right1).text = number.toString()
                }else{
                    findViewById<TextView>(R.id.tv_right2).text = number.toString()
                }
                userAnswerList.add(number.toString())
                // The check waits until as many digits as the answer has have been tapped; e.g.
                // for "56", taps 5 then 6 join to "56" and pass, while 6 then 5 fail.
                if (answer.length==userAnswerList.size){
                    if (userAnswerList.joinToString("")==answer){
                        listener?.onPass()
                    }else{
                        mActivity.toast(mActivity.getString(R.string.verification_failed))
                        common.PlayMedia("gameflip_audio_wrong.mp3",true)
                        common.setOnAudioPlayInterface(object : AudioPlayInterface {
                            override fun setPlayOnCompletion() {
                                // The audio player is released once the wrong-answer sound has
                                // finished.
                                common.DestroyUtils()
                            }

                            override fun setPlayOnPrepared() {

                            }
                        })
                    }
                    // The dialog is dismissed after either outcome, so each one allows a single
                    // attempt.
                    dismiss()
                }
            }
        }
    }

    override fun dismiss() {
        super.dismiss()
    }
}

fun Activity.startVerification(listener: VerificationDialog.PassListener?){
    // runOnUiThread lets callers on any thread create and show the dialog.
    runOnUiThread {
        VerificationDialog(this,listener).show()
    }
}
