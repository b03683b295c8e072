// Part of the stand-in for the XXPermissions library (not served by any registry here): an invisible
// androidx Fragment that asks Android for the permissions not yet granted, then reports the state of
// all those asked for and removes itself.
package com.hjq.permissions;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public final class PermissionFragment extends Fragment {
    private static final String KEY_PERMISSIONS = "permissions";
    private static final String KEY_REQUEST_CODE = "request_code";
    private static int nextRequestCode = 1;

    private OnPermissionCallback callback;
    private boolean requested;

    static void launch(FragmentActivity activity, ArrayList<String> permissions, OnPermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(KEY_PERMISSIONS, permissions);
        args.putInt(KEY_REQUEST_CODE, (nextRequestCode++) & 0xff);
        fragment.setArguments(args);
        fragment.callback = callback;
        activity.getSupportFragmentManager().beginTransaction()
                .add(fragment, "XXPermissions" + args.getInt(KEY_REQUEST_CODE))
                .commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (requested) {
            return;
        }
        requested = true;
        List<String> all = requireArguments().getStringArrayList(KEY_PERMISSIONS);
        List<String> missing = XXPermissions.getDenied(requireContext(), all);
        requestPermissions(missing.toArray(new String[0]), requireArguments().getInt(KEY_REQUEST_CODE));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != requireArguments().getInt(KEY_REQUEST_CODE)) {
            return;
        }
        FragmentActivity activity = getActivity();
        OnPermissionCallback callback = this.callback;
        this.callback = null;
        if (activity == null) {
            return;
        }
        activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        if (callback != null) {
            XXPermissions.report(activity, requireArguments().getStringArrayList(KEY_PERMISSIONS), callback);
        }
    }
}
