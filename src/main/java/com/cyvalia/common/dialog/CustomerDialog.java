/*
 * Lists Customer entries in a vertical RecyclerView inside a dialog and reports the tapped row to
 * OnChoiceListener. A close icon dismisses the dialog. An item tap does not dismiss it; the
 * listener receives the dialog and the row position and acts on them.
 */
package com.cyvalia.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyvalia.api.entity.lep.Customer;
import com.cyvalia.common.R;
import com.cyvalia.common.adapter.CustomerAdapter;

import java.util.List;

public class CustomerDialog extends BasisDialog {

    private Activity activity;
    private OnChoiceListener listener;
    /**
     * Holds this so the anonymous item-click listener can pass the dialog, because inside that
     * listener "this" refers to the listener.
     */
    private CustomerDialog dialog;
    private List<Customer> list;
    private ImageView ivClose;
    private RecyclerView rvCustomerDiaList;
    private CustomerAdapter adapter;

    public CustomerDialog(Activity context, int theme, List<Customer> list, OnChoiceListener listener) {
        super(context, theme);
        dialog = this;
        this.list = list;
        this.activity = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.costomer_layout);
        initFindView();
    }

    private void initFindView() {
        ivClose = findViewById(R.id.ivClose);
        rvCustomerDiaList = findViewById(R.id.rvCustomerDiaList);
        setAdapter();
        ivClose.setOnClickListener(view -> dismiss());
    }

    private void setAdapter() {
        adapter = new CustomerAdapter(R.layout.customer_item);
        rvCustomerDiaList.setLayoutManager(new LinearLayoutManager(activity));
        rvCustomerDiaList.setAdapter(adapter);
        // The data is set after the adapter is attached to the RecyclerView; an empty list shows
        // no rows.
        adapter.setNewData(list);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // type is the adapter position of the tapped row, for example 0 for the first
                // Customer in list.
                listener.onChoiceClick(dialog,position);
            }
        });
    }

    public interface OnChoiceListener {
        void onChoiceClick(Dialog dialog, int type);
    }
}
