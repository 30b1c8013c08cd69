/*
 * Image-crop screen built on ClipImageActivity that a caller opens through goToClipActivity with
 * an image Uri and a "type" extra; onComplete returns the cropped image's Uri with RESULT_OK and
 * closes.
 */
package com.solreren.funcontrol.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.solreren.funcontrol.activity.base.ClipImageActivity;

public class HeadImageClipImageActivity extends ClipImageActivity {

    /**
     * @param type select type
     */
    public static void goToClipActivity(Activity activity, Uri imageUri, int requestCode, int type) {
        Intent intent = getClipIntent(activity, HeadImageClipImageActivity.class, imageUri);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onComplete(Uri cropImageUri) {
        // The cropped Uri is set as the result intent's data, so the caller reads it with getData.
        setResult(RESULT_OK, new Intent(null, cropImageUri));
        finish();
    }
}
