/*
 * Renders each homework reply into the row's view_reply container by building views in code
 * according to contextType: 2 shows a fixed drawable, 1 loads an image from context, 3 builds an
 * audio tile from a background image with a play icon on top, and 4 shows context as text. Every
 * branch uses the same 28 dp side and 8 dp vertical margins, and any other contextType leaves the
 * container empty.
 */
package com.cyvalia.book.adapter

import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.book.ODHomeWork
import com.cyvalia.book.R
import com.cyvalia.common.util.display.DisplayUtil

class WorkPunchReplyAdapter(layoutResId: Int) :
        BaseQuickAdapter<ODHomeWork, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: ODHomeWork) {

        val viewReply=helper.getView<FrameLayout>(R.id.view_reply)
        // Rows are recycled, so the children added on a previous bind must be cleared first;
        // without this, replies of different rows would pile up inside one container.
        viewReply.removeAllViews()
        when(item.contextType){
            // grade
            2->{
                // Shows only the fixed drawable at its own size; item.context is not read in this
                // branch.
                val grade=ImageView(mContext);
                grade.setScaleType(ImageView.ScaleType.FIT_CENTER);
                grade?.setImageResource(R.drawable.ic_replu_round)
                val gradelayoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                );
                // Start and end margins use setMarginStart/setMarginEnd, so they follow layout
                // direction; dip2px is given the display density for each value.
                gradelayoutParams.setMarginStart(DisplayUtil.dip2px(28f,mContext.resources.displayMetrics.density))
                gradelayoutParams.setMarginEnd(DisplayUtil.dip2px(28f,mContext.resources.displayMetrics.density))
                gradelayoutParams.topMargin=DisplayUtil.dip2px(8f,mContext.resources.displayMetrics.density)
                gradelayoutParams.bottomMargin=DisplayUtil.dip2px(8f,mContext.resources.displayMetrics.density)
                grade?.setLayoutParams(gradelayoutParams);
                viewReply.addView(grade)
            }
            // picture
            1->{
                val image=ImageView(mContext);
                image.scaleType=ImageView.ScaleType.FIT_CENTER;

                // CenterCrop runs before RoundedCorners, so the corners are cut on the already
                // cropped bitmap; the radius 20 is in pixels, not dp, so it looks smaller on
                // denser screens.
                Glide.with(mContext)
                    .load(item.context)
                    .transform(CenterCrop(), RoundedCorners(20))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(image)

                // A fixed 110 by 147 dp frame makes every picture reply the same size whatever the
                // source image's proportions.
                val imagelayoutParams = FrameLayout.LayoutParams(
                    DisplayUtil.dip2px(110f,mContext.resources.displayMetrics.density),
                    DisplayUtil.dip2px(147f,mContext.resources.displayMetrics.density)
                );
                imagelayoutParams.setMarginStart(DisplayUtil.dip2px(28f,mContext.resources.displayMetrics.density))
                imagelayoutParams.setMarginEnd(DisplayUtil.dip2px(28f,mContext.resources.displayMetrics.density))
                imagelayoutParams.topMargin=DisplayUtil.dip2px(8f,mContext.resources.displayMetrics.density)
                imagelayoutParams.bottomMargin=DisplayUtil.dip2px(8f,mContext.resources.displayMetrics.density)
                image.setLayoutParams(imagelayoutParams);
                viewReply.addView(image)
            }
            // audio
            3->{
                // The variable named grade here is a FrameLayout that stacks the audio background
                // and the play icon into one 240 by 110 dp tile.
                val grade=FrameLayout(mContext);

                val gradelayoutParams = FrameLayout.LayoutParams(
                    DisplayUtil.dip2px(240f,mContext.resources.displayMetrics.density),
                    DisplayUtil.dip2px(110f,mContext.resources.displayMetrics.density)
                );
                gradelayoutParams.setMarginStart(DisplayUtil.dip2px(28f,mContext.resources.displayMetrics.density))
                gradelayoutParams.setMarginEnd(DisplayUtil.dip2px(28f,mContext.resources.displayMetrics.density))
                gradelayoutParams.topMargin=DisplayUtil.dip2px(8f,mContext.resources.displayMetrics.density)
                gradelayoutParams.bottomMargin=DisplayUtil.dip2px(8f,mContext.resources.displayMetrics.density)
                gradelayoutParams.gravity= Gravity.START
                grade?.setLayoutParams(gradelayoutParams);

                val audioBg=ImageView(mContext);
                audioBg.scaleType=ImageView.ScaleType.FIT_CENTER;
                // item.context is loaded as an image for the background; added without layout
                // params, it takes FrameLayout defaults and fills the whole tile.
                Glide.with(mContext)
                    .load(item.context)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(audioBg)


                val audioIcon=ImageView(mContext);
                audioIcon.scaleType=ImageView.ScaleType.FIT_CENTER;
                audioIcon?.setImageResource(R.drawable.ic_play_od)
                val audioIconLayoutParams = FrameLayout.LayoutParams(
                    DisplayUtil.dip2px(40f,mContext.resources.displayMetrics.density),
                    DisplayUtil.dip2px(40f,mContext.resources.displayMetrics.density)
                );
                audioIconLayoutParams.gravity=Gravity.CENTER// 图标居中
                audioIcon?.setLayoutParams(audioIconLayoutParams);

                grade.addView(audioBg)
                // The icon is added after the background so FrameLayout draws it on top; swapping
                // these would hide it.
                grade.addView(audioIcon)
                viewReply.addView(grade)
            }
            // text
            4->{
                // Text replies take their wrap_content size from the string, so long text can grow
                // the row.
                val text=TextView(mContext)
                text.text=item.context
                text.setTextColor(mContext.resources.getColor(com.cyvalia.common.R.color.color_333))
                // textSize set through the property is in sp, so the reply text scales with the
                // user's font setting.
                text.textSize=20f
                val textlayoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                );
                textlayoutParams.setMarginStart(DisplayUtil.dip2px(28f,mContext.resources.displayMetrics.density))
                textlayoutParams.setMarginEnd(DisplayUtil.dip2px(28f,mContext.resources.displayMetrics.density))
                textlayoutParams.topMargin=DisplayUtil.dip2px(8f,mContext.resources.displayMetrics.density)
                textlayoutParams.bottomMargin=DisplayUtil.dip2px(8f,mContext.resources.displayMetrics.density)
                text?.setLayoutParams(textlayoutParams);
                viewReply.addView(text)
            }
        }
    }
}
