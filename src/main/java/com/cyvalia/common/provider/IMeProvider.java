package com.cyvalia.common.provider;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 我的界面
 */

public interface IMeProvider extends IProvider {

    /**
     * 得到我的界面的fragment
     *
     * @return fragment
     */
    Fragment getMainMeFragment();

}
