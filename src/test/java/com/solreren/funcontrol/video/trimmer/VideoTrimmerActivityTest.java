package com.solreren.funcontrol.video.trimmer;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaFormat;
import android.net.Uri;

import com.solreren.config.JGNetAddress;
import com.solreren.funcontrol.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;

import static com.solreren.funcontrol.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoTrimmerActivityTest {

    @BeforeClass
    public static void standIns() {
        startStandIns();
    }

    @Test
    public void trimmedVideoIsUploadedAndReturned() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.mp4");
        byte[] samples = "one video sample".getBytes("UTF-8");
        // The file holds only four bytes; the track registered below supplies the samples, so an
        // output equal to samples shows the trimmer wrote what it extracted.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24});
        Uri uri = Uri.fromFile(video);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri, null),
                MediaFormat.createVideoFormat("video/avc", 320, 240), samples);

        Activity album = Robolectric.buildActivity(Activity.class).setup().get();
        VideoTrimmerActivity.launcher(album, uri.toString(), 66);
        // The trimmer is launched for a result from a plain activity, and its intent is taken from
        // that activity's started-for-result record.
        Intent trim = shadowOf(album).getNextStartedActivityForResult().intent;
        VideoTrimmerActivity screen = launch(trim);
        screen.findViewById(R.id.tv_trim_finish).performClick();
        // Cutting and uploading run off the main thread, so the test polls until the screen
        // finishes.
        waitUntil("the upload", 20000, screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        File out = new File(result.getStringExtra("outputVideoFile"));
        assertArrayEquals(samples, Files.readAllBytes(out.toPath()));
        // BigInteger drops leading zeros, so %032x pads the digest back to 32 hex digits.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(samples)));
        assertEquals(md5, result.getStringExtra("md5Pass"));
        String url = result.getStringExtra("videoUrl");
        assertTrue(url, url.startsWith(JGNetAddress.HOST_OSS_DOWNLOAD + "jmgoapp/wall/diy/video/"));
        // Downloads the returned URL to check the stored bytes match the samples.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(samples, in.readAllBytes());
        }
    }

    @Test
    public void aVideoThatCannotBeCutClosesWithoutAResult() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.mp4");
        // Three bytes with no registered track, so the extractor finds nothing to cut.
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        VideoTrimmerActivity screen = launch(new Intent(RuntimeEnvironment.getApplication(), VideoTrimmerActivity.class)
                .setData(Uri.fromFile(video)));
        screen.findViewById(R.id.tv_trim_finish).performClick();
        waitUntil("the cut to end", 10000, screen::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertEquals(screen.getString(R.string.video_error), ShadowToast.getTextOfLatestToast());
    }
}
