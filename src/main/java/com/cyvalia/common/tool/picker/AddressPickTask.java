/*
 * Shows a province, city and county picker dialog built from a list of ProvinceOut entries that
 * the caller supplies. Call addData first, then execute with up to three names to preselect. While
 * the task runs, a progress dialog is shown. doInBackground records the preselection and copies
 * the list. onPostExecute converts it into the picker library's Province/City/County tree, styles
 * the picker and shows it at full screen width. If the list is empty, it reports failure through
 * Callback instead.
 */
package com.cyvalia.common.tool.picker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.WindowManager;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.picker.AddressPicker;
import cn.qqtheme.framework.util.ConvertUtils;

import com.cyvalia.api.entity.location.AreaList;
import com.cyvalia.api.entity.location.CityList;
import com.cyvalia.api.entity.location.ProvinceOut;
import com.cyvalia.common.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 省市区异步读取类
 */
public class AddressPickTask extends AsyncTask<String, Void, ArrayList<ProvinceOut>> {
    /**
     * A weak reference keeps the task from holding the activity alive, so each use checks get()
     * for null before touching it.
     */
    private WeakReference<Activity> activityReference;
    private Callback callback;
    private ProgressDialog dialog;
    /**
     * Names of the items to preselect. They stay empty unless doInBackground receives matching
     * parameters.
     */
    private String selectedProvince = "";
    private String selectedCity = "";
    private String selectedCounty = "";
    private boolean hideProvince = false;
    private boolean hideCounty = false;
    private ArrayList<Province> provinceList;
    private String json = "";
    /**
     * Set by addData. It must be non-null before execute, because doInBackground copies it.
     */
    private List<ProvinceOut> provinceOuts;

    public AddressPickTask(Activity activity) {
        this.activityReference = new WeakReference<>(activity);
    }

    /**
     * 设置隐藏省级
     *
     * @param hide 是否隐藏
     */
    public void setHideProvince(boolean hide) {
        this.hideProvince = hide;
    }

    /**
     * 设置隐藏区县
     *
     * @param hide 是否隐藏
     */
    public void setHideCounty(boolean hide) {
        this.hideCounty = hide;
    }

    /**
     * 设置回调
     *
     * @param callback 成功回调
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        Activity activity = activityReference.get();
        // If the activity is gone, no progress dialog is created, so dialog stays null and
        // onPostExecute skips dismissing it.
        if (activity == null) {
            return;
        }
        dialog = ProgressDialog.show(activity, null, "正在初始化数据...", true, true);
    }

    @Override
    protected ArrayList<ProvinceOut> doInBackground(String... params) {
        if (params != null) {
            // Parameters fill province, city and county in order. For example, execute("A", "B")
            // sets province "A" and city "B", and leaves county "". Zero or more than three
            // parameters leave all three empty.
            switch (params.length) {
                case 1:
                    selectedProvince = params[0];
                    break;
                case 2:
                    selectedProvince = params[0];
                    selectedCity = params[1];
                    break;
                case 3:
                    selectedProvince = params[0];
                    selectedCity = params[1];
                    selectedCounty = params[2];
                    break;
            }
        }
        // Copies the supplied list into a new ArrayList that is passed to onPostExecute.
        ArrayList<ProvinceOut> data = new ArrayList<>(this.provinceOuts);
        return data;
    }

    @Override
    protected void onPostExecute(ArrayList<ProvinceOut> result) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // An empty result calls callback.onAddressInitFailed() instead of showing the picker, so
        // setCallback must have been called by then.
        if (result.size() > 0) {
            Activity activity = activityReference.get();
            if (activity == null) {
                return;
            }
            provinceList = new ArrayList<>();
            for (int i = 0; i < result.size(); i++) {
                // Numeric ids become strings through concatenation, so nameId 11 becomes "11".
                // Each city stores its province's id and each county stores its city's id, which
                // links the three levels.
                Province province = new Province(result.get(i).getNameId() + "", result.get(i).getName());
                List<CityList> cityList = result.get(i).getCityList();
                ArrayList<City> cities = new ArrayList<>();
                // A null city or area list still yields the parent with an empty child list.
                if (cityList != null) {
                    for (int j = 0; j < cityList.size(); j++) {
                        City city = new City(cityList.get(j).getNameId() + "", cityList.get(j).getName());
                        city.setProvinceId(result.get(i).getNameId() + "");
                        List<AreaList> areaList = cityList.get(j).getAreaList();
                        ArrayList<County> counties = new ArrayList<>();
                        if (areaList != null) {
                            for (int k = 0; k < areaList.size(); k++) {
                                County county = new County(areaList.get(k).getNameId() + "", areaList.get(k).getName());
                                county.setCityId(cityList.get(j).getNameId() + "");
                                counties.add(county);
                            }
                        }
                        city.setCounties(counties);
                        cities.add(city);
                    }
                }
                province.setCities(cities);
                provinceList.add(province);
            }

            AddressPicker picker = new AddressPicker(activity, provinceList);
            picker.setHideProvince(hideProvince);
            picker.setHideCounty(hideCounty);
            picker.setCanceledOnTouchOutside(true);
            picker.setUseWeight(true);
            picker.setCancelText("取消");
            picker.setCancelTextColor(activityReference.get().getResources().getColor(R.color.color_black));
            picker.setSubmitTextColor(activityReference.get().getResources().getColor(R.color.color_main));
            picker.setSubmitText("完成");
            picker.setTopPadding(ConvertUtils.toPx(activityReference.get(), 10));
            picker.setTextColor(Color.BLACK);
            picker.setDividerColor(Color.BLACK);
            picker.setLabelTextColor(Color.BLACK);
            picker.setTopLineColor(activityReference.get().getResources().getColor(R.color.color_gray));
            // With the county column hidden, two columns split the width 1/3 and 2/3. Otherwise
            // the split is 20/40/40 percent across province, city and county.
            if (hideCounty) {
                picker.setColumnWeight(1 / 3.0f, 2 / 3.0f);//省级和地级的比例
            } else {
                picker.setColumnWeight(0.2f, 0.4f, 0.4f);//省级、地级和县级的比例
            }
            // Preselection is by name, using the values captured in doInBackground.
            picker.setSelectedItem(selectedProvince, selectedCity, selectedCounty);
            picker.setOnAddressPickListener(callback);

            // Reads the display size in pixels and assigns its width to the picker window, so the
            // dialog spans the screen.
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            Point outSize = new Point();
            wm.getDefaultDisplay().getSize(outSize);

            picker.getWindow().getAttributes().width = outSize.x;
            picker.show();
        } else {
            callback.onAddressInitFailed();
        }
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void addData(List<ProvinceOut> provinces) {
        provinceOuts = provinces;
    }

    /**
     * One listener receives both the picked address and the empty-data failure.
     */
    public interface Callback extends AddressPicker.OnAddressPickListener {
        /**
         * 获取地址失败
         */
        void onAddressInitFailed();
    }

}
