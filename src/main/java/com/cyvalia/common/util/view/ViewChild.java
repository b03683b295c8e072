/*
 * Static view helpers: set enabled or clickable state across a whole view tree, scroll a container
 * to its bottom, report a view's size once layout is done, and apply a font bundled in assets. The
 * two tree helpers walk breadth-first with a queue of ViewGroups, setting the flag on each group
 * as it is dequeued and on each non-group child directly.
 */
package com.cyvalia.common.util.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import java.util.LinkedList;

public class ViewChild {
    public static void setEnabled(View v, boolean enabled) {
        if (v == null) return;
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            // Groups wait in the queue and are set when removed, while leaves are set at once, so
            // every view in the subtree is changed exactly once.
            LinkedList<ViewGroup> viewQueue = new LinkedList<>();
            viewQueue.add(vg);
            while (!viewQueue.isEmpty()) {
                ViewGroup v2 = viewQueue.removeFirst();
                v2.setEnabled(enabled);
                for (int i = 0; i < v2.getChildCount(); i++) {
                    if (v2.getChildAt(i) instanceof ViewGroup) {
                        viewQueue.addLast((ViewGroup) v2.getChildAt(i));
                    } else {
                        v2.getChildAt(i).setEnabled(enabled);
                    }
                }
            }
        } else {
            v.setEnabled(enabled);
        }
    }


    public static void setClicked(View v, boolean clicked) {
        if (v == null) return;
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            // Same breadth-first walk as setEnabled, applied to the clickable flag.
            LinkedList<ViewGroup> viewQueue = new LinkedList<>();
            viewQueue.add(vg);
            while (!viewQueue.isEmpty()) {
                ViewGroup v2 = viewQueue.removeFirst();
                v2.setClickable(clicked);
                for (int i = 0; i < v2.getChildCount(); i++) {
                    if (v2.getChildAt(i) instanceof ViewGroup) {
                        viewQueue.addLast((ViewGroup) v2.getChildAt(i));
                    } else {
                        v2.getChildAt(i).setClickable(clicked);
                    }
                }
            }
        } else {
            v.setClickable(clicked);
        }
    }


    /**
     * 将scroll滚动到底部
     */
    public static void scrollToBottom(final View scroll, final View inner) {
        // new Handler() binds to the calling thread's Looper; posting defers the scroll until
        // after pending layout work, when measured heights are current.
        Handler mHandler = new Handler();
        mHandler.post(() -> {
            if (scroll == null || inner == null) {
                return;
            }
            // Example: inner height 1200 and scroll height 800 give offset 400; if the content is
            // shorter than the container the negative result is clamped to 0.
            int offset = inner.getMeasuredHeight()
                    - scroll.getHeight();// 高度差
            if (offset < 0) {
                offset = 0;
            }
            scroll.scrollTo(0, offset);
        });
    }

    public static void getViewWidth(final View view, final OnViewListener onViewListener) {
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so the size is reported once, after the first
                // completed layout pass.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (onViewListener != null)
                    onViewListener.onView(view.getWidth(), view.getHeight());
            }
        });
    }

    public static void setTypeFace(Context context, TextView textView) {

        // The font is loaded from the assets folder on every call and applied to the one TextView
        // passed in.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/AvantGardeLT-Demi.ttf");
        textView.setTypeface(typeface);
    }


    /**
     * Gets the view's width and height in pixels as read after layout.
     */
    public interface OnViewListener {
        void onView(int width, int height);
    }
}
