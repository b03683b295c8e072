/*
 * Feeds a GridView of square images, one per URL, with pictureDem as the side length in pixels.
 * getView reuses a recycled ImageView when one is passed in, applies the current size, starts a
 * Glide load and attaches a click listener that reports the cell position. setData swaps both the
 * URLs and the size together.
 */
package com.cyvalia.common.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.cyvalia.common.R

/**
 * 通知详情里的图片九宫格，每个格子是边长为pictureDem的正方形图片
 */
class NoticeListGridViewAdapter(
    private var urlList: List<String>,
    private val context: Context,
    private var pictureDem: Int
) : BaseAdapter() {

    private var listener: HomeGridItemOnClickListener? = null

    /**
     * This does not call notifyDataSetChanged; the grid shows the new URLs and size only after the
     * caller triggers a refresh.
     */
    fun setData(urlList: List<String>, pictureDem: Int) {
        this.urlList = urlList
        this.pictureDem = pictureDem
    }

    fun setHomeGridItemOnClickListener(listener: HomeGridItemOnClickListener?) {
        this.listener = listener
    }

    override fun getCount(): Int = urlList.size

    override fun getItem(position: Int): Any = urlList[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled view is reused only if it is an ImageView, and the CENTER_CROP scale type is
        // set only when a new view is created.
        val imageView = convertView as? ImageView ?: ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        // The size is set again on every call, so a pictureDem changed through setData also
        // reaches reused views.
        imageView.layoutParams = AbsListView.LayoutParams(pictureDem, pictureDem)
        Glide.with(context).load(urlList[position])
            .placeholder(R.drawable.ic_default_img)
            .error(R.drawable.ic_default_img)
            .centerCrop()
            .into(imageView)
        // The listener is read when the tap happens, so setting it after the grid is drawn still
        // works; the position is the one captured at bind time.
        imageView.setOnClickListener { listener?.onItemClick(position) }
        return imageView
    }

    fun interface HomeGridItemOnClickListener {
        fun onItemClick(position: Int)
    }
}
