/*
 * Edits an existing delivery address or creates a new one, sends it to the server and then returns
 * to the address list. initData fills the form from an optional AddressInfo argument and uses the
 * "mark" argument to choose add or edit mode. Text watchers and the area picker both call
 * checkCanSave, which recolors the save button. onClick checks the fields before saveAddress sends
 * an add or an edit command, chosen by whether addressInfo is set; delete goes through a confirm
 * dialog to deleteAddress. The province list is fetched once, kept in addressOut and reused by
 * showPickerView, whose result fills the province, city and area names and ids that saveAddress
 * sends.
 */
package com.cyvalia.lenapp.fargment

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import cn.qqtheme.framework.entity.City
import cn.qqtheme.framework.entity.County
import cn.qqtheme.framework.entity.Province
import com.alibaba.fastjson.JSONObject
import com.google.gson.Gson
import com.cyvalia.api.entity.location.AddressInfo
import com.cyvalia.api.entity.location.AddressOut
import com.cyvalia.common.dialog.CommomDialogText
import com.cyvalia.common.kt.toast
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.lepRequest.request.lelCommonRequest
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback
import com.cyvalia.common.mvp.BaseFragment
import com.cyvalia.common.tool.picker.AddressPickTask
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.ToastLepUtils
import com.cyvalia.lenapp.R
import com.cyvalia.lenapp.activity.MainLenActivity

/**
 * Hosted by MainLenActivity, which it casts mActivity to for navigation; the fragment itself is
 * the click listener for every button it wires up.
 */
class HarvestAddressEditFragment : BaseFragment(), View.OnClickListener {

    private var commonRequest: lelCommonRequest? = null
    private var receiverName: String? = null
    private var receiverPhone: String? = null
    /**
     * Mode flag read in initData with a default of 1: the value 1 selects the add title, and only
     * the value 2 shows the delete button.
     */
    private var mark: Int = 0
    private var ADD_SUCCESS: Int = 0
    private val DELETE_SUCCESS: Int = 1
    private val EDIT_SUCCESS: Int = 2
    /**
     * Default-address flag sent as "status": 1 means default and 0 means not; the set-default row
     * flips it.
     */
    private var status: Int = 0
    private var dialog: CommomDialogText? = null
    private var position: Int = 0
    /**
     * Non-null means an existing address is being edited; it decides between the edit and add
     * commands and supplies the addressId for edit and delete.
     */
    private var addressInfo: AddressInfo? = null
    /**
     * Province name; it is the only area field that the save checks require to be non-empty.
     */
    private var province: String = ""
    private var city: String? = ""
    private var area: String? = ""
    private var detailAddress: String? = ""
    /**
     * Area ids are kept as text; saveAddress turns them back into ints, or sends "" when one is
     * empty.
     */
    private var provinceId: String = ""
    private var cityId: String? = ""
    private var areaId: String? = ""

    override fun onBindLayout(): Int {
        return R.layout.fragment_harvest_address_edit
    }

