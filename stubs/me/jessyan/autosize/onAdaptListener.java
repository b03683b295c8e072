// Stand-in for me.jessyan.autosize.onAdaptListener (AndroidAutoSize library, not served by any registry here).
// Written from its callers (ConfigApplication): told before and after a target's density is adapted.
package me.jessyan.autosize;

import android.app.Activity;

public interface onAdaptListener {
    void onAdaptBefore(Object target, Activity activity);

    void onAdaptAfter(Object target, Activity activity);
}
