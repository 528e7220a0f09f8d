// Stand-in for XXPermissions (not served): asks Android for the listed permissions through the
// activity (a headless fragment receives the answer) and reports granted/denied to the callback.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike XXPermissions, no debug-mode checks of the manifest or the arguments are made, so nothing
 * throws for a permission the app has not declared.
 */
public final class XXPermissions {
    private static final String FRAGMENT_TAG = "com.hjq.permissions.request";
    private static final IPermissionInterceptor DEFAULT_INTERCEPTOR = new IPermissionInterceptor() {
    };

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();
    private IPermissionInterceptor interceptor = DEFAULT_INTERCEPTOR;

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return new XXPermissions((Activity) context);
    }

    public static XXPermissions with(Fragment fragment) {
        return new XXPermissions(fragment.requireActivity());
    }

    public XXPermissions permission(String permission) {
        if (permission != null && !permissions.contains(permission)) permissions.add(permission);
        return this;
    }

    public XXPermissions interceptor(IPermissionInterceptor interceptor) {
        this.interceptor = interceptor != null ? interceptor : DEFAULT_INTERCEPTOR;
        return this;
    }

    public void request(OnPermissionCallback callback) {
        if (activity == null || activity.isFinishing()) return;
        List<String> ask = new ArrayList<>();
        for (String permission : permissions) {
            String platform = platformName(permission);
            if (platform != null && !isGranted(activity, platform) && !ask.contains(platform)) ask.add(platform);
        }
        // A plain Activity is never asked: the callback only gets the current grant state, whereas
        // XXPermissions attaches its request fragment to any Activity.
        if (ask.isEmpty() || !(activity instanceof FragmentActivity)) {
            report(callback);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.owner = this;
        fragment.callback = callback;
        fragment.ask = ask.toArray(new String[0]);
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /**
     * The platform permission that stands for the given one on this Android version, or null when
     * it needs no request here (storage writes are not granted to apps from Android 13 on).
     */
    private static String platformName(String permission) {
        if (Permission.READ_MEDIA_IMAGES.equals(permission) && Build.VERSION.SDK_INT < 33) {
            return "android.permission.READ_EXTERNAL_STORAGE";
        }
        if (Permission.WRITE_EXTERNAL_STORAGE.equals(permission) && Build.VERSION.SDK_INT >= 33) {
            return null;
        }
        return permission;
    }

    private static boolean isGranted(Context context, String platform) {
        return platform == null
                || ContextCompat.checkSelfPermission(context, platform) == PackageManager.PERMISSION_GRANTED;
    }

    private void report(OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean doNotAskAgain = false;
        for (String permission : permissions) {
            String platform = platformName(permission);
            if (isGranted(activity, platform)) {
                granted.add(permission);
            } else {
                denied.add(permission);
                if (!activity.shouldShowRequestPermissionRationale(platform)) doNotAskAgain = true;
            }
        }
        if (!granted.isEmpty()) {
            interceptor.grantedPermissionRequest(activity, permissions, granted, denied.isEmpty(), callback);
        }
        if (!denied.isEmpty()) {
            interceptor.deniedPermissionRequest(activity, permissions, denied, doNotAskAgain, callback);
        }
    }

    /** Headless fragment that asks for the permissions and removes itself when answered. */
    @SuppressWarnings("deprecation")
    public static final class RequestFragment extends Fragment {
        XXPermissions owner;
        OnPermissionCallback callback;
        String[] ask;
        private boolean asked;

        private static final int REQUEST_CODE = 0x5A01;

        @Override
        public void onResume() {
            super.onResume();
            if (owner == null) {
                // Recreated by the system without its request: nothing to answer.
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            if (!asked) {
                asked = true;
                requestPermissions(ask, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode != REQUEST_CODE || owner == null) return;
            XXPermissions request = owner;
            owner = null;
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            request.report(callback);
        }
    }
}
