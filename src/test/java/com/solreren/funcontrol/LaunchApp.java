package com.solreren.funcontrol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static com.solreren.funcontrol.AppTestSupport.*;

// The start runner (not a test: run it with the README's start command). Starts the stand-ins, then
// the app as a launcher does: the application, then the manifest's LAUNCHER activity; runs the main
// looper past the splash and follows each screen the app hands over to, saving a PNG of each under
// target/screens/. -Dlaunch.returning=true starts it as a returning user (first-run consent given).
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void startApp() throws Exception {
        startStandIns();
        Context app = RuntimeEnvironment.getApplication();
        if (Boolean.getBoolean("launch.returning")) {
            app.getSharedPreferences("isJmgoFirst", Context.MODE_PRIVATE).edit().putBoolean("isFirst", true).commit();
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        ResolveInfo launcher = found.get(0);
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        File dir = new File("target/screens");
        dir.mkdirs();
        Intent next = main;
        for (int n = 1; next != null && n <= 3; n++) {
            Activity a = launch(next);
            idle(500);
            save(a, new File(dir, n + "-" + a.getClass().getSimpleName() + ".png"));
            idle(2500);
            do {
                next = nextStarted();
            } while (next != null && next.getComponent() == null);
        }
    }

    private static void save(Activity a, File file) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
