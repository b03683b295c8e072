/*
 * Holds the Locale read from a context's configuration in a lazily created singleton.
 * saveSystemCurrentLanguage must be called to store it. Until then, getSystemCurrentLocal falls
 * back to Locale.getDefault().
 */
package com.cyvalia.common.util.language;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * 多语言工具类：记住系统当前的语言（在 Application 的 attachBaseContext 和
 * onConfigurationChanged 中保存），应用内按系统语言选择显示内容时从这里取
 */
public class MultiLanguageUtil {

    /**
     * Volatile together with the double-checked lock, so no thread sees a partly constructed
     * instance.
     */
    private static volatile MultiLanguageUtil instance;

    /**
     * 系统当前语言，未保存前为 null
     */
    private Locale mSystemCurrentLocal;

    private MultiLanguageUtil() {
    }

    public static MultiLanguageUtil getInstance() {
        if (instance == null) {
            synchronized (MultiLanguageUtil.class) {
                if (instance == null) {
                    instance = new MultiLanguageUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 保存系统当前的语言，取自传入 context 的配置
     */
    public void saveSystemCurrentLanguage(Context context) {
        Locale locale;
        // From Android N the configuration holds a LocaleList, and its first entry is the top
        // preferred language. Older versions have only the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        mSystemCurrentLocal = locale;
    }

    /**
     * 已保存的系统语言；还没保存过时取默认语言
     */
    public Locale getSystemCurrentLocal() {
        // Returns the stored value once saved, even if Locale.getDefault() changes later.
        return mSystemCurrentLocal != null ? mSystemCurrentLocal : Locale.getDefault();
    }
}
