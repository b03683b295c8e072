// Stand-in for the settings a com.lxj.xpopup.XPopup.Builder hands to its popup (XPopup library, not served
// by any registry here).
package com.lxj.xpopup.core;

public class PopupInfo {
    public boolean dismissOnTouchOutside = true;
    public boolean dismissOnBackPressed = true;
    public boolean enableDrag = true;
    /** 0: the popup's own default. */
    public int maxWidth;
}
