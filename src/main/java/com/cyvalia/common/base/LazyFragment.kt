/*
 * Tries to load from three triggers: onResume, setUserVisibleHint and onHiddenChanged. Every
 * trigger goes through tryLazyData, which loads at most once per view and resets with
 * onDestroyView.
 */
package com.cyvalia.common.base

import com.cyvalia.common.mvp.BaseFragment

/**
 * 懒加载 Fragment：界面真正显示给用户时（已 resume、可见、未隐藏）才调用 lazyData。
 * enableLazyData 为 true（默认）时等到显示才加载；为 false 时不懒加载，resume 即加载。每个 View 只加载一次。
 */
abstract class LazyFragment : BaseFragment() {

    private var isDataLoaded = false

    /**
     * 懒加载的数据
     */
    abstract fun lazyData()

    open fun enableLazyData(): Boolean = true

    override fun onResume() {
        super.onResume()
        tryLazyData()
    }

    @Deprecated("Deprecated in Java")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        tryLazyData()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        tryLazyData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // View 重建后需要重新加载
        isDataLoaded = false
    }

    @Suppress("DEPRECATION")
    private fun tryLazyData() {
        // setUserVisibleHint can arrive before the view exists or before resume; those calls are
        // skipped, and onResume retries later.
        if (view == null || !isResumed || isDataLoaded) return
        // In a pager, a page with userVisibleHint false is skipped on resume and loads when the
        // hint turns true.
        if (enableLazyData() && (!userVisibleHint || isHidden)) return
        // The flag is set before lazyData runs, so a trigger fired from inside lazyData cannot
        // load a second time.
        isDataLoaded = true
        lazyData()
    }
}
