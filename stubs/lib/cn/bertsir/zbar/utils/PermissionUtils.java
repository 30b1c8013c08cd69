// Stand-in for the permission helper of the ZBar QR scanner fork (cn.bertsir.zbar.utils.PermissionUtils):
// checks runtime permissions and asks for the missing ones from the activity on top (tracked after
// setApp) through a headless fragment, then reports granted / denied / denied-forever lists.
package cn.bertsir.zbar.utils;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PermissionUtils {

    private static Context app;
    private static Activity topActivity;
    private static PermissionUtils pending;

    private final List<String> permissions;
    private OnRationaleListener rationaleListener;
    private FullCallback callback;

    private PermissionUtils(String... permissions) {
        this.permissions = Arrays.asList(permissions);
    }

    public static void setApp(Context context) {
        // request reads both this context and the tracked top activity, so setApp has to run
        // first. The tracked activity is the last one created or resumed, and it is cleared when
        // that activity is destroyed.
        app = context.getApplicationContext();
        ((Application) app).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                topActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                topActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (topActivity == activity) {
                    topActivity = null;
                }
            }
        });
    }

    public static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static PermissionUtils permission(String... permissions) {
        return new PermissionUtils(permissions);
    }

    public PermissionUtils rationale(OnRationaleListener listener) {
        this.rationaleListener = listener;
        return this;
    }

    public PermissionUtils callback(FullCallback callback) {
        this.callback = callback;
        return this;
    }

    public void request() {
        Activity activity = topActivity;
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (!isGranted(app, p)) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            finish(activity);
            return;
        }
        // With no tracked activity, nothing is asked. Every missing permission is reported as
        // denied, and none as denied forever, since finish gets a null activity.
        if (activity == null || activity.isFinishing()) {
            finish(activity);
            return;
        }
        if (rationaleListener != null) {
            for (String p : missing) {
                if (activity.shouldShowRequestPermissionRationale(p)) {
                    rationaleListener.rationale(again -> {
                        if (again) {
                            launch(activity, missing);
                        } else {
                            finish(activity);
                        }
                    });
                    return;
                }
            }
        }
        launch(activity, missing);
    }

    private void launch(Activity activity, List<String> missing) {
        pending = this;
        PermissionFragment fragment = new PermissionFragment();
        Bundle args = new Bundle();
        args.putStringArray("permissions", missing.toArray(new String[0]));
        fragment.setArguments(args);
        activity.getFragmentManager().beginTransaction().add(fragment, "zbar_permission").commitAllowingStateLoss();
    }

    private void finish(Activity activity) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        List<String> deniedForever = new ArrayList<>();
        for (String p : permissions) {
            if (isGranted(app, p)) {
                granted.add(p);
            } else {
                denied.add(p);
                if (activity != null && !activity.shouldShowRequestPermissionRationale(p)) {
                    deniedForever.add(p);
                }
            }
        }
        if (callback == null) {
            return;
        }
        if (denied.isEmpty()) {
            callback.onGranted(granted);
        } else {
            callback.onDenied(deniedForever, denied);
        }
    }

    public static class PermissionFragment extends Fragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (pending == null || getArguments() == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(getArguments().getStringArray("permissions"), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // grantResults and requestCode are not read: finish checks each permission again
            // against the app context. pending is cleared first, so a late second result finds
            // nothing to report.
            PermissionUtils request = pending;
            pending = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (request != null) {
                request.finish(getActivity());
            }
        }
    }

    public interface OnRationaleListener {
        void rationale(ShouldRequest shouldRequest);

        interface ShouldRequest {
            void again(boolean again);
        }
    }

    public interface FullCallback {
        void onGranted(List<String> permissionsGranted);

        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }
}
