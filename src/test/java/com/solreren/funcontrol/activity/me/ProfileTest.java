/*
 * Tests the personal info screen against the local API server. It checks that nickname, gender,
 * birthday and area edits reach the server's profile, and that the area picker resets a district
 * index. It also covers choosing, cropping, uploading and showing an avatar, and a refused upload
 * that keeps the old avatar. Each test first signs in. pickAndCrop plays the media picker and the
 * crop screen through Robolectric's activity-result shadows and hands back the upload's progress
 * dialog.
 */
package com.solreren.funcontrol.activity.me;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.solreren.config.JGStringConfig;
import com.solreren.funcontrol.R;
import com.solreren.uicommon.utils.AddressPopup;
import com.wlf.mediapick.entity.MediaEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import static com.solreren.funcontrol.AppTestSupport.*;
import static com.solreren.funcontrol.activity.me.AccountTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() throws Exception {
        startStandIns();
        forgetEarlierScreens();
    }

    private static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void nicknameGenderBirthdayAndAddressAreKeptByTheServer() throws Exception {
        signIn("13900000301");
        PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        click(info.getWindow().getDecorView(), R.id.name_layout);
        // The name screen is built from the intent the info screen started.
        SetNameActivity name = Robolectric.buildActivity(SetNameActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        type(name, R.id.et_name, "");
        click(name.getWindow().getDecorView(), R.id.right_tv);
        // An empty name is rejected with please_input_name before anything is sent.
        assertEquals(name.getString(R.string.please_input_name), toast());
        type(name, R.id.et_name, "Lin");
        click(name.getWindow().getDecorView(), R.id.right_tv);
        waitUntil("the name saved", 5000, name::isFinishing);
        assertEquals("Lin", shown(info, R.id.name_tv));

        // Tokens are expired before the gender is saved, so that save only lands after the app
        // refreshes its token.
        api().expireTokens();
        click(info.getWindow().getDecorView(), R.id.sex_layout);
        // tv_right in the gender popup saves the option the test then expects to read as man. The
        // server stores it as gender 1.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.tv_right);
        waitUntil("the gender saved after a refresh", 10000, () -> info.getString(R.string.man).equals(shown(info, R.id.sex_tv)));

        click(info.getWindow().getDecorView(), R.id.birthday_layout);
        // In the birthday dialog, child 1 of the picker holds three wheels for year, month and
        // day. Child 1 of its child 0 is the button that saves.
        ViewGroup picker = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup wheels = (ViewGroup) picker.getChildAt(1);
        ((NumberPicker) wheels.getChildAt(0)).setValue(1990);
        // Month and day are read back and padded: month 3 and day 7 give "1990-03-07".
        String birthday = String.format("1990-%02d-%02d", ((NumberPicker) wheels.getChildAt(1)).getValue(), ((NumberPicker) wheels.getChildAt(2)).getValue());
        ((ViewGroup) picker.getChildAt(0)).getChildAt(1).performClick();
        waitUntil("the birthday saved", 5000, () -> birthday.equals(shown(info, R.id.birthday_tv)));

        click(info.getWindow().getDecorView(), R.id.area_layout);
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.tv_right);
        // Any area the popup saves counts. The server's address is compared with the shown text
        // afterwards.
        waitUntil("the area saved", 5000, () -> !shown(info, R.id.area_tv).isEmpty());

        JsonObject kept = serverProfile();
        assertEquals("Lin", kept.get("nickname").getAsString());
        assertEquals(1, kept.get("gender").getAsInt());
        assertEquals(birthday, kept.get("birthday").getAsString());
        assertEquals(shown(info, R.id.area_tv), kept.get("address").getAsString());
    }

    @Test
    public void areaPickedInALargerCityIsResetWhenASmallerCityIsChosen() throws Exception {
        signIn("13900000302");
        PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        click(info.getWindow().getDecorView(), R.id.area_layout);
        AddressPopup popup = (AddressPopup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        NumberPicker city = popup.getContentView().findViewById(R.id.picker2);
        // onValueChange is called directly with picker indices: province 2, city 1, district 4,
        // then city back to 0. The district index 4 must not survive, and the saved text must be
        // the expected area.
        popup.onValueChange(popup.getContentView().findViewById(R.id.picker), 0, 2);
        popup.onValueChange(city, 0, 1);
        popup.onValueChange(popup.getContentView().findViewById(R.id.picker3), 0, 4);
        popup.onValueChange(city, 1, 0);
        click(popup.getContentView(), R.id.tv_right);
        waitUntil("the area saved", 5000, () -> "广州市越秀区".equals(shown(info, R.id.area_tv)));
    }

    // Picks a photo in the media picker, crops it and confirms; returns the progress dialog the upload shows.
    private static Dialog pickAndCrop(PersonInfoActivity info) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // A 300×200 solid-colour PNG in the cache directory gives the picker a real file to
        // return.
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(200, 40, 40));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(info.getWindow().getDecorView(), R.id.head_layout);
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        ArrayList<MediaEntity> picked = new ArrayList<>();
        picked.add(new MediaEntity(photo.getPath(), Uri.fromFile(photo), false));
        // The picker's answer is an RESULT_OK intent holding a select_result list with one
        // MediaEntity for the file.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("select_result", picked));

        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(HeadImageClipImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        HeadImageClipImageActivity clip = Robolectric.buildActivity(HeadImageClipImageActivity.class, crop.intent).setup().get();
        // idle lets the crop screen load the image before clip_ok is tapped.
        idle(100);
        click(clip.getWindow().getDecorView(), R.id.clip_ok);
        assertTrue(clip.isFinishing());
        // The crop screen's own result code and intent are passed back, which starts the upload
        // and its progress dialog.
        shadowOf(info).receiveResult(crop.intent, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        return progress;
    }

    @Test
    public void avatarIsCroppedUploadedAndShownFromTheStoredAddress() throws Exception {
        signIn("13900000302");
        // Granted before the screen is set up, so picking is not stopped for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        Dialog progress = pickAndCrop(info);
        waitUntil("the avatar stored", 10000, () -> !sp(JGStringConfig.MSG_AVATAR).isEmpty());
        assertFalse(progress.isShowing());
        String url = sp(JGStringConfig.MSG_AVATAR);
        // The stored address must match the server's avatar field and lie under the avatar path.
        assertEquals(url, serverProfile().get("avatar").getAsString());
        assertTrue(url, url.contains("/jmgoapp/user/avatar/"));
        try (InputStream in = new URL(url).openStream()) {
            Bitmap shown = BitmapFactory.decodeStream(in);
            assertEquals(150, shown.getWidth());
            // The uploaded image is 150×150, although the source photo was 300×200.
            assertEquals(150, shown.getHeight());
        }
        // A fresh screen loads the head image from the stored address. The test waits until it is
        // no longer the unlogin placeholder.
        ImageView head = Robolectric.buildActivity(PersonInfoActivity.class).setup().get().findViewById(R.id.iv_head);
        waitUntil("the avatar shown instead of the placeholder", 5000, () -> head.getDrawable() instanceof RoundedDrawable
                && shadowOf(((RoundedDrawable) head.getDrawable()).getSourceBitmap()).getCreatedFromResId() != R.mipmap.unlogin);

        // Uploads are refused until the finally block turns them back on, so later tests can still
        // upload.
        api().refuseUploads(true);
        try {
            progress = pickAndCrop(info);
            waitUntil("the failure reported", 10000, () -> info.getString(R.string.net_exception).equals(toast()));
            assertFalse(progress.isShowing());
            // A failed upload hides the dialog, shows net_exception and leaves the stored avatar
            // unchanged.
            assertEquals(url, sp(JGStringConfig.MSG_AVATAR));
        } finally {
            api().refuseUploads(false);
        }
    }
}
