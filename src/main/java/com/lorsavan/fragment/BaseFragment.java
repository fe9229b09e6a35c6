package com.lorsavan.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * Fragment keeping its host activity in "activity" and offering permission helpers.
 */
public class BaseFragment extends Fragment {
    protected Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    protected boolean hasPermission(String permission) {
        Context context = activity != null ? activity : getContext();
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for the permissions only while the fragment is attached to its host (from onAttach on). */
    protected void requestPermissionsSafely(String[] permissions, int requestCode) {
        if (getHost() != null) requestPermissions(permissions, requestCode);
    }
}