    override fun initView(view: View?) {
        // Shared request instance; the network methods use it with !!, so initView must run before
        // any of them.
        commonRequest = lelCommonRequest.getInstance()

        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvDelete).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvSave).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvChoiceArea).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlSetDeft).setOnClickListener(this)
        // Each of the three watchers rechecks the save button color and hides the error text after
        // every edit.
        requireView().findViewById<EditText>(R.id.etName).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                checkCanSave()
                requireView().findViewById<TextView>(R.id.tvError).visibility = View.GONE
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        requireView().findViewById<EditText>(R.id.etTel).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                checkCanSave()
                requireView().findViewById<TextView>(R.id.tvError).visibility = View.GONE
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        requireView().findViewById<EditText>(R.id.etDetailAds)
                .addTextChangedListener(object: TextWatcher {
                    override fun afterTextChanged(s: Editable) {
                        checkCanSave()
                        requireView().findViewById<TextView>(R.id.tvError).visibility = View.GONE
                    }

                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    }
                })

    }

    override fun initData() {
        // The caller passes an AddressInfo only when editing; without one the form starts empty as
        // a new address.
        addressInfo = arguments?.getSerializable("AddressInfo") as AddressInfo?
        position = arguments?.getInt("position", -1)!!
        if (addressInfo != null) {
            provinceId = addressInfo!!.provinceId.toString() + ""
            cityId = addressInfo!!.cityId.toString() + ""
            areaId = addressInfo!!.areaId.toString() + ""
            // Only status 1 counts as default; any other value shows the unchecked icon and leaves
            // status at 0.
            if (addressInfo!!.status == 1) {
                status = 1
                requireView().findViewById<ImageView>(R.id.ivChoice)
                        .setImageResource(com.cyvalia.common.R.mipmap.default_true)
            } else {
                requireView().findViewById<ImageView>(R.id.ivChoice)
                        .setImageResource(com.cyvalia.common.R.mipmap.default_false)
            }
            // The !! throws if the passed address has no province.
            province = addressInfo!!.province!!
            city = addressInfo!!.city
            area = addressInfo!!.area
            requireView().findViewById<EditText>(R.id.etName)
                    .setText(if (TextUtils.isEmpty(addressInfo!!.receiverName)) "" else addressInfo!!.receiverName)
            requireView().findViewById<EditText>(R.id.etTel)
                    .setText(if (TextUtils.isEmpty(addressInfo!!.receiverPhone)) "" else addressInfo!!.receiverPhone)
            requireView().findViewById<EditText>(R.id.etDetailAds)
                    .setText(if (TextUtils.isEmpty(addressInfo!!.detailAddress)) "" else addressInfo!!.detailAddress)
            // The black text color marks the area label as holding a real choice.
            requireView().findViewById<TextView>(R.id.tvChoiceArea)
                    .setTextColor(resources.getColor(com.cyvalia.common.R.color.color_black))
            // The label reads "province city area" joined by single spaces, or stays blank when
            // the province is empty.
            if (!TextUtils.isEmpty(addressInfo!!.province)) {
                requireView().findViewById<TextView>(R.id.tvChoiceArea).text = (addressInfo!!.province + " "
                        + addressInfo!!.city + " "
                        + addressInfo!!.area)
            } else {
                requireView().findViewById<TextView>(R.id.tvChoiceArea).text = ""
            }
        }
        // Any mark other than 1 shows the edit title, but the delete button appears only for
        // exactly 2.
        mark = arguments?.getInt("mark", 1)!!
        requireView().findViewById<TextView>(R.id.tvTitle)
                .text = if (mark == 1)
            getString(com.cyvalia.common.R.string.edit_address_title_add)
        else
            getString(com.cyvalia.common.R.string.edit_address_title_edit)
        if (mark == 2) {
            requireView().findViewById<TextView>(R.id.tvDelete).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvDelete).visibility = View.GONE
        }

    }



    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                backListView()
            }

            R.id.tvDelete -> {
                initDialog()
            }
            // The icon and status flip together: 0 becomes 1, and any other value becomes 0;
            // checkCanSave does not read status, so calling it first leaves the color unaffected.
            R.id.rlSetDeft -> {
                checkCanSave()
                var mStatus = 0
                if (status == 0) {
                    requireView().findViewById<ImageView>(R.id.ivChoice)
                            .setImageResource(com.cyvalia.common.R.mipmap.default_true)
                    mStatus = 1
                } else {
                    requireView().findViewById<ImageView>(R.id.ivChoice)
                            .setImageResource(com.cyvalia.common.R.mipmap.default_false)
                    mStatus = 0
                }
                status = mStatus
            }
            // Copies the form into the fields, then runs the checks in order and stops with a
            // toast at the first failure: name empty, name length outside 2..25, phone empty,
            // province empty, detail empty, detail length outside 5..120; for example "L" fails
            // the name length check and "Li" passes it.
            R.id.tvSave -> {
                receiverName = requireView().findViewById<EditText>(R.id.etName).text.toString()
                receiverPhone = requireView().findViewById<EditText>(R.id.etTel).text.toString()
                detailAddress = requireView().findViewById<EditText>(R.id.etDetailAds).text.toString()

                if (TextUtils.isEmpty(receiverName)) {
                    mActivity.toast(getString(com.cyvalia.common.R.string.edit_address_receiver_hint))
                    return
                }
                // Lengths are measured on untrimmed text, so leading and trailing spaces count
                // toward the limits.
                if (receiverName!!.length < 2 || receiverName!!.length > 25) {
                    mActivity.toast(getString(com.cyvalia.common.R.string.edit_address_receiver_length))
                    return
                }
                if (TextUtils.isEmpty(receiverPhone)) {
                    mActivity.toast(getString(com.cyvalia.common.R.string.edit_address_receiver_phone_hint))
                    return
                }
                if (TextUtils.isEmpty(province)) {
                    mActivity.toast(getString(com.cyvalia.common.R.string.edit_address_area_hint))
                    return
                }
                if (TextUtils.isEmpty(detailAddress)) {
                    mActivity.toast(getString(com.cyvalia.common.R.string.edit_address_detail_hint))
                    return
                }
                if (detailAddress!!.length < 5 || detailAddress!!.length > 120) {
                    mActivity.toast(getString(com.cyvalia.common.R.string.edit_address_detail_length))
                    return
                }
                saveAddress()
            }

            // The first tap fetches the provinces; later taps reuse the cached addressOut and open
            // the picker at once.
            R.id.tvChoiceArea -> {
                var address = addressOut
                if (address==null){
                    getProvinceData()
                }else{
                    showPickerView(address)
                }
            }
        }
    }

    /**
     * Navigates by tag: this fragment is removed by name and the list fragment is shown in its
     * place.
     */
    private fun backListView() {
        (mActivity as MainLenActivity).removeChildFragment("HarvestAddressEditFragment")
        (mActivity as MainLenActivity).replaceChildFragment("HarvestAddressFragment")
    }

    private fun getProvinceData() {
        try {
            // Builds the common request envelope from the activity; this request adds no "data"
            // part.
            val jsonObject = StringTUtils.OuterParametersTokenFast(mActivity)
            val json = jsonObject.toString()
            showLoading()

            // onRequsetResultUI hides the loading indicator shown just before the call, and
            // failures show a fixed timeout toast.
            commonRequest!!.upLoadData(json, lelConsts.GET_PROVINCE, object : lelCommonRequestCallback<JSONObject>() {
                override fun onSuccess(jsonResult: JSONObject?) {
                    if (jsonResult != null) {
                        // Re-serializes the "result" object and parses it with Gson into
                        // AddressOut, then caches it and opens the picker if parsing produced a
                        // value.
                        val json = jsonResult.getJSONObject("result").toJSONString()
                        Log.e("json", "address>>>$json")
                        val gson = Gson()
                        addressOut = gson.fromJson<AddressOut>(json, AddressOut::class.java)
                        if (addressOut != null) {
                            showPickerView(addressOut!!)
                        }
                    }
                }

                override fun onRequsetResultUI() {
                    hideLoading()
                }

                override fun onFailures(e: Exception) {
                    ToastLepUtils.showShort(context, "请求超时")
                }

                override fun onError(msg: String) {
                    // The two listed codes go to StringTUtils.requestBackLogShow; any other
                    // message is shown as a short toast.
                    if (msg == "-6006" || msg == "-8018") {
                        StringTUtils.requestBackLogShow(context, msg)
                    } else {
                        ToastLepUtils.showShort(context, msg)
                    }

                }

            }, "Common")
        } catch (e: Exception) {
            // Exceptions thrown while building or sending the request are only printed.
            e.printStackTrace()
        }

    }

    private fun deleteAddress() {
        try {
            val jsonParent = StringTUtils.OuterParametersTokenFast(mActivity)
            //请求的业务参数部分
            val jsonData = JSONObject()
            // Needs addressInfo to be set; the delete button that leads here is visible only when
            // mark is 2.
            jsonData["addressId"] = addressInfo!!.addressId
            jsonParent["data"] = jsonData
            val json = jsonParent.toString()
            showLoading()

            commonRequest!!.upLoadData(json, lelConsts.ADDRESS_DELETE, object : lelCommonRequestCallback<String>() {
                override fun onSuccess(result: String?) {
                    // After a successful delete the list is shown again.
                    backListView()
                }

                override fun onRequsetResultUI() {
                    hideLoading()
                }

                override fun onFailures(e: Exception) {
                    ToastLepUtils.showShort(context, "请求超时")
                }

                override fun onError(msg: String) {
                    if (msg == "-6006" || msg == "-8018") {
                        StringTUtils.requestBackLogShow(context, msg)
                    } else {
                        ToastLepUtils.showShort(context, msg)
                    }

                }

            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun saveAddress() {
        val jsonData = JSONObject()
        // An empty id is sent as "", otherwise as an int, e.g. areaId "305" becomes 305;
        // Integer.parseInt throws NumberFormatException on non-numeric text.
        jsonData["areaId"] = if (TextUtils.isEmpty(areaId)) "" else Integer.parseInt(areaId!!)
        jsonData["cityId"] = if (TextUtils.isEmpty(cityId)) "" else Integer.parseInt(cityId!!)
        jsonData["provinceId"] = if (TextUtils.isEmpty(provinceId)) "" else Integer.parseInt(provinceId)
        jsonData["detailAddress"] = detailAddress
        jsonData["receiverName"] = receiverName
        jsonData["receiverPhone"] = receiverPhone
        jsonData["status"] = status
        val commandflag: String
        // An existing address adds its addressId and uses the edit command; a new address uses the
        // add command without an id.
        if (addressInfo != null) {
            jsonData["addressId"] = addressInfo!!.addressId
            commandflag = lelConsts.ADDRESS_EDIT
        } else {
            commandflag = lelConsts.ADDRESS_ADD
        }
        try {
            val jsonParent = StringTUtils.OuterParametersTokenFast(mActivity)
            //请求的业务参数部分
            jsonParent["data"] = jsonData
            val json = jsonParent.toString()
            showLoading()

            // On success it returns to the list in the same way as a delete does.
            commonRequest!!.upLoadData(json, commandflag, "", object : lelCommonRequestCallback<String>() {
                override fun onSuccess(result: String?) {
                    backListView()
                }

                override fun onRequsetResultUI() {
                    hideLoading()
                }

                override fun onFailures(e: Exception) {
                    ToastLepUtils.showShort(context, "请求超时")
                }

                override fun onError(msg: String) {
                    if (msg == "-6006" || msg == "-8018") {
                        StringTUtils.requestBackLogShow(context, msg)
                    } else {
                        ToastLepUtils.showShort(context, msg)
                    }

                }

            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Builds a confirm dialog whose callback always dismisses it; only a confirm value of true
     * goes on to deleteAddress.
     */
    private fun initDialog() {
        dialog = CommomDialogText(mActivity, com.cyvalia.common.R.style.dialog,
                getString(com.cyvalia.common.R.string.edit_address_confirm_delete)) { dialog, confirm ->
                    dialog.dismiss()
                    if (confirm) {
                        deleteAddress()
                    }
                }
        dialog!!.show()
    }

    // Tints the save button depending on whether all required fields are filled
    private fun checkCanSave() {
        // trim { it <= ' ' } strips spaces and control characters, so input made only of
        // whitespace counts as empty.
        val name = requireView().findViewById<EditText>(R.id.etName).text.toString().trim { it <= ' ' }
        val tel = requireView().findViewById<EditText>(R.id.etTel).text.toString().trim { it <= ' ' }
        // The names are joined without separators; because city and area are nullable, a null one
        // adds the text "null" to the string.
        val address = (province + city + area).trim { it <= ' ' }
        val detail = requireView().findViewById<EditText>(R.id.etDetailAds).text.toString().trim { it <= ' ' }
        // White when any required value is blank, gray when all four are present.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(tel) || TextUtils.isEmpty(detail) || TextUtils.isEmpty(address)) {
            requireView().findViewById<TextView>(R.id.tvSave).setTextColor(mActivity.resources.getColor(com.cyvalia.common.R.color.color_white))
        } else {
            requireView().findViewById<TextView>(R.id.tvSave).setTextColor(mActivity.resources.getColor(com.cyvalia.common.R.color.color_gray))
        }
    }

    /**
     * A new picker task is created every time the picker opens; the last one is kept here.
     */
    private var task: AddressPickTask? = null
    private var addressOut: AddressOut? = null
    private fun showPickerView(addressOut: AddressOut) {
        // With no province list the method returns and no picker is shown.
        if (addressOut.provinceOut == null) {
            return
        }
        task = AddressPickTask(mActivity)
        task!!.addData(addressOut.provinceOut)
        task!!.setHideProvince(false)
        task!!.setHideCounty(false)
        task!!.setCallback(object : AddressPickTask.Callback {
            override fun onAddressInitFailed() {
                ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_init_data))
            }

            // Stores the picked names and ids, with ids as text, e.g. id 12 becomes "12", which
            // saveAddress later turns back into an int.
            override fun onAddressPicked(mProvince: Province, mCity: City, mCounty: County) {
                province = mProvince.name
                provinceId = mProvince.id.toString() + ""
                cityId = mCity.id.toString() + ""
                city = mCity.name
                area = mCounty.name
                areaId = mCounty.id.toString() + ""

                // The two separator spaces make name non-empty in every case, so the label is
                // always updated and turned black.
                val name = province + " " + city + " " + area
                checkCanSave()
                if (!TextUtils.isEmpty(name)) {
                    requireView().findViewById<TextView>(R.id.tvChoiceArea).text = (name)
                    requireView().findViewById<TextView>(R.id.tvChoiceArea).setTextColor(context!!.resources.getColor(com.cyvalia.common.R.color.color_black))
                }
            }

        })
        // When editing, the picker starts from the saved province, city and area; a new address
        // opens it with no preselection.
        if (addressInfo != null) {
            task!!.execute(addressInfo!!.province, addressInfo!!.city, addressInfo!!.area)
        } else {
            task!!.execute()
        }
    }
}
