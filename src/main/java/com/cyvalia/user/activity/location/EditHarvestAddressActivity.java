/*
 * Shows a form for adding or editing one delivery address and sends it to the server. initView
 * reads an optional AddressInfo, a list position and a mark from the intent: an AddressInfo
 * pre-fills the form, and mark 2 shows the delete button. The chosen region's names and ids live
 * in fields that the picker callback fills and that checkCanSave and saveAddress read. The region
 * tree is fetched once by getProvinceData and kept in addressOut for later picker openings. Save
 * validates the inputs and then posts to the add or edit endpoint, while delete goes through a
 * confirmation dialog first. Each successful request sets a result code with the address and
 * finishes the activity.
 */
package com.cyvalia.user.activity.location;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.cyvalia.api.entity.location.AddressInfo;
import com.cyvalia.api.entity.location.AddressOut;
import com.cyvalia.common.dialog.CommomDialogText;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.mvp.BaseActivity;
import com.cyvalia.common.tool.picker.AddressPickTask;
import com.cyvalia.common.util.AppUtils;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.user.R;

import org.json.JSONException;

public class EditHarvestAddressActivity extends BaseActivity {

    ImageView backPreview;
    TextView templateName;
    RelativeLayout rlHead;
    RelativeLayout rlName;
    TextView tvChoiceArea;
    RelativeLayout rlAllAdress;
    RelativeLayout rlSetDeft;
    RelativeLayout rlDelete;
    TextView tvSave;
    EditText etName;
    EditText etTel;
    EditText etDetailAds;
    ImageView ivChoice;
    TextView tvError;
    private Context context;
    private CommomDialogText dialog;

    /**
     * Read from the "mark" intent extra in initView, defaulting to 1; 1 gives the add title, and 2
     * shows the delete button and makes a successful save report EDIT_SUCCESS with the position.
     */
    private int mark = 0;//添加新地址还是编辑地址

    private AddressPickTask task;
    /**
     * Region names start empty, so both checkCanSave and the save validation treat the region as
     * unchosen until the picker or the edited address fills them.
     */
    private String province = "";
    private String city = "";
    private String area = "";
    private String receiverName;
    private String receiverPhone;
    private String detailAddress = "";
    /**
     * Ids are kept as strings and parsed to int only in saveAddress, which sends an empty string
     * for any id that is still empty.
     */
    private String provinceId = "";
    private String cityId = "";
    private String areaId = "";
    /**
     * List index taken from the "position" extra; getInt yields 0 when the extra is absent.
     */
    private int position;
    /**
     * Cached region tree from the GET_PROVINCE request; null until the first successful fetch,
     * which is what makes later area taps skip the network.
     */
    private AddressOut addressOut;
    private int status = 0; //0=非默认地址 1=默认地址

    /**
     * Result codes handed to setResult; the calling screen tells add, delete and edit apart by
     * these values.
     */
    private int ADD_SUCCESS = 0;
    private int DELETE_SUCCESS = 1;
    private int EDIT_SUCCESS = 2;
    /**
     * The address being edited, or null when adding; saveAddress picks the edit or add endpoint by
     * whether this is null, not by mark.
     */
    private AddressInfo addressInfo;
    private lelCommonRequest commonRequest;

    @Override
    public int onBindLayout() {
        return R.layout.activity_edit_address;
    }

