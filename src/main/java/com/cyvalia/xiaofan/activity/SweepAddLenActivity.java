/*
 * Variant of SweepAddActivity that scales its layout by screen width against a 1280 dp design
 * size.
 */
package com.cyvalia.xiaofan.activity;

public class SweepAddLenActivity extends SweepAddActivity {
    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

    @Override
    public float getSizeInDp() {
        return 1280;
    }
}
