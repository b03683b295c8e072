// Stand-in for cn.qqtheme.framework.picker.AddressPicker (AndroidPicker, not served by any registry here).
// Written from its callers: a dialog at the bottom of the screen with a cancel / submit bar and one
// wheel (android.widget.NumberPicker) each for province, city and county (province or county column may
// be hidden); submit reports the chosen ones to the OnAddressPickListener.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.qqtheme.framework.entity.Area;
import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

public class AddressPicker {
    public interface OnAddressPickListener {
        void onAddressPicked(Province province, City city, County county);
    }

    private final Activity activity;
    private final ArrayList<Province> provinces;
    private final Dialog dialog;

    private boolean hideProvince;
    private boolean hideCounty;
    private boolean useWeight;
    private float[] columnWeights;
    private CharSequence cancelText = "取消";
    private CharSequence submitText = "确定";
    private int cancelTextColor = Color.BLACK;
    private int submitTextColor = Color.BLACK;
    private int topPadding;
    private int textColor = Color.BLACK;
    private int dividerColor = Color.LTGRAY;
    private int labelTextColor = Color.BLACK;
    private int topLineColor = Color.LTGRAY;
    private String selectedProvince = "";
    private String selectedCity = "";
    private String selectedCounty = "";
    private OnAddressPickListener listener;

    private NumberPicker provinceWheel;
    private NumberPicker cityWheel;
    private NumberPicker countyWheel;

    public AddressPicker(Activity activity, ArrayList<Province> provinces) {
        this.activity = activity;
        this.provinces = provinces;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
    }

    public Window getWindow() {
        return dialog.getWindow();
    }

    public void setHideProvince(boolean hideProvince) {
        this.hideProvince = hideProvince;
    }

    public void setHideCounty(boolean hideCounty) {
        this.hideCounty = hideCounty;
    }

    public void setCanceledOnTouchOutside(boolean canceled) {
        dialog.setCanceledOnTouchOutside(canceled);
    }

    public void setUseWeight(boolean useWeight) {
        this.useWeight = useWeight;
    }

    public void setColumnWeight(float... weights) {
        this.columnWeights = weights;
    }

    public void setCancelText(CharSequence cancelText) {
        this.cancelText = cancelText;
    }

    public void setSubmitText(CharSequence submitText) {
        this.submitText = submitText;
    }

    public void setCancelTextColor(int color) {
        this.cancelTextColor = color;
    }

    public void setSubmitTextColor(int color) {
        this.submitTextColor = color;
    }

    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    public void setLabelTextColor(int labelTextColor) {
        this.labelTextColor = labelTextColor;
    }

    public void setTopLineColor(int topLineColor) {
        this.topLineColor = topLineColor;
    }

    /** Names to start on; "" leaves a column on its first item. */
    public void setSelectedItem(String province, String city, String county) {
        this.selectedProvince = province != null ? province : "";
        this.selectedCity = city != null ? city : "";
        this.selectedCounty = county != null ? county : "";
    }