    @Override
    public void initView() {
        // Colours the status bar to match the blue header.
        setStatusBarDark("#0C80FB");
        context = this;
        backPreview = (ImageView) findViewById(R.id.backPreview);
        templateName = (TextView) findViewById(R.id.template_name);
        rlHead = (RelativeLayout) findViewById(R.id.rlHead);
        rlName = (RelativeLayout) findViewById(R.id.rlName);
        tvChoiceArea = (TextView) findViewById(R.id.tvChoiceArea);
        rlAllAdress = (RelativeLayout) findViewById(R.id.rlAllAdress);
        rlSetDeft = (RelativeLayout) findViewById(R.id.rlSetDeft);
        rlDelete = (RelativeLayout) findViewById(R.id.rlDelete);
        tvSave = (TextView) findViewById(R.id.tvSave);
        etName = (EditText) findViewById(R.id.etName);
        etTel = (EditText) findViewById(R.id.etTel);
        etDetailAds = (EditText) findViewById(R.id.etDetailAds);
        ivChoice = (ImageView) findViewById(R.id.ivChoice);
        tvError = (TextView) findViewById(R.id.tvError);
        // Shared request client used by all three network calls below.
        commonRequest = lelCommonRequest.getInstance();
        // Listeners are registered before the form is pre-filled, so the setText calls below fire
        // the text watchers and run checkCanSave.
        setClick();
        initDialog();
        // get returns null when no "AddressInfo" extra was passed, which leaves the screen in add
        // mode.
        addressInfo = (AddressInfo) getIntent().getExtras().get("AddressInfo");
        position = getIntent().getExtras().getInt("position");
        //判断是否是编辑
        if (addressInfo != null) {
            // Ids are copied as strings so that an address saved without re-picking its region
            // keeps its original ids.
            provinceId = "" + addressInfo.getProvinceId();
            cityId = "" + addressInfo.getCityId();
            areaId = "" + addressInfo.getAreaId();
            //判断是否为默认地址
            if (addressInfo.getStatus() == 1) {
                status = 1;
                ivChoice.setImageResource(com.cyvalia.common.R.mipmap.default_true);
            } else {
                ivChoice.setImageResource(com.cyvalia.common.R.mipmap.default_false);
            }
            // Region names are assigned before the fields are filled, so the watcher-triggered
            // checkCanSave already sees a region.
            province = addressInfo.getProvince();
            city = addressInfo.getCity();
            area = addressInfo.getArea();
            // Null or empty fields become an empty string, since TextUtils.isEmpty is true for
            // both.
            etName.setText(!TextUtils.isEmpty(addressInfo.getReceiverName()) ? addressInfo.getReceiverName() : "");
            etTel.setText(!TextUtils.isEmpty(addressInfo.getReceiverPhone()) ? addressInfo.getReceiverPhone() : "");
            etDetailAds.setText(!TextUtils.isEmpty(addressInfo.getDetailAddress()) ? addressInfo.getDetailAddress() : "");
            tvChoiceArea.setTextColor(context.getResources().getColor(com.cyvalia.common.R.color.color_black));
            // The area label is built only when a province exists, joined with single spaces, e.g.
            // "P C A".
            if(!TextUtils.isEmpty(addressInfo.getProvince())) {
                tvChoiceArea.setText(addressInfo.getProvince() + " " + addressInfo.getCity() + " " + addressInfo.getArea());
            } else {
                tvChoiceArea.setText("");
            }
        }
        // The background must be a GradientDrawable in the layout, otherwise this cast throws
        // ClassCastException.
        GradientDrawable gradientDrawable = (GradientDrawable) rlAllAdress.getBackground();
        gradientDrawable.setCornerRadius(AppUtils.dpToPx(context, 10));

        // Any value other than 1 gets the edit title, but only exactly 2 shows the delete button.
        mark = getIntent().getIntExtra("mark", 1);
        templateName.setText(mark == 1 ? getString(com.cyvalia.common.R.string.edit_address_title_add) : getString(com.cyvalia.common.R.string.edit_address_title_edit));

        if (mark == 2) {
            rlDelete.setVisibility(View.VISIBLE);
            GradientDrawable gradientDrawable1 = (GradientDrawable) rlDelete.getBackground();
            gradientDrawable1.setCornerRadius(AppUtils.dpToPx(context, 5));
            gradientDrawable1.setColor(context.getResources().getColor(com.cyvalia.common.R.color.color_red));
        } else rlDelete.setVisibility(View.GONE);
    }

