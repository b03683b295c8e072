/*
 * Lists the user's delivery addresses fetched from the server in one request, and opens
 * EditHarvestAddressActivity to add or edit one. When started with an "orderId" extra, it also
 * lets the user pick an address to attach to that order. initView binds the views, wires the
 * clicks, reads orderId and starts the fetch, and each successful fetch refills addressInfoList
 * and builds a new adapter. Results from the edit screen come back through onActivityResult.
 * Picking an address for an order posts the pair, returns the chosen AddressInfo with result code
 * 1 and closes the screen.
 */
package com.cyvalia.user.activity.location;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvalia.api.entity.location.AddressInfo;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.mvp.BaseActivity;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.view.ShadowContainer;
import com.cyvalia.user.R;

import java.util.ArrayList;
import java.util.List;

public class MyHarvestAddressActivity extends BaseActivity {

    ImageView backPreview;
    RelativeLayout rlHead;
    RecyclerView rvAddress;
    ImageView ivAdd;
    RelativeLayout addRl;
    ShadowContainer scOrder;

    private List<AddressInfo> addressInfoList;
    private lelCommonRequest commonRequest;
    /**
     * Request envelope shared by both requests; each request overwrites it.
     */
    private JSONObject object;
    private Context context;
    /**
     * Request code for the edit screen; onActivityResult only acts on results that carry it.
     */
    private int REQUEST_DOO = 0;
    private AddressAdapter adapter;
    /**
     * Result code handed back to the caller once the order's address has been changed.
     */
    private int RESP_UPDATE_ORDER = 1;
    /**
     * Null or empty means plain browsing, in which tapping a row does nothing.
     */
    private String orderId;
    /**
     * Holds the tapped address so the success callback of updateOrderAddress can return it.
     */
    private AddressInfo addressInfo;

    @Override
    public int onBindLayout() {
        return R.layout.activity_my_harvest_address;
    }

