/*
 * ARouter provider contract through which other modules obtain the news screen fragment by
 * interface alone.
 */
package com.cyvalia.common.provider;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface INewsProvider extends IProvider {


    /**
     * 得到资讯界面的fragment
     *
     * @return fragment
     */
    Fragment getMainNewsFragment();
}
