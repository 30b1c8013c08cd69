package com.solreren.funcontrol.activity.me;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.media.SoundPool;
import android.os.Vibrator;
import android.widget.TextView;

import com.solreren.config.JGNetAddress;
import com.solreren.config.JGNetGlobal;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.ui.PrivacyShowActivity;
import com.solreren.uicommon.utils.BtnUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.solreren.funcontrol.AppTestSupport.*;
import static com.solreren.funcontrol.activity.me.AccountTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        startStandIns();
        forgetEarlierScreens();
    }

    /**
     * Reads the class name off the next started intent without null checks, so if no screen was
     * started the test fails with an exception rather than an assertion message.
     */
    private static String next() {
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void settingsSeesALoginMadeAfterItOpened() throws Exception {
        // The same SettingActivity instance is kept for the whole test, so the second
        // account_layout click shows that the screen checks the login state when clicked, not when
        // it was created.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings.getWindow().getDecorView(), R.id.account_layout);
        assertEquals(LoginActivity.class.getName(), next());
        // The login happens while the settings screen is already open.
        smsSignIn("13900000601");
        click(settings.getWindow().getDecorView(), R.id.account_layout);
        assertEquals(AccountSecurityActivity.class.getName(), next());
        click(settings.getWindow().getDecorView(), R.id.info_layout);
        assertEquals(PersonInfoActivity.class.getName(), next());
        click(settings.getWindow().getDecorView(), R.id.remote_layout);
        assertEquals(SetRemoteActivity.class.getName(), next());
    }

    @Test
    public void remoteSettingsSwitchKeyVibrationAndSound() throws Exception {
        // Before any remote screen is opened, one getVibrator call both vibrates and plays
        // button1, which shows that vibration and key sound start out on.
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        BtnUtils.getVibrator(app);
        // mSound is a static field of BtnUtils, hence f.get(null); reflection is needed to reach
        // the pool the sound plays on.
        Field f = BtnUtils.class.getDeclaredField("mSound");
        f.setAccessible(true);
        SoundPool sounds = (SoundPool) f.get(null);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.button1));

        SetRemoteActivity remote = Robolectric.buildActivity(SetRemoteActivity.class).setup().get();
        // Tapping vibrate_img and video_switch turns both kinds of feedback off.
        click(remote.getWindow().getDecorView(), R.id.vibrate_img);
        click(remote.getWindow().getDecorView(), R.id.video_switch);
        // idle(100) runs what the two clicks posted to the main looper before the checks.
        idle(100);
        // Clearing the pool's record is needed so the button1 play from the first getVibrator call
        // cannot satisfy the last assertion.
        shadowOf(sounds).clearPlayed();
        BtnUtils.getVibrator(app);
        assertFalse(shadowOf(vibrator).isVibrating());
        assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.button1));
    }

    @Test
    public void aboutShowsVersionAgreementsAndUploadsACapturedLog() throws Exception {
        // The storage permission is granted before the screen opens, since the log capture below
        // writes to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // The version line is new_version_name followed directly by the package's versionName,
        // with no separator.
        assertEquals(about.getString(R.string.new_version_name) + version, ((TextView) about.findViewById(R.id.version_tv)).getText().toString());
        click(about.getWindow().getDecorView(), R.id.hide_agree_layout);
        assertEquals(about.getString(R.string.user_hide), nextStarted().getStringExtra("title"));

        // Three taps on icon_click start a capture, which logtext reports; three more end it and
        // upload the file.
        TextView log = about.findViewById(R.id.logtext);
        for (int i = 0; i < 3; i++) {
            click(about.getWindow().getDecorView(), R.id.icon_click);
        }
        assertEquals(about.getString(R.string.logtextshow) + about.getString(R.string.logend), log.getText().toString());
        File dir = new File(app.getExternalFilesDir(null), "log");
        // The capture counts as finished once the log directory holds exactly one non-empty file.
        waitUntil("the capture", 5000, () -> dir.listFiles() != null && dir.listFiles().length == 1 && dir.listFiles()[0].length() > 0);
        for (int i = 0; i < 3; i++) {
            click(about.getWindow().getDecorView(), R.id.icon_click);
        }
        waitUntil("the upload", 5000, () -> log.getText().toString().contains("id=log-"));
        Matcher m = Pattern.compile("id=(log-\\d+)").matcher(log.getText());
        assertTrue(m.find());
        String kept = new String(new URL(JGNetAddress.HOST_OSS_DOWNLOAD + "logs/" + m.group(1) + "/" + dir.listFiles()[0].getName())
                .openStream().readAllBytes());
        // The uploaded file is read back from the download host and must hold logcat's "beginning
        // of main" header, which shows the real log was captured and not an empty file.
        assertTrue(kept, kept.contains("beginning of main"));
    }

    @Test
    public void updateScreenDownloadsTheOfferedVersion() throws Exception {
        Robolectric.buildActivity(UpdateActivity.class).setup();
        // With nothing offered, the first UpdateActivity only shows the no_version_update toast.
        waitUntil("no update", 5000, () -> app.getString(R.string.no_version_update).equals(toast()));
        // The offered version code is one above the app's own, so the second screen treats it as
        // newer and starts the download.
        api().setUpdate(JGNetGlobal.getVerCode() + 1, "9.9.9", "Faster", false, "apk".getBytes());
        try {
            Robolectric.buildActivity(UpdateActivity.class).setup();
            DownloadManager downloads = app.getSystemService(DownloadManager.class);
            waitUntil("the download", 5000, () -> shadowOf(downloads).getRequestCount() == 1);
            // The download URL is built from the offered version name: app/9.9.9.apk on the
            // download host.
            assertEquals(JGNetAddress.HOST_OSS_DOWNLOAD + "app/9.9.9.apk", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        } finally {
            // Withdrawing the offer in finally keeps a failed assertion from leaving an update
            // offered to later tests.
            api().setUpdate(0, null, null, false, null);
        }
    }
}
