// Stand-in for cn.qqtheme.framework.util.ConvertUtils (AndroidPicker, not served by any registry here).
// Written from its callers: dp to px.
package cn.qqtheme.framework.util;

import android.content.Context;
import android.util.TypedValue;

public final class ConvertUtils {
    private ConvertUtils() {
    }

    public static int toPx(Context context, float dpValue) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }
}
