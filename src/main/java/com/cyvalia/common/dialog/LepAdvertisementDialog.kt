/*
 * Pages through banner ads one at a time in a window sized to the real screen. The user can open
 * the current ad, close it to advance, or tick a limit option. position indexes advertisements and
 * is shared by showImage and onClick. Each close click either moves to the next ad or, on the last
 * one, dismisses and notifies the listener. The limit row is shown only when mainShow is true.
 */
package com.cyvalia.common.dialog

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.cyvalia.api.entity.banner.BannerInfo
import com.cyvalia.common.R
import com.cyvalia.common.kt.clickBannerLep
import com.cyvalia.common.util.TimeUtils
import com.cyvalia.common.util.sp.SharedPrefUtils
import com.cyvalia.common.util.spark.WindowUtil
import kotlinx.android.synthetic.main.item_lep_advertisement_dialog.*

class LepAdvertisementDialog(
    val activity: AppCompatActivity,
    val mainShow: Boolean,
    val advertisements: ArrayList<BannerInfo>,
    val listener: AdvertisementListener? = null
) : BasisDialog(activity), View.OnClickListener {
    // Index of the ad on screen. It starts at 0, so advertisements must be non-empty or showImage
    // in onCreate throws.
    var position: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.item_lep_advertisement_dialog)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        window?.setBackgroundDrawableResource(R.color.transparent)
        val params: WindowManager.LayoutParams = window?.attributes!!
        params.width = WindowUtil.getRealWindowWidth(context)
        params.height = WindowUtil.getRealWindowHeight(context)
        showImage()
        ivAdvertisementImg.setOnClickListener(this)
        ivAdvertisementClose.setOnClickListener(this)
        tvAdvertisementLimit.setOnClickListener(this)
        rlAdvertisementLimit.visibility = if (mainShow) View.VISIBLE else View.GONE
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivAdvertisementImg -> {
                val info = advertisements[position]
                activity.clickBannerLep(info)
            }
            R.id.tvAdvertisementLimit -> {
                tvAdvertisementLimit.isSelected = !tvAdvertisementLimit.isSelected
            }
            R.id.ivAdvertisementClose -> {
                // With three ads, closes at positions 0 and 1 advance to 1 and 2, and the close at
                // 2 dismisses and calls closeListener.
                if (position == advertisements.size - 1) {
                    dismiss()
                    listener?.closeListener()
                } else {
                    position++
                    showImage()
                }

                // This check runs on every close click, not only the last one, so each close made
                // while the limit is selected rewrites the stored day string under
                // AdvertisementLimit.
                if (tvAdvertisementLimit.isSelected) {
                    SharedPrefUtils.getInstance(activity).putString(
                        "AdvertisementLimit",
                        TimeUtils.getYMdTime(System.currentTimeMillis())
                    )
                }
            }
        }
    }

    fun showImage() {
        val info = advertisements[position]
        Glide.with(activity).load(info?.imgUrl).into(ivAdvertisementImg)
    }

    interface AdvertisementListener {
        fun closeListener()
    }
}
