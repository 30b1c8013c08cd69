package com.solreren.funcontrol.activity.arwen;

import android.view.View;
import android.widget.TextView;

import com.solreren.bean.ImageGroup;
import com.solreren.funcontrol.R;
import com.solreren.manager.JGManager;
import com.solreren.screen.proto.ArwenConnect;
import com.solreren.screen.socket.ArwenScreenDeviceManager;
import com.solreren.uicommon.view.DecalView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandIns;

import static com.solreren.funcontrol.AppTestSupport.*;
import static com.solreren.funcontrol.activity.arwen.BoardTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BoardPreviewTest {

    @Before
    public void setUp() throws Exception {
        online();
    }

    @After
    public void tearDown() {
        // Closes the test's screens, takes its pages off the projector and ends the link, then
        // also runs the device manager's user disconnect.
        closeAll();
        ArwenScreenDeviceManager.getInstance().userDisconnect();
    }

    /**
     * The button's text carries the preview state: the previewing string while live, the preview
     * string when idle.
     */
    private static String previewLabel(JGDrawingBoardActivity board) {
        return ((TextView) board.findViewById(R.id.tv_preview)).getText().toString();
    }

    private static List<ArwenConnect.ArwenDiyComponent> onScreen() {
        return StandIns.projector().previewComponents();
    }

    @Test
    public void theProjectorShowsTheBoardLiveWhilePreviewing() {
        JGDrawingBoardActivity board = newBoard();
        // Button 0 skips the toolbar, so the first catalogue item comes from the pendant picker
        // that newBoard leaves open.
        ImageGroup weather = added(board, () -> pick(board, 0, R.id.pic_rv, 0));
        closePopup();
        tap(board, R.id.ll_preview);
        // The wait is on the label, which changes once the projector has answered the start.
        waitUntil("the projector's answer", 30000, () -> board.getString(R.string.previewing).equals(previewLabel(board)));
        assertEquals(1, onScreen().size());
        assertEquals(1, onScreen().get(0).getType());

        // Decals added during the preview reach the projector without another tap.
        ImageGroup sticker = added(board, () -> pick(board, R.id.ll_sticker, R.id.pic_rv, 0));
        closePopup();
        waitUntil("the added sticker", 30000, () -> onScreen().size() == 2);
        DecalView d = decals(board);
        float[] p = corners(d, sticker);
        // Drags the sticker's centre (p[8], p[9]) 50 px right and 25 px down.
        drag(d, p[8], p[9], p[8] + 50, p[9] + 25);
        // Board pixels scale to the projector's 1920-wide space: a centre at x 300 on a board 1000
        // px wide must arrive as about 576, within 2.
        waitUntil("the moved sticker", 30000, () -> Math.abs(onScreen().get(1).getX() - d.getCenterPoint(sticker).x * 1920 / d.getWidth()) < 2);
        p = corners(d, weather);
        // A drag with one point is a tap: the first selects the weather decal at its centre, and
        // the second hits its top-left corner, which deletes it.
        drag(d, p[8], p[9]);
        drag(d, p[0], p[1]);
        waitUntil("the deleted weather", 30000, () -> onScreen().size() == 1 && onScreen().get(0).getType() == 6);

        // The board times taps on the wall clock, so a real pause comes before the second tap on
        // preview.
        pause(3000);
        tap(board, R.id.ll_preview);
        waitUntil("the end of the preview", 30000, () -> onScreen().isEmpty()
                && board.getString(R.string.preview).equals(previewLabel(board)));
        assertTrue(StandIns.projector().received().contains("preview 21001 stop"));
    }

    @Test
    public void aScreenThatNeverAnswersOrCannotBeReachedEndsThePreviewWithAnError() throws Exception {
        JGDrawingBoardActivity board = newBoard();
        added(board, () -> pick(board, 0, R.id.pic_rv, 0));
        closePopup();
        StandIns.projector().setVanished(true);
        ShadowToast.reset();
        tap(board, R.id.ll_preview);
        // The board gives up after its own wait and shows the connect-timeout toast.
        waitUntil("the board's 4 s wait", 30000, () -> board.getString(R.string.connect_time_out).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(board.getString(R.string.preview), previewLabel(board));
        // The board is ended by hand and the link rebuilt, because the control link went down with
        // the projector.
        destroyBoard();
        ArwenScreenDeviceManager.getInstance().userDisconnect();
        online(); // the control link went down with the projector

        JGDrawingBoardActivity other = newBoard();
        closePopup();
        // Pointing the stored device address elsewhere makes the next preview's connection fail.
        JGManager.getInstance().setDataBaseIp("127.0.0.2");
        assertEquals(other.getString(R.string.preview), previewLabel(other));
        other.findViewById(R.id.ll_preview).performClick();
        // The progress bar shows while connecting and hides again on the error, with the label
        // unchanged.
        assertEquals(View.VISIBLE, other.findViewById(R.id.diy_progressBar).getVisibility());
        waitUntil("the connect error", 30000, () -> other.findViewById(R.id.diy_progressBar).getVisibility() == View.GONE);
        assertEquals(other.getString(R.string.preview), previewLabel(other));
    }
}
