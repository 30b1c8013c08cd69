// Stand-in for the video trimmer's utility base (iknow.android.utils.BaseUtils): keeps the
// application the trimmer utilities work with.
package iknow.android.utils;

import android.app.Application;

public class BaseUtils {

    private static Application application;

    public static void init(Application app) {
        application = app;
    }
}
