/*
 * Base fragment that turns the lifecycle into four abstract hooks for subclasses. Arguments reach
 * getParameter during onCreate, setFragment runs once the host activity is created, setLayoutId
 * chooses the inflated layout, and every click is passed on with its view id. It also acts as a
 * coroutine scope backed by MainCoroutineExceptionScope and keeps its host as an
 * AppCompatActivity.
 */
package com.cyvalia.lesson.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.util.coroutine.MainCoroutineExceptionScope
import kotlinx.coroutines.CoroutineScope

abstract class BasisFragment : Fragment(), View.OnClickListener,
        CoroutineScope by MainCoroutineExceptionScope() {
    lateinit var  mContext: Context
    lateinit var mActivity: AppCompatActivity
    /**
     * Lazy, so the cast runs only on first access, and that access must come after onAttach has
     * set mActivity.
     */
    val mApplication by lazy { mActivity.application as ConfigApplication }
    var isVisibleToUser = false


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser

    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        // The host must be an AppCompatActivity, or this cast throws ClassCastException.
        mActivity = mContext as AppCompatActivity
    }

    override  fun onAttach(activity: Activity) {
        super.onAttach(activity)
        mActivity = activity as AppCompatActivity
    }

    override  fun onCreate( savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // getParameter is not called at all when the fragment has no arguments.
        if (arguments != null) getParameter(this.requireArguments())
    }

    override  fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setFragment()
    }

    override  fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(setLayoutId(), container, false)
    }

    override  fun onClick(v:  View) {
        onClick(v, v.id)
    }

    /**
     * 接收参数数据
     * @param bundle
     */
    abstract fun getParameter(bundle: Bundle)

    /**
     * 设置参数数据
     */
    abstract fun setFragment()

    /**
     *  处理控件点击事件
     */
    abstract fun onClick(v: View, vid: Int)

    /**
     * 设置 fragment layout
     *
     * @return layout id
     */
    @LayoutRes
    abstract fun setLayoutId(): Int
}