    @Override
    public void initView() {
        context = this;
        setStatusBarDark("#0C80FB");
        backPreview = findViewById(R.id.backPreview);
        rlHead = findViewById(R.id.rlHead);
        rvAddress = findViewById(R.id.rvAddress);
        ivAdd = findViewById(R.id.ivAdd);
        addRl = findViewById(R.id.addRl);
        scOrder = findViewById(R.id.scOrder);
        setClick();
        commonRequest = lelCommonRequest.getInstance();
        // orderId must be read here, before any row can be tapped, because the row tap listener
        // checks it.
        orderId = getIntent().getStringExtra("orderId");
        getHarvestAddress();
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void setClick() {
        backPreview.setOnClickListener(view -> {
            finish();
        });

        addRl.setOnClickListener(view -> {
            // Mark 1 with no address and position -1 opens the edit screen for a new entry;
            // editing an existing row passes mark 2 with its data and index.
            dooHarvestAddress(1, null, -1);
        });
    }

    private void dooHarvestAddress(int mark, AddressInfo info, int position) {
        Intent intent = new Intent(context, EditHarvestAddressActivity.class);
        intent.putExtra("mark", mark);
        intent.putExtra("AddressInfo", info);
        intent.putExtra("position", position);
        startActivityForResult(intent, REQUEST_DOO);
    }

    /**
     * Runs after every successful fetch, so each refresh builds a new adapter and sets its
     * listeners again; the adapter is given addressInfoList itself, so changing that list changes
     * the adapter's data.
     */
    private void setAdapter() {
        adapter = new AddressAdapter(R.layout.address_item, addressInfoList);
        rvAddress.setLayoutManager(new LinearLayoutManager(context));
        rvAddress.setAdapter(adapter);

        adapter.setOnItemClickListener((adapter, view, position) -> {
            if (!TextUtils.isEmpty(orderId)) {
                updateOrderAddress(position);
            }
        });

        // The only child view registered for clicks is tvEdit, in convert, so this listener
        // handles the edit button.
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            dooHarvestAddress(2, addressInfoList.get(position), position);
        });
    }

    private void updateOrderAddress(int position) {
        // Stored before the request starts because the asynchronous success callback reads it.
        addressInfo = addressInfoList.get(position);
        showLoading();
        try {
            object = StringTUtils.OuterParametersToken(this);
            JSONObject j = new JSONObject();
            j.put("addressId", addressInfoList.get(position).getAddressId());
            j.put("orderId", orderId);
            // Body is the token envelope with data {addressId, orderId}.
            object.put("data", j);
            commonRequest.upLoadData(object.toString(), lelConsts.UPDATE_ORDER_ADDRESS, "", new lelCommonRequestCallback<String>() {
                @Override
                public void onRequsetResultUI() {
                    hideLoading();
                }

                @Override
                public void onSuccess(String s) {
                    Intent intent = new Intent();
                    intent.putExtra("addressInfo", addressInfo);
                    setResult(RESP_UPDATE_ORDER, intent);
                    finish();
                }

                @Override
                public void onFailures(Exception e) {
                    // A transport failure shows a fixed message, while onError shows the server's
                    // text.
                    StringTUtils.requestBackLogShow(MyHarvestAddressActivity.this, "请求超时");
                }

                @Override
                public void onError(String s) {
                    StringTUtils.requestBackLogShow(MyHarvestAddressActivity.this, s);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requiring data != null means a return with no data intent, such as a cancel
        // (RESULT_CANCELED is 0), does not trigger a refetch.
        if (requestCode == REQUEST_DOO && resultCode == 0 && data != null) {
            getHarvestAddress();
        } else if (requestCode == REQUEST_DOO && resultCode == 1 && data != null) {
            // Result 1 removes the row locally without a refetch; for example, position 3 removes
            // the fourth entry and hands the same list back to the adapter.
            int position = data.getIntExtra("position", -1);
            addressInfoList.remove(position);
            adapter.setNewData(addressInfoList);
        } else if (requestCode == REQUEST_DOO && resultCode == 2 && data != null) {
            getHarvestAddress();
        }
    }

    private void getHarvestAddress() {
        showLoading();
        try {
            object = StringTUtils.OuterParametersToken(this);
            org.json.JSONObject j = new org.json.JSONObject();
            // One page of up to 999 entries is requested, so the whole list arrives in a single
            // call.
            j.put("pageCount", 999);
            j.put("pageNum", 1);
            object.put("data", j);
            commonRequest.upLoadData(object.toString(), lelConsts.GET_MY_HARVESTADDRESS, "list", new lelCommonRequestCallback<List<AddressInfo>>() {
                @Override
                public void onRequsetResultUI() {
                    hideLoading();
                }

                @Override
                public void onSuccess(List<AddressInfo> addressInfos) {
                    // The list is created on the first success and afterwards cleared and
                    // refilled, which keeps the same instance that the adapter shares.
                    if (addressInfoList == null) {
                        addressInfoList = new ArrayList<>();
                    }

                    if (addressInfoList.size() != 0) {
                        addressInfoList.clear();
                    }
                    addressInfoList.addAll(addressInfos);
                    setAdapter();
                }

                @Override
                public void onFailures(Exception e) {
                    StringTUtils.requestBackLogShow(MyHarvestAddressActivity.this, "请求超时");
                }

                @Override
                public void onError(String s) {
                    StringTUtils.requestBackLogShow(MyHarvestAddressActivity.this, s);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class AddressAdapter extends BaseQuickAdapter<AddressInfo, BaseViewHolder> {

        public AddressAdapter(int layoutResId, List<AddressInfo> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, AddressInfo item) {
            if (item != null) {
                // Registers tvEdit so that taps on it reach the item child click listener in
                // setAdapter.
                helper.addOnClickListener(R.id.tvEdit);

                if (!TextUtils.isEmpty(item.getReceiverPhone())) {
                    // Inserts a space after the third digit and another before the eighth
                    // position. For example, "13812345678" becomes "138 12345678" and then "138
                    // 1234 5678". The second insert needs a number of at least 7 characters.
                    StringBuilder build = new StringBuilder(item.getReceiverPhone());
                    build.insert(3, " ");
                    build.insert(8, " ");
                    helper.setText(R.id.tvTel, build.toString());
                }

                TextView tvDefault = helper.getView(R.id.tvDefault);

                // The four address parts are joined with no separators.
                helper.setText(R.id.tvName, item.getReceiverName())
                        .setText(R.id.tvAddress, item.getProvince() + item.getCity() + item.getArea() + item.getDetailAddress());

                // A status of 1 marks the default address and shows its badge.
                if (item.getStatus() == 1) {
                    tvDefault.setVisibility(View.VISIBLE);
                } else {
                    tvDefault.setVisibility(View.GONE);
                }
            }
        }
    }
}
