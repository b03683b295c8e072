package com.cyvalia.common.provider;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 发现界面
 *
 */
public interface IFindProvider extends IProvider {

    /**
     * 得到发现界面的fragment
     *
     * @return fragment
     */
    Fragment getMainFindFragment();

}
