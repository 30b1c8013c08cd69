/*
 * Robolectric tests walk the album template editors through tapping a slot, picking a photo,
 * cropping and uploading it, and saving. They then read the projector's desktop JSON to see what
 * was stored. A test may seed the work zone with pages from templatePage and then opens an editor
 * with a childPageId extra. pickAndCrop runs a fixed order: it answers the picker the album
 * launched, starts the crop screen from the album's next launch, and hands the crop's result back.
 * Two tests make the API refuse uploads and check that the screen stays open.
 */
package com.solreren.funcontrol.activity.arwen;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solreren.funcontrol.R;
import com.wlf.mediapick.MediaPickerActivity;
import com.wlf.mediapick.entity.MediaEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;

import standin.StandIns;

import static com.solreren.funcontrol.AppTestSupport.*;
import static com.solreren.funcontrol.activity.arwen.ArwenTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// The template editors of the personal wall (the DiyAlbumActivity family) and the crop-and-upload
// screen they use.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class AlbumEditorsTest {
    /**
     * Base URL of the 64x64 pictures the API serves on localhost. templatePage appends
     * "<template>-<slot>.png", so every seeded slot has its own URL, e.g. IMG +
     * "artAlbum-photo_3.png".
     */
    private static final String IMG = "http://127.0.0.1:" + StandIns.API_PORT + "/media/img/64x64/";

    @After
    public void close() {
        // Runs after every test, even a failed one, so screens, dialogs, downloads and the link
        // are ended and the desktop is reset before the next test starts.
        closeAll();
    }

    // A work-zone page of a template whose photo slots hold pictures of the API stand-in.
    private static String templatePage(int id, String template, String title, String... slots) {
        // Each slot becomes a "frame" component at (10, 10), scale 1, with empty video lists and
        // one photo URL. For example, templatePage(4, "artAlbum", "Gallery", "photo_1") gives a
        // page with childPageId 4 whose photo_1 holds IMG + "artAlbum-photo_1.png". Names and
        // titles are spliced into the JSON text as they are, so they must contain no quotes.
        JsonArray components = new JsonArray();
        for (String slot : slots) {
            JsonObject c = json("{\"name\":\"" + slot + "\",\"style\":\"frame\",\"x\":10,\"y\":10,\"z\":0,\"scaleX\":1,\"scaleY\":1,"
                    + "\"videoUrls\":[],\"videoMd5List\":[]}");
            JsonArray photos = new JsonArray();
            photos.add(IMG + template + "-" + slot + ".png");
            c.add("photoUrls", photos);
            components.add(c);
        }
        return "{\"childPageId\":" + id + ",\"name\":\"" + template + "\",\"title\":\"" + title + "\",\"components\":" + components + "}";
    }

    private static JsonArray workZone() {
        // Parses the projector's desktop anew on every call, so a waitUntil polling this sees
        // changes as they arrive.
        return desk().getAsJsonObject("workZone").getAsJsonArray("childPages");
    }

    /**
     * Returns the first component with that name, or null. A caller chaining getAsJsonArray on a
     * missing name fails with a NullPointerException.
     */
    private static JsonObject component(JsonObject page, String name) {
        for (JsonElement c : page.getAsJsonArray("components")) {
            if (name.equals(c.getAsJsonObject().get("name").getAsString())) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    private static File photo() throws Exception {
        // Writes a black 400 x 300 PNG to the same path on every call. The widths and heights that
        // pickAndCrop checks are cut from this size.
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", photo);
        return photo;
    }

    // The user picks a photo in the picker, crops it, and the crop screen uploads the part of the
    // 400 x 300 photo in its frame (width x height).
    private static String pickAndCrop(Activity album, int width, int height) throws Exception {
        // The album must already have launched the picker for a result. Taking that launch here
        // means the next call returns the crop screen's launch.
        Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(MediaPickerActivity.class.getName(), pick.getComponent().getClassName());
        File photo = photo();
        ArrayList<MediaEntity> picked = new ArrayList<>(Collections.singletonList(new MediaEntity(photo.getPath(), Uri.fromFile(photo), false)));
        // The picked list goes back under the "select_result" key, as a successful picker result.
        shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("select_result", picked));
        Intent clip = shadowOf(album).getNextStartedActivityForResult().intent;
        // The crop screen is started from the album's own intent, so it gets whatever data the
        // album put in it.
        AlbumClipImageActivity crop = start(AlbumClipImageActivity.class, clip);
        // laid out first, so the crop frame lies over the photo
        idle(100);
        crop.findViewById(R.id.clip_ok).performClick();
        // The upload is asynchronous; the crop screen finishes only once it has an answer, for up
        // to 10 s.
        waitUntil("the upload", 10000, crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // Passing the crop's result back is what lets the album put the new picture into the
        // tapped slot.
        shadowOf(album).receiveResult(clip, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        String url = shadowOf(crop).getResultIntent().getStringExtra("pictureUrl");
        assertTrue(url, url.startsWith("http://127.0.0.1:" + StandIns.API_PORT + "/cdn/jmgoapp/wall/diy/picture/"));
        // Downloads what was stored and checks the cropped size. For example, the full-screen
        // frame keeps the full 400 px width and 225 px of height, a 16:9 part, while the gallery
        // slot keeps the whole 400 x 300.
        BufferedImage stored = ImageIO.read(new URL(url));
        assertEquals(width, stored.getWidth());
        assertEquals(height, stored.getHeight());
        return url;
    }

    @Test
    public void aNewFullScreenPageIsPickedCroppedUploadedAndAdded() throws Exception {
        // childPageId -1 opens the editor on a page the work zone does not hold yet; the work zone
        // starts empty.
        connect();
        // Read permission is granted up front, so tapping the slot leads to the picker launch
        // rather than a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        FullScreenAlbumActivity album = start(FullScreenAlbumActivity.class, new Intent().putExtra("childPageId", -1));
        album.findViewById(R.id.edit_works).performClick();
        // Two taps on the content area come before pickAndCrop looks for the picker launch.
        album.findViewById(R.id.content_fl).performClick();
        album.findViewById(R.id.content_fl).performClick();
        String picture = pickAndCrop(album, 400, 225);

        // right_text saves the page; the work zone going from 0 to 1 pages shows that it was
        // added.
        album.findViewById(R.id.right_text).performClick();
        waitUntil("the page in the projector's work zone", 10000, () -> workZone().size() == 1);
        JsonObject page = workZone().get(0).getAsJsonObject();
        assertEquals(picture, component(page, "full_screen").getAsJsonArray("photoUrls").get(0).getAsString());
        // preUrl, the page's preview, is uploaded to the same picture path as the crop.
        assertTrue(page.get("preUrl").getAsString().contains("/cdn/jmgoapp/wall/diy/picture/"));
        assertFalse(page.get("title").getAsString().isEmpty());
        waitUntil("the personal wall's manager", 5000, album::isFinishing);
        // Once saved, the editor finishes and opens the personal wall's manager.
        assertEquals(DIYManagerActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aGalleryPageTakesANewPhotoInTheSlotTapped() throws Exception {
        // Seeds page 4 with three slots, so the editor opens an existing page with its title
        // "Gallery".
        connect(d -> d.getAsJsonObject("workZone").getAsJsonArray("childPages")
                .add(json(templatePage(4, "artAlbum", "Gallery", "photo_1", "photo_2", "photo_3"))));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        GalleryAlbumActivity album = start(GalleryAlbumActivity.class, new Intent().putExtra("childPageId", 4));
        assertEquals("Gallery", ((EditText) album.findViewById(R.id.title_edt)).getText().toString());
        album.findViewById(R.id.edit_works).performClick();
        album.findViewById(R.id.gallery1_layout).performClick();
        album.findViewById(R.id.gallery1_layout).performClick();
        // A 400 x 300 result means the gallery slot's frame covered the whole photo.
        String picture = pickAndCrop(album, 400, 300);

        album.findViewById(R.id.right_text).performClick();
        // Waits on photo_1 itself, since the save may land in more than one desktop update.
        waitUntil("the new photo on the projector", 10000, () -> picture.equals(
                component(workZone().get(0).getAsJsonObject(), "photo_1").getAsJsonArray("photoUrls").get(0).getAsString()));
        JsonObject page = workZone().get(0).getAsJsonObject();
        // Still one page, so an existing page is edited in place rather than added again.
        assertEquals(1, workZone().size());
        // An untouched slot keeps its seeded picture.
        assertEquals(IMG + "artAlbum-photo_3.png", component(page, "photo_3").getAsJsonArray("photoUrls").get(0).getAsString());
        assertTrue(page.get("preUrl").getAsString().contains("/cdn/jmgoapp/wall/diy/picture/"));
    }

    @Test
    public void eachTemplateEditorOpensItsPageAndOneIsDeleted() {
        // Seeds four pages with ids 1, 2, 3 and 5; editors, titles and ids below are matched by
        // index.
        connect(d -> {
            JsonArray pages = d.getAsJsonObject("workZone").getAsJsonArray("childPages");
            pages.add(json(templatePage(1, "childrenAlbum", "Kids", "photo_1", "photo_2", "photo_3", "photo_4")));
            pages.add(json(templatePage(2, "woodAlbum", "Wood", "photo_1", "photo_2", "photo_3", "photo_4", "photo_5", "photo_6", "photo_7")));
            pages.add(json(templatePage(3, "seaAlbum", "Sea", "photo_1", "photo_2", "photo_3", "photo_4", "photo_5")));
            pages.add(json(templatePage(5, "fullscreen", "Full", "full_screen")));
        });
        Class<?>[] editors = {ChildrenAlbumActivity.class, FreshWoodAlbumActivity.class, SeaAlbumActivity.class, FullScreenAlbumActivity.class};
        String[] titles = {"Kids", "Wood", "Sea", "Full"};
        int[] ids = {1, 2, 3, 5};
        Activity sea = null;
        for (int i = 0; i < editors.length; i++) {
            @SuppressWarnings("unchecked")
            Activity album = start((Class<Activity>) editors[i], new Intent().putExtra("childPageId", ids[i]));
            assertEquals(titles[i], ((EditText) album.findViewById(R.id.title_edt)).getText().toString());
            assertEquals("an existing page can be deleted", android.view.View.VISIBLE, album.findViewById(R.id.delete_works).getVisibility());
            // Keeps the SeaAlbumActivity (index 2) for deletion once all four have been opened.
            sea = i == 2 ? album : sea;
        }
        sea.findViewById(R.id.delete_works).performClick();
        // Deleting asks first; right_btn in the latest dialog confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        assertTrue(sea.isFinishing());
        // From four pages to three, and the loop below checks that id 3 is the one removed.
        waitUntil("the page gone from the projector", 5000, () -> workZone().size() == 3);
        for (JsonElement page : workZone()) {
            assertNotEquals(3, page.getAsJsonObject().get("childPageId").getAsInt());
        }
    }

    @Test
    public void aRefusedSnapshotUploadKeepsTheEditorOpen() {
        connect(d -> d.getAsJsonObject("workZone").getAsJsonArray("childPages")
                .add(json(templatePage(1, "childrenAlbum", "Kids", "photo_1", "photo_2", "photo_3", "photo_4"))));
        ChildrenAlbumActivity album = start(ChildrenAlbumActivity.class, new Intent().putExtra("childPageId", 1));
        album.findViewById(R.id.edit_works).performClick();
        // From here every upload to the API is refused, including the page snapshot that saving
        // sends.
        StandIns.api().refuseUploads(true);
        try {
            album.findViewById(R.id.right_text).performClick();
            // The refusal shows the net_exception text as a toast.
            waitUntil("the refusal", 10000, () -> album.getString(R.string.net_exception).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restored in finally, so a timed-out wait still leaves uploads working for the next
            // test.
            StandIns.api().refuseUploads(false);
        }
        assertFalse("the edits stay to be saved again", album.isFinishing());
    }

    @Test
    public void aRefusedUploadLeavesTheCropScreenUsable() throws Exception {
        connect();
        // Started directly with a file Uri as its data, without going through an album.
        AlbumClipImageActivity crop = start(AlbumClipImageActivity.class, new Intent().setData(Uri.fromFile(photo())));
        StandIns.api().refuseUploads(true);
        try {
            crop.findViewById(R.id.clip_ok).performClick();
            // Taken right after the click, the latest dialog is the loading spinner the upload
            // shows.
            Dialog loading = ShadowDialog.getLatestDialog();
            waitUntil("the refusal", 10000, () -> crop.getString(R.string.net_exception).equals(ShadowToast.getTextOfLatestToast()));
            // The spinner must be dismissed after the refusal, within 2 s of the toast.
            waitUntil("the spinner gone", 2000, () -> !loading.isShowing());
        } finally {
            StandIns.api().refuseUploads(false);
        }
        assertFalse(crop.isFinishing());
    }
}
