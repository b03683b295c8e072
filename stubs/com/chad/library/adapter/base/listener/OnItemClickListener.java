// Stand-in for com.chad.library.adapter.base.listener.OnItemClickListener (BaseRecyclerViewAdapterHelper 2.x,
// not served by any registry here). Written from its callers: added to a RecyclerView with
// addOnItemTouchListener, it reports a single tap on a row of a BaseQuickAdapter.
package com.chad.library.adapter.base.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

public abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {
    private GestureDetector gestureDetector;
    private RecyclerView recyclerView;

    public abstract void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (recyclerView != rv) {
            recyclerView = rv;
            gestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(@NonNull MotionEvent event) {
                    View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
                    RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                    if (child == null || !(adapter instanceof BaseQuickAdapter)) {
                        return false;
                    }
                    // The layout position goes to onSimpleItemClick as it stands, while the
                    // library subtracts the adapter's header count before calling back.
                    int position = recyclerView.getChildLayoutPosition(child);
                    BaseQuickAdapter<?, ?> quickAdapter = (BaseQuickAdapter<?, ?>) adapter;
                    if (position == RecyclerView.NO_POSITION || position >= quickAdapter.getData().size()) {
                        return false;
                    }
                    onSimpleItemClick(quickAdapter, child, position);
                    return false;
                }
            });
        }
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
