package com.solreren.funcontrol.activity.arwen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.EditText;
import android.widget.TextView;

import com.solreren.arwenbean.ArwenComponent;
import com.solreren.arwenbean.ArwenComponentExt;
import com.solreren.arwenbean.DiyChlidPage;
import com.solreren.bean.ImageGroup;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.base.DiyFlutterBoostActivity;
import com.solreren.uicommon.view.DecalView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import static com.solreren.funcontrol.AppTestSupport.*;
import static com.solreren.funcontrol.activity.arwen.BoardTestSupport.*;
import static org.junit.Assert.*;

public class BoardSaveTest extends BoardScreens {

    /**
     * Opens the board on an existing projector page by its id and waits until the page's one photo
     * has its frame bitmap, so that taps and corner maths see the finished decal.
     */
    private static JGDrawingBoardActivity open(int childPageId) {
        JGDrawingBoardActivity b = launchBoard(new Intent(RuntimeEnvironment.getApplication(), JGDrawingBoardActivity.class)
                .putExtra("childPageId", childPageId));
        waitUntil("the page's photo", 30000, () -> decals(b).getmDecalImageGroupList().size() == 1
                && decals(b).getmDecalImageGroupList().get(0).getFrameBitmap() != null);
        return b;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void saveUploadsTheBoardsSnapshotsAddsThePageAndOpensTheSavePage() throws Exception {
        JGDrawingBoardActivity b = newBoard();
        added(b, () -> pick(b, 0, R.id.pic_rv, 0));
        closePopup();
        ((EditText) b.findViewById(R.id.title_edt)).setText("Saved");
        tap(b, R.id.tv_save);
        // The save goes through the projector, so the page is looked up by its title until it
        // arrives.
        waitUntil("the page on the projector", 30000, () -> find("Saved") != null);
        DiyChlidPage saved = find("Saved");
        assertEquals(1, saved.getComponents().size());
        assertEquals(1, saved.getComponents().get(0).getType());
        // The rounded thumbnail URL ends with the image-processing query that resizes to 306 by
        // 172 and rounds the corners.
        assertTrue(saved.roundThum.endsWith("?x-oss-process=image/resize,m_fixed,h_172,w_306/rounded-corners,r_24/format,png"));
        Bitmap snapshot;
        // The preview snapshot is fetched from its URL and must match the board view's pixel size,
        // not the projector's.
        try (InputStream in = new URL(saved.getPreUrl()).openStream()) {
            snapshot = BitmapFactory.decodeStream(in);
        }
        DecalView d = decals(b);
        assertEquals(d.getWidth(), snapshot.getWidth());
        assertEquals(d.getHeight(), snapshot.getHeight());
        // After saving, the board starts the Flutter save page with the page data as JSON and the
        // source the board was opened with, then finishes.
        Intent next = nextStarted();
        assertEquals(DiyFlutterBoostActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("templateSavePage", next.getStringExtra("url"));
        Map<String, Object> params = (Map<String, Object>) next.getSerializableExtra("url_param");
        assertTrue(((String) params.get("templateData")).contains("\"title\":\"Saved\""));
        assertEquals("square", params.get("source"));
        assertTrue(b.isFinishing());
    }

    @Test
    public void anEditedPageIsSavedInPlaceAndAViewedPageCanBeDeleted() throws Exception {
        int id = putOnProjector(page("Kept", framed()));
        JGDrawingBoardActivity b = open(id);
        // A board opened by page id starts in view mode; the edit button lets its decals be moved.
        tap(b, R.id.edit_works);
        DecalView d = decals(b);
        ImageGroup photo = d.getmDecalImageGroupList().get(0);
        float[] p = corners(d, photo);
        // Moves the photo's centre 40 px to the right.
        drag(d, p[8], p[9], p[8] + 40, p[9]);
        tap(b, R.id.tv_save);
        // The photo started at x 960 in the 1920-wide space, so passing 1000 shows the move
        // arrived; on a board 720 px wide, the 40-px drag would add about 107.
        waitUntil("the moved photo on the projector", 30000, () -> find("Kept").getComponents().get(0).getX() > 1000);
        // The page keeps its id and its frame style, so it was updated in place and its frame data
        // survived the round trip.
        assertEquals(id, find("Kept").getChildPageId());
        assertEquals("woodFrame", find("Kept").getComponents().get(0).getExt().getStyle());

        JGDrawingBoardActivity v = open(id);
        // Delete asks for confirmation; the right button confirms, and the board finishes at once
        // while the projector removes the page later.
        tap(v, R.id.delete_works);
        dialogButton(R.id.right_btn).performClick();
        assertTrue(v.isFinishing());
        waitUntil("the page gone from the projector", 30000, () -> find("Kept") == null);
    }

    @Test
    public void backAsksToSaveOnlyAfterAChangeAndSavesOnRequest() {
        JGDrawingBoardActivity b = newBoard();
        closePopup();
        // An untouched board finishes on back without a dialog.
        tap(b, R.id.back_layout);
        assertTrue("nothing to save", b.isFinishing());

        JGDrawingBoardActivity c = newBoard();
        added(c, () -> pick(c, 0, R.id.pic_rv, 1));
        closePopup();
        int pages = diyPages().size();
        // The changed board is sent the system back instead of a tap on the back button; it stays
        // open and asks whether to save.
        c.onBackPressed();
        assertFalse(c.isFinishing());
        assertEquals(c.getString(R.string.have_save_chang_content), ((TextView) dialogButton(R.id.message)).getText().toString());
        dialogButton(R.id.right_btn).performClick();
        // Confirming saves the page, which adds one entry to the projector's list, and then the
        // board finishes.
        waitUntil("the saved page", 30000, () -> diyPages().size() == pages + 1);
        assertTrue(c.isFinishing());
    }

    // A photo in a mask frame, as the projector keeps it.
    private static ArwenComponent framed() {
        // The centre sits at x 960, half of the 1920-wide space; the photo is 480 by 270 and its
        // frame is 640 by 360.
        ArwenComponent photo = component(3, "1", img("sunset", 480, 270), 480, 270, 960, 540);
        ArwenComponentExt ext = new ArwenComponentExt();
        ext.setBorderType(1);
        ext.setBorderUrl(img("frame", 640, 360));
        ext.setStyle("woodFrame");
        ext.setWidth(640);
        ext.setHeight(360);
        photo.setExt(ext);
        return photo;
    }
}
