// Stand-in for com.hjq.permissions.OnPermissionCallback (XXPermissions library, not served by any registry
// here). Written from its callers.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** @param all true when every permission asked for is granted */
    void onGranted(List<String> permissions, boolean all);

    /** @param never true when one of them was denied for good ("don't ask again") */
    void onDenied(List<String> permissions, boolean never);
}