    private void initDialog() {
        // Confirmation dialog for deletion: the dialog always dismisses, and only a confirm goes
        // on to deleteAddress.
        dialog = new CommomDialogText(context, com.cyvalia.common.R.style.dialog, getString(com.cyvalia.common.R.string.edit_address_confirm_delete), new CommomDialogText.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                dialog.dismiss();
                if (confirm) {
                    deleteAddress();
                }
            }
        });
    }

    private void setClick() {
        // Going back finishes without calling setResult.
        backPreview.setOnClickListener(v -> {
            finish();
        });
        // All three text watchers do the same work after each change: recompute the save colour
        // and hide any error text.
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkCanSave();
                tvError.setVisibility(View.GONE);
            }
        });
        etTel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkCanSave();
                tvError.setVisibility(View.GONE);
            }
        });
        etDetailAds.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkCanSave();
                tvError.setVisibility(View.GONE);
            }
        });
        // Toggles the default flag between 0 and 1 and swaps the icon; checkCanSave does not read
        // status, so running it before the toggle is harmless.
        rlSetDeft.setOnClickListener(v -> {
            checkCanSave();
            if (status == 0) {
                ivChoice.setImageResource(com.cyvalia.common.R.mipmap.default_true);
                status = 1;
            } else {
                ivChoice.setImageResource(com.cyvalia.common.R.mipmap.default_false);
                status = 0;
            }
        });
        rlDelete.setOnClickListener(v -> {
            if (dialog != null) dialog.show();
        });
        // Checks run in order and stop at the first failure with a toast: name present, name
        // length 2 to 25, phone present, region chosen, detail present, detail length 5 to 120.
        // For example, a one-letter name fails the second check. Text is not trimmed here, unlike
        // in checkCanSave.
        tvSave.setOnClickListener(v -> {
            //校验数据
            receiverName = etName.getText().toString();
            receiverPhone = etTel.getText().toString();
            detailAddress = etDetailAds.getText().toString();
            if (TextUtils.isEmpty(receiverName)) {
                ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.edit_address_receiver_hint));
                return;
            }
            if (receiverName.length() < 2 || receiverName.length() > 25) {
                ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.edit_address_receiver_length));
                return;
            }
            if (TextUtils.isEmpty(receiverPhone)) {
                ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.edit_address_receiver_phone_hint));
                return;
            }
            // The region counts as chosen when the province name is non-empty; city and area are
            // not checked.
            if (TextUtils.isEmpty(province)) {
                ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.edit_address_area_hint));
                return;
            }
            if (TextUtils.isEmpty(detailAddress)) {
                ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.edit_address_detail_hint));
                return;
            }
            if (detailAddress.length() < 5 || detailAddress.length() > 120) {
                ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.edit_address_detail_length));
                return;
            }
            saveAddress();
        });
        // The first tap fetches the region tree, and later taps reuse the cached addressOut.
        tvChoiceArea.setOnClickListener(v -> {
            if (addressOut == null) getProvinceData();
            else showPickerView(addressOut);
        });
    }

    /**
     * 获取省市区数据
     */
    private void getProvinceData() {
        JSONObject params = null;
        try {
            // Builds the token-bearing request parameters; any exception while building or sending
            // is only printed.
            params = StringTUtils.OuterParametersTokenFast(EditHarvestAddressActivity.this);
            // The loading indicator is hidden again in onRequsetResultUI.
            showLoading();
            commonRequest.upLoadData(params.toString(), lelConsts.GET_PROVINCE, new lelCommonRequestCallback<JSONObject>() {
                @Override
                public void onRequsetResultUI() {
                    hideLoading();
                }

                @Override
                public void onSuccess(JSONObject jsonObject) throws JSONException {
                    if (jsonObject != null) {
                        // The fastjson "result" object is re-serialised to a string so that Gson
                        // can map it onto AddressOut.
                        JSONObject resultJsonAddress = jsonObject.getJSONObject("result");
                        String json = resultJsonAddress.toJSONString();
                        Log.e("json", "address>>>" + json);
                        Gson gson = new Gson();
                        // Caches the parsed tree, so only a successful response enables cached
                        // reuse.
                        addressOut = gson.fromJson(json, AddressOut.class);
                        if (addressOut != null) {
                            showPickerView(addressOut);
                        }
                    }
                }

                @Override
                public void onFailures(Exception e) {
                    // Any transport failure shows the same fixed timeout message.
                    ToastLepUtils.showShort(context, "请求超时");
                }

                @Override
                public void onError(String s) {
                    // These two error codes go to StringTUtils.requestBackLogShow, and every other
                    // error string is shown as a toast.
                    if (s.equals("-6006")|| s.equals("-8018")) {
                        StringTUtils.requestBackLogShow(context, s);
                    } else {
                        ToastLepUtils.showShort(context, s);
                    }
                }
            }, "Common");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteAddress() {
        try {
            // Sends {"data":{"addressId":...}} alongside the token parameters; this dereferences
            // addressInfo.
            JSONObject params = StringTUtils.OuterParametersTokenFast(EditHarvestAddressActivity.this);
            JSONObject data = new JSONObject();
            data.put("addressId", addressInfo.getAddressId());
            params.put("data", data);
            showLoading();
            commonRequest.upLoadData(params.toString(), lelConsts.ADDRESS_DELETE, new lelCommonRequestCallback<String>() {
                @Override
                public void onRequsetResultUI() {
                    hideLoading();
                }

                @Override
                public void onSuccess(String jsonObject) throws JSONException {
                    // The result carries the deleted AddressInfo, plus the position when it is not
                    // negative.
                    Intent intent = new Intent();
                    intent.putExtra("address", addressInfo);
                    if (position > -1) {
                        intent.putExtra("position", position);
                    }
                    setResult(DELETE_SUCCESS, intent);
                    finish();
                }

                @Override
                public void onFailures(Exception e) {
                    ToastLepUtils.showShort(context, "请求超时");
                }

                @Override
                public void onError(String s) {
                    if (s.equals("-6006")|| s.equals("-8018")) {
                        StringTUtils.requestBackLogShow(context, s);
                    } else {
                        ToastLepUtils.showShort(context, s);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveAddress() {
        JSONObject data = new JSONObject();
        // Non-empty ids go out as integers, e.g. "12" becomes 12, while empty ids go out as an
        // empty string; parseInt runs outside the try block.
        data.put("areaId", !TextUtils.isEmpty(areaId) ? Integer.parseInt(areaId) : "");
        data.put("cityId", !TextUtils.isEmpty(cityId) ? Integer.parseInt(cityId) : "");
        data.put("provinceId", !TextUtils.isEmpty(provinceId) ? Integer.parseInt(provinceId) : "");
        data.put("detailAddress", detailAddress);
        data.put("receiverName", receiverName);
        data.put("receiverPhone", receiverPhone);
        data.put("status", status);
        String url;
        // Editing adds addressId to the payload and targets ADDRESS_EDIT; otherwise ADDRESS_ADD is
        // used.
        if (addressInfo != null) {
            data.put("addressId", addressInfo.getAddressId());
            url = lelConsts.ADDRESS_EDIT;
        } else url = lelConsts.ADDRESS_ADD;
        try {
            JSONObject params = StringTUtils.OuterParametersTokenFast(EditHarvestAddressActivity.this);
            params.put("data", data);
            showLoading();
            commonRequest.upLoadData(params.toString(), url, "", new lelCommonRequestCallback<String>() {
                @Override
                public void onRequsetResultUI() {
                    hideLoading();
                }

                @Override
                public void onSuccess(String star) throws JSONException {
                    Intent intent = new Intent();
                    // The result intent holds the AddressInfo received at start, which is null
                    // when adding, rather than the values just entered.
                    intent.putExtra("address", addressInfo);
                    // Only mark 2 reports EDIT_SUCCESS with the position; every other mark reports
                    // ADD_SUCCESS without it.
                    if (mark == 2) {
                        intent.putExtra("position", position);
                        setResult(EDIT_SUCCESS, intent);
                    } else {
                        setResult(ADD_SUCCESS, intent);
                    }
                    finish();
                }

                @Override
                public void onFailures(Exception e) {
                    ToastLepUtils.showShort(context, "请求超时");
                }

                @Override
                public void onError(String s) {
                    if (s.equals("-6006")|| s.equals("-8018")) {
                        StringTUtils.requestBackLogShow(context, s);
                    } else {
                        ToastLepUtils.showShort(context, s);
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty; all setup happens in initView.
     */
    @Override
    public void initData() {

    }

    /**
     * Sets the save text white when any of name, phone, detail or the joined region names is blank
     * after trimming, and gray once all four have content.
     */
    private void checkCanSave() {
        String name = etName.getText().toString().trim();
        String tel = etTel.getText().toString().trim();
        // The three names are joined with no separator, so the result is empty only when all three
        // are empty.
        String area = (province + city + this.area).toString().trim();
        String detailAds = etDetailAds.getText().toString().trim();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(tel) || TextUtils.isEmpty(detailAds) || TextUtils.isEmpty(area)) {
            tvSave.setTextColor(context.getResources().getColor(com.cyvalia.common.R.color.color_white));
        }
        else tvSave.setTextColor(context.getResources().getColor(com.cyvalia.common.R.color.color_gray));
    }
    /**
     * 显示地址选择器
     */
    private void showPickerView(AddressOut addressOut1) {
        // With no province list the method returns quietly and no picker appears.
        if (addressOut1.getProvinceOut() == null) return;
        // A new task is created on each opening; the field keeps only the latest one.
        task = new AddressPickTask(this);
        task.addData(addressOut1.getProvinceOut());
        // Province and county columns are both shown, giving a three-level picker.
        task.setHideProvince(false);
        task.setHideCounty(false);
        task.setCallback(new AddressPickTask.Callback() {
            @Override
            public void onAddressInitFailed() {
                ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_init_data));
            }

            @Override
            public void onAddressPicked(Province province1, City city1, County county) {
                // A null city or county leaves the previous name and id in place, so picking a
                // province without cities keeps the earlier city.
                province = province1.getName();
                provinceId = "" + province1.getId();
                if (city1 != null) {
                    cityId = "" + city1.getId();
                    city = city1.getName();
                }
                if (county != null) {
                    area = county.getName();
                    areaId = "" + county.getId();
                }
                // The location always contains the two separating spaces, so the label is updated
                // and turned black after every pick.
                String location = province + " " + city + " " + area;
                checkCanSave();
                if (!TextUtils.isEmpty(location)) {
                    tvChoiceArea.setText(location);
                    tvChoiceArea.setTextColor(context.getResources().getColor(com.cyvalia.common.R.color.color_black));
                }
            }
        });
        // When editing, the picker opens on the stored province, city and area; otherwise it opens
        // with no preselection.
        if (addressInfo != null) {
            task.execute(addressInfo.getProvince(), addressInfo.getCity(), addressInfo.getArea());
        } else {
            task.execute();
        }
    }
}