    public void setOnAddressPickListener(OnAddressPickListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.setContentView(makeContentView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();
    }

    private View makeContentView() {
        float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout top = new LinearLayout(activity);
        top.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (15 * density);
        top.setPadding(0, topPadding, 0, topPadding);
        TextView cancel = new TextView(activity);
        cancel.setText(cancelText);
        cancel.setTextColor(cancelTextColor);
        cancel.setPadding(pad, pad / 2, pad, pad / 2);
        cancel.setOnClickListener(v -> dialog.dismiss());
        top.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView submit = new TextView(activity);
        // the app's named id (res/values), so the submit button can be found by its name
        submit.setId(activity.getResources().getIdentifier("picker_submit", "id", activity.getPackageName()));
        submit.setText(submitText);
        submit.setTextColor(submitTextColor);
        submit.setGravity(Gravity.END);
        submit.setPadding(pad, pad / 2, pad, pad / 2);
        submit.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onAddressPicked(currentProvince(), currentCity(), currentCounty());
            }
        });
        top.addView(submit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(top);

        View line = new View(activity);
        line.setBackgroundColor(topLineColor);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));

        LinearLayout wheels = new LinearLayout(activity);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        provinceWheel = makeWheel();
        cityWheel = makeWheel();
        countyWheel = makeWheel();
        int column = 0;
        if (!hideProvince) {
            wheels.addView(provinceWheel, columnParams(column++));
        }
        wheels.addView(cityWheel, columnParams(column++));
        if (!hideCounty) {
            wheels.addView(countyWheel, columnParams(column));
        }
        root.addView(wheels);

        fill(provinceWheel, provinces, indexOf(provinces, selectedProvince));
        provinceWheel.setOnValueChangedListener((picker, oldVal, newVal) -> fillCities(0, 0));
        cityWheel.setOnValueChangedListener((picker, oldVal, newVal) -> fillCounties(0));
        Province province = currentProvince();
        List<City> cities = province != null ? province.getCities() : new ArrayList<>();
        int cityIndex = indexOf(cities, selectedCity);
        City city = cityIndex < cities.size() ? cities.get(cityIndex) : null;
        int countyIndex = city != null ? indexOf(city.getCounties(), selectedCounty) : 0;
        fillCities(cityIndex, countyIndex);
        return root;
    }

    private LinearLayout.LayoutParams columnParams(int column) {
        float weight = useWeight && columnWeights != null && column < columnWeights.length ? columnWeights[column] : 1f;
        return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight);
    }

    private NumberPicker makeWheel() {
        NumberPicker wheel = new NumberPicker(activity);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            wheel.setTextColor(textColor);
            wheel.setSelectionDividerHeight(Math.max(1, (int) activity.getResources().getDisplayMetrics().density));
        }
        wheel.setBackgroundColor(Color.WHITE);
        return wheel;
    }

    private static int indexOf(List<? extends Area> items, String name) {
        if (items == null || name == null || name.isEmpty()) {
            return 0;
        }
        for (int i = 0; i < items.size(); i++) {
            String itemName = items.get(i).getName();
            if (itemName != null && (itemName.equals(name) || itemName.startsWith(name) || name.startsWith(itemName))) {
                return i;
            }
        }
        return 0;
    }

    private static void fill(NumberPicker wheel, List<? extends Area> items, int selected) {
        wheel.setDisplayedValues(null);
        if (items == null || items.isEmpty()) {
            wheel.setMinValue(0);
            wheel.setMaxValue(0);
            wheel.setDisplayedValues(new String[]{""});
            wheel.setValue(0);
            return;
        }
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).getName();
        }
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
        wheel.setValue(Math.min(selected, names.length - 1));
    }

    private void fillCities(int cityIndex, int countyIndex) {
        Province province = currentProvince();
        fill(cityWheel, province != null ? province.getCities() : null, cityIndex);
        fillCounties(countyIndex);
    }

    private void fillCounties(int countyIndex) {
        City city = currentCity();
        fill(countyWheel, city != null ? city.getCounties() : null, countyIndex);
    }

    private Province currentProvince() {
        if (provinces == null || provinces.isEmpty()) {
            return null;
        }
        return provinces.get(Math.min(provinceWheel.getValue(), provinces.size() - 1));
    }

    private City currentCity() {
        Province province = currentProvince();
        if (province == null || province.getCities() == null || province.getCities().isEmpty()) {
            return null;
        }
        return province.getCities().get(Math.min(cityWheel.getValue(), province.getCities().size() - 1));
    }

    private County currentCounty() {
        if (hideCounty) {
            return null;
        }
        City city = currentCity();
        if (city == null || city.getCounties() == null || city.getCounties().isEmpty()) {
            return null;
        }
        return city.getCounties().get(Math.min(countyWheel.getValue(), city.getCounties().size() - 1));
    }
}
