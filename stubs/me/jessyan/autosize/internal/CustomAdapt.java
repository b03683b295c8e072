// Stand-in for me.jessyan.autosize.internal.CustomAdapt (AndroidAutoSize library, not served by any registry here).
// Written from its callers: an activity, fragment or dialog names its own design size.
package me.jessyan.autosize.internal;

public interface CustomAdapt {
    /** true: {@link #getSizeInDp()} is the design width; false: the design height. */
    boolean isBaseOnWidth();

    /** The design size in dp that the screen side is mapped onto. */
    float getSizeInDp();
}
