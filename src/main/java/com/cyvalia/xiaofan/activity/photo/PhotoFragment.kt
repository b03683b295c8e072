/*
 * Shows a single image, loaded with Glide from the URL in its arguments into photoview. Any view
 * or photo tap finishes the host activity, and long presses are consumed without any action.
 */
package com.cyvalia.xiaofan.activity.photo

import android.os.Bundle
import android.view.View

import com.bumptech.glide.Glide
import com.cyvalia.lesson.fragment.BasisFragment
import com.cyvalia.xiaofan.R

import kotlinx.android.synthetic.main.fragment_img.*

class PhotoFragment : BasisFragment() {
    private var url: String? = null

    companion object {
        fun newInstance(url: String?): PhotoFragment {
            val photoFragment = PhotoFragment()
            val bundle = Bundle()
            // A null URL is stored as an empty string, so the "url" key is always present.
            url?.let { bundle.putString("url", it) } ?: bundle.putString("url", "")
            photoFragment.arguments = bundle
            return photoFragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read in onCreate, before setFragment loads it into the view.
        url = requireArguments().getString("url")
    }

    override fun setFragment() {
        photoview.setOnViewTapListener { _, _, _ ->
            mActivity.finish()
        }

        photoview.setOnLongClickListener {
            // Returning true marks the long press as handled, so it goes no further.
            return@setOnLongClickListener true
        }

        photoview.setOnPhotoTapListener { _, _, _ ->
            mActivity.finish()
        }
        Glide.with(mContext).load(url).into(photoview)
    }

    override fun getParameter(bundle: Bundle) {
    }

    override fun onClick(v: View, vid: Int) {}
    override fun setLayoutId(): Int {
        return R.layout.fragment_img
    }
}
