// Stand-in for com.lxj.xpopup.core.BasePopupView (XPopup library, not served by any registry here).
// Written from its callers: a popup is a full-window view shown in a translucent android.app.Dialog
// (field `dialog`), with a dimmed backdrop, the layout named by getImplLayoutId() built on onCreate,
// sized within getMaxWidth()/getMaxHeight(), closed by dismiss(), a tap outside or Back (as the
// Builder allows), and a lifecycle that observers can follow.
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

public abstract class BasePopupView extends FrameLayout implements LifecycleOwner {
    public PopupInfo popupInfo;
    public Dialog dialog;

    /** Holds the implementation layout, kept within the max size. */
    protected final FrameLayout contentContainer;
    private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    private boolean created;
    private boolean dismissed;

    public BasePopupView(@NonNull Context context) {
        super(context);
        setBackgroundColor(Color.parseColor("#7F000000"));
        contentContainer = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(limit(widthMeasureSpec, getMaxWidth()), limit(heightMeasureSpec, getMaxHeight()));
            }
        };
        contentContainer.setClickable(true);
        addView(contentContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, getContentGravity()));
    }

    private static int limit(int measureSpec, int max) {
        if (max <= 0) {
            return measureSpec;
        }
        int size = MeasureSpec.getSize(measureSpec);
        int mode = MeasureSpec.getMode(measureSpec);
        if (mode == MeasureSpec.UNSPECIFIED || size > max) {
            return MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
        }
        return measureSpec;
    }

    /** Where the content sits in the window (center, bottom ...). */
    protected abstract int getContentGravity();

    protected int getImplLayoutId() {
        return 0;
    }

    protected int getMaxWidth() {
        return popupInfo != null ? popupInfo.maxWidth : 0;
    }

    protected int getMaxHeight() {
        return 0;
    }

    /** Builds the content; called once, before the first show. */
    protected void onCreate() {
        if (contentContainer.getChildCount() == 0) {
            View impl = onCreateImplView(contentContainer);
            if (impl != null) {
                contentContainer.addView(impl);
            }
        }
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    /** The implementation view: getImplLayoutId() inflated. */
    protected View onCreateImplView(ViewGroup container) {
        int layoutId = getImplLayoutId();
        return layoutId != 0 ? LayoutInflater.from(getContext()).inflate(layoutId, container, false) : null;
    }

    /** Called after the popup has gone. */
    protected void onDismiss() {
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    public BasePopupView show() {
        if (dialog != null && dialog.isShowing()) {
            return this;
        }
        if (popupInfo == null) {
            popupInfo = new PopupInfo();
        }
        if (dismissed) {
            // shown again after a dismiss: a fresh lifecycle
            lifecycleRegistry = new LifecycleRegistry(this);
            dismissed = false;
            created = false;
        }
        if (!created) {
            created = true;
            onCreate();
        }
        if (dialog == null) {
            dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setOnDismissListener(d -> afterDismiss());
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
            dialog.setContentView(this, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
        dialog.setCancelable(popupInfo.dismissOnBackPressed);
        dialog.show();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        return this;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void afterDismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        onDismiss();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // a touch that reaches the backdrop is outside the content
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Rect rect = new Rect();
            contentContainer.getGlobalVisibleRect(rect);
            if (!rect.contains((int) event.getRawX(), (int) event.getRawY())
                    && popupInfo != null && popupInfo.dismissOnTouchOutside) {
                dismiss();
            }
        }
        return true;
    }
}
