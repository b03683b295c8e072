/*
 * Shows a server-supplied list of head portraits in a grid, lets the user pick one, and saves it.
 * initView builds the four-column grid and its ModHeadAdapter before initData fetches the list, so
 * the fetch callback fills an adapter that already exists. Taps on grid items come back through
 * onClick, which moves the adapter's selection. Save posts the selected image URL; on success it
 * updates the cached user info, returns the URL as an activity result, posts a
 * RefreshUserInfoEvent and closes. Loading is shown before each request and hidden on error or on
 * completion.
 */
package com.cyvalia.lenapp.activity

import android.content.Intent
import android.view.View

import com.cyvalia.api.entity.lep.HeadPoraitRes
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.event.RefreshUserInfoEvent
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.kt.setGridManager
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.lenapp.R
import com.cyvalia.user.adapter.ModHeadAdapter

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

import kotlinx.android.synthetic.main.activity_modify_head_len.*

import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

class ModifierHeadLenActivity : BaseActivity(), View.OnClickListener {
    /**
     * Created in setRecyclerView during initView, and every later use forces it non-null, so
     * nothing may use it before initView has run.
     */
    private var adapter: ModHeadAdapter? = null
    /**
     * Holds the portrait-list subscription so that clearing it in onDestroy disposes a request
     * that is still running when the activity goes away.
     */
    private val disposables = CompositeDisposable()

    override fun onBindLayout() = R.layout.activity_modify_head_len
    override fun initView() {
        ivBack.setOnClickListener(this)
        tvSave.setOnClickListener(this)
        setRecyclerView()
    }

    override fun initData() {
        getHead()
    }

    override fun isBaseOnWidth(): Boolean {
        return true
    }

    override fun getSizeInDp(): Float {
        // 传入设计稿的宽度dp
        return 1280f
    }

    override fun onBackPressed() {
        super.onBackPressed()

    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.tvSave -> {//保存提交
                // Save does nothing until an item has been chosen, because -1 is treated here as
                // "no selection".
                if (adapter!!.selectIndex != -1) {
                    saveHeadImg()
                }
            }
            com.cyvalia.user.R.id.v_parent -> {//点击头像
                // Each grid item carries its adapter position in the position tag. Tapping the
                // item that is already selected is ignored, so clickTag runs only when the
                // selection really changes.
                val index = v.getTag(com.cyvalia.common.R.id.position) as Int
                if (index != adapter!!.selectIndex) {
                    adapter!!.clickTag(index)
                }
            }
        }
    }


    private fun setRecyclerView() {
        recyclerView.setGridManager(this, 4, 1, false, true, true)
        adapter = ModHeadAdapter(this)
        recyclerView.adapter = adapter
    }

    private fun saveHeadImg() {
        val selectSingle = adapter!!.selectSingle
        // A null selection throws here.
        val imageUrl = selectSingle!!.imageUrl
        try {
            showLoading()
            val jsonObject = JSONObject()
            jsonObject.put("imageUrl", imageUrl)
            // imageUrl is read before the request is sent, so the value stored locally on success
            // is the one that was posted, even if the selection changes in the meantime.
            mCommonService.postUpdateMyHeadPortait(GetRequestBody(this, jsonObject))
                .compose(RxAdapter.schedulersTransformer())
                .compose(RxAdapter.exceptionTransformer())
                .subscribe(object : Observer<Any> {
                    override fun onNext(o: Any) {
                        // On success the cached user info is changed and stored back, and the new
                        // URL is returned under the urlImg key with result code 4. Other screens
                        // are then told to refresh before this activity finishes.
                        val pUserInfo = ConfigApplication.getInstance().pUserInfo
                        pUserInfo!!.headPortrait = imageUrl
                        ConfigApplication.getInstance().pUserInfo = pUserInfo
                        val intent = Intent()
                        intent.putExtra("urlImg", imageUrl)
                        setResult(4, intent)
                        EventBus.getDefault().post(RefreshUserInfoEvent(1))
                        finish()

                    }

                    override fun onError(e: Throwable) {
                        hideLoading()
                    }

                    override fun onComplete() {
                        hideLoading()

                    }

                    override fun onSubscribe(d: Disposable) {}
                })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }


    private fun getHead() {
        try {
            showLoading()
            val jsonObject = JSONObject()
            jsonObject.put("device", 2)

            mCommonService.postGetMyHeadPortait(GetRequestBody(this, jsonObject))
                .compose(RxAdapter.schedulersTransformer())
                .compose(RxAdapter.exceptionTransformer())
                .subscribe(object : Observer<Any> {
                    override fun onNext(o: Any) {
                        val data: HeadPoraitRes = o as HeadPoraitRes
                        // The response is cast to HeadPoraitRes, and its list replaces whatever
                        // the adapter showed before.
                        adapter!!.setNewData(data.headPoraitList)
                    }

                    override fun onError(e: Throwable) {
                        hideLoading()
                    }

                    override fun onComplete() {
                        hideLoading()
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }


}
