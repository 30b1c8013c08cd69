/*
 * Robolectric tests of the drawing board editor. They cover adding each kind of component from the
 * catalogue popup, the item limits, and the touch gestures. They also cover the bar's copy, fade
 * and replace actions, the weather city picker, text editing, and local photos and videos sent
 * through the picker, crop and trim screens. Each addition goes through added, which returns the
 * new ImageGroup, while refused expects a tip instead. pick takes a bar entry (0 when a popup is
 * already open), a grid id and a position. corners gives the points of an item on the DecalView,
 * which the gesture tests drag.
 */
package com.solreren.funcontrol.activity.arwen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaFormat;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solreren.arwenbean.ArwenComponent;
import com.solreren.arwenbean.ArwenComponentExt;
import com.solreren.bean.ImageGroup;
import com.solreren.funcontrol.video.trimmer.VideoTrimmerActivity;
import com.wlf.mediapick.MediaPickerActivity;
import com.wlf.mediapick.entity.MediaEntity;
import com.solreren.funcontrol.R;
import com.solreren.uicommon.view.DecalView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static com.solreren.funcontrol.AppTestSupport.*;
import static com.solreren.funcontrol.activity.arwen.BoardTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BoardEditTest extends BoardScreens {

    @Test
    public void everyKindOfComponentComesFromTheCatalogue() throws Exception {
        JGDrawingBoardActivity b = newBoard();
        List<Integer> types = new ArrayList<>();
        // The first pick uses the popup a new board opens with; the loop then uses three of its
        // tabs.
        types.add(added(b, () -> pick(b, 0, R.id.pic_rv, 0)).getType());
        for (int tab : new int[]{R.id.popu_gallery_video_layout, R.id.popu_music_video_layout, R.id.popu_other_video_layout}) {
            types.add(added(b, () -> {
                popup().findViewById(tab).performClick();
                pick(b, 0, R.id.video_rv, 0);
            }).getType());
        }
        closePopup();
        types.add(added(b, () -> pick(b, R.id.ll_effects, R.id.pic_rv, 0)).getType());
        closePopup();
        types.add(added(b, () -> pick(b, R.id.ll_sticker, R.id.pic_rv, 0)).getType());
        closePopup();
        // The second gallery item is a stock video: its url ends in waves.mp4 and it carries a
        // 32-character md5 value.
        ImageGroup video = added(b, () -> pick(b, R.id.ll_gallery, R.id.pic_rv, 1));
        assertTrue(video.getViodeUrl().endsWith("/media/video/waves.mp4"));
        assertEquals(32, video.getMd5Value().length());
        types.add(video.getType());
        types.add(added(b, () -> {
            popup().findViewById(R.id.popu_gallery_video_layout).performClick();
            pick(b, 0, R.id.video_rv, 1);
        }).getType());
        // In the music tab the picture grid lists art scenes; the first is manaId 3001.
        ImageGroup art = added(b, () -> {
            popup().findViewById(R.id.popu_music_video_layout).performClick();
            pick(b, 0, R.id.pic_rv, 0);
        });
        assertEquals(3001, art.getManaId());
        types.add(art.getType());
        closePopup();
        // Nine adds give nine different type codes, in the order added.
        assertEquals(java.util.Arrays.asList(1, 2, 8, 9, 5, 6, 4, 3, 7), types);

        DecalView d = decals(b);
        // The eighth item added is the photo at index 7; once it is selected, the frame tab
        // applies a wood frame whose bitmap loads asynchronously.
        ImageGroup photo = d.getmDecalImageGroupList().get(7);
        d.setSelImage(7);
        pick(b, R.id.ll_frame, R.id.pic_rv, 1);
        waitUntil("the frame", 30000, () -> photo.getFrameBitmap() != null);
        assertTrue(photo.getFrameUrl().contains("component-wood-frame"));
        assertEquals("woodFrame", photo.getFrameStyle());
    }

    @Test
    public void limitsOnItemsPhotosAndArtAndTheVideoRule() throws Exception {
        JGDrawingBoardActivity b = newBoard();
        closePopup();
        String nine = b.getString(R.string.assembly_pic_video_mast_9_tips);
        tap(b, R.id.ll_gallery);
        popup().findViewById(R.id.popu_gallery_video_layout).performClick();
        for (int i = 0; i < 9; i++) {
            added(b, () -> pick(b, 0, R.id.video_rv, 1));
        }
        // Nine photos reach the shared photo and video cap, so two more picks and a copy all bring
        // the nine-item tip.
        refused(nine, () -> pick(b, 0, R.id.video_rv, 2));
        pause(1000);
        refused(nine, () -> pick(b, 0, R.id.video_rv, 0));
        closePopup();
        refused(nine, () -> b.findViewById(R.id.ll_copy).performClick());
        for (int i = 0; i < 21; i++) {
            added(b, () -> pick(b, R.id.ll_sticker, R.id.pic_rv, 0));
            closePopup();
        }
        // Stickers fill up to the total cap: 9 + 21 = 30 items, and a 31st is refused with the
        // thirty-item tip.
        String thirty = b.getString(R.string.assembly_mast_30_tips);
        refused(thirty, () -> pick(b, R.id.ll_sticker, R.id.pic_rv, 1));
        closePopup();
        assertEquals(30, decals(b).getmDecalImageGroupList().size());

        // A second board checks art: one scene is allowed and a second brings the art tip. Picks
        // in the photo tab then bring the diyrule_warping tip, no media picker starts, and only
        // the art scene stays.
        JGDrawingBoardActivity c = newBoard();
        closePopup();
        tap(c, R.id.ll_gallery);
        popup().findViewById(R.id.popu_music_video_layout).performClick();
        added(c, () -> pick(c, 0, R.id.pic_rv, 0));
        refused(c.getString(R.string.assembly_mana_mast_tips), () -> pick(c, 0, R.id.pic_rv, 0));
        popup().findViewById(R.id.popu_gallery_pic_layout).performClick();
        String rule = c.getString(R.string.diyrule_warping);
        refused(rule, () -> pick(c, 0, R.id.pic_rv, 1));
        pause(1000);
        refused(rule, () -> pick(c, 0, R.id.pic_rv, 0));
        assertNull("no picker for a local video", shadowOf(c).getNextStartedActivity());
        assertEquals(1, decals(c).getmDecalImageGroupList().size());
    }

    @Test
    public void aFingerMovesZoomsRotatesLayersAndDeletesAndTheBarCopiesReplacesAndFades() throws Exception {
        JGDrawingBoardActivity b = newBoard();
        closePopup();
        DecalView d = decals(b);
        ImageGroup sticker = added(b, () -> pick(b, R.id.ll_sticker, R.id.pic_rv, 0));
        closePopup();
        tap(b, R.id.ll_gallery);
        popup().findViewById(R.id.popu_gallery_video_layout).performClick();
        ImageGroup photo = added(b, () -> pick(b, 0, R.id.video_rv, 1));
        closePopup();

        // The test uses p[8], p[9] as the item's centre; dragging from it by +60, +30 moves the
        // centre by the same amount within 1 px.
        float[] p = corners(d, photo);
        drag(d, p[8], p[9], p[8] + 30, p[9] + 20, p[8] + 60, p[9] + 30);
        assertEquals(p[8] + 60, corners(d, photo)[8], 1);
        assertEquals(p[9] + 30, corners(d, photo)[9], 1);

        p = corners(d, photo);
        float width = p[2] - p[0];
        // Moving the corner at p[6], p[7] outward by a fifth of its offset from the centre scales
        // by 1.2, so a width of 200 px becomes 240 within 2 px.
        drag(d, p[6], p[7], p[6] + (p[6] - p[8]) * 0.2f, p[7] + (p[7] - p[9]) * 0.2f);
        assertEquals(width * 1.2f, corners(d, photo)[2] - corners(d, photo)[0], 2);

        p = corners(d, photo);
        // The new point keeps radius r from the centre and adds 30 degrees to the corner's angle,
        // so dragging p[2], p[3] there rotates the item to 30 degrees within 1.
        double a = Math.atan2(p[3] - p[9], p[2] - p[8]) + Math.toRadians(30);
        double r = Math.hypot(p[3] - p[9], p[2] - p[8]);
        drag(d, p[2], p[3], (float) (p[8] + r * Math.cos(a)), (float) (p[9] + r * Math.sin(a)));
        assertEquals(30, photo.getmDegree(), 1);

        p = corners(d, photo);
        // A tap on the corner at p[4], p[5] opens the layer menu; ll_bottom moves the photo to
        // index 0, under the sticker.
        drag(d, p[4], p[5]);
        assertNotNull("the layer corner opens the layer menu", popup().findViewById(R.id.ll_bottom));
        popup().findViewById(R.id.ll_bottom).performClick();
        idle(100);
        assertEquals(photo, d.getmDecalImageGroupList().get(0));
        assertEquals(sticker, d.getmDecalImageGroupList().get(1));

        p = corners(d, photo);
        // Copy adds a clone with the same picture, its centre 10 px right of the original's.
        ImageGroup copy = added(b, () -> b.findViewById(R.id.ll_copy).performClick());
        assertEquals(p[8] + 10, corners(d, copy)[8], 1);
        assertEquals(photo.getPicUrl(), copy.getPicUrl());

        b.findViewById(R.id.ll_alpha).performClick();
        idle(100);
        SeekBar alpha = popup().findViewById(R.id.sb_alpha);
        // The bar shows progress plus 10 as a percent, so full opacity is progress 90. Progress 40
        // shows 50 and gives alpha 127, half of 255 rounded down from 127.5, and reopening the bar
        // shows 40 again.
        assertEquals("full opacity shows 100 %", 90, alpha.getProgress());
        alpha.setProgress(40);
        assertEquals("50", ((TextView) popup().findViewById(R.id.seekBar_count)).getText().toString());
        assertEquals(127, copy.getmAlpha());
        closePopup();
        b.findViewById(R.id.ll_alpha).performClick();
        idle(100);
        assertEquals("the bar reopens where it was left", 40, ((SeekBar) popup().findViewById(R.id.sb_alpha)).getProgress());
        closePopup();

        p = corners(d, copy);
        b.findViewById(R.id.ll_replace).performClick();
        idle(100);
        // Replace mode hides the photo tab; the new picture loads asynchronously and the item
        // keeps its centre.
        assertEquals(View.GONE, popup().findViewById(R.id.popu_gallery_pic_layout).getVisibility());
        pick(b, 0, R.id.video_rv, 2);
        waitUntil("the other photo", 30000, () -> copy.getPicUrl().contains("component-forest"));
        assertEquals(p[8], corners(d, copy)[8], 1);
        assertEquals(p[9], corners(d, copy)[9], 1);

        p = corners(d, copy);
        // A tap on the corner at p[0], p[1] deletes the copy, leaving the sticker and the photo.
        drag(d, p[0], p[1]);
        assertEquals(2, d.getmDecalImageGroupList().size());
        assertFalse(d.getmDecalImageGroupList().contains(copy));
    }

    @Test
    public void theCityPickerSetsTheWeatherCity() throws Exception {
        JGDrawingBoardActivity b = newBoard();
        ImageGroup weather = added(b, () -> pick(b, 0, R.id.pic_rv, 0));
        closePopup();
        // With the first catalogue item selected, the bar shows ll_city for choosing its city.
        assertEquals(View.VISIBLE, b.findViewById(R.id.ll_city).getVisibility());
        b.findViewById(R.id.ll_city).performClick();
        idle(100);
        View picker = popup();
        android.view.View wheel = picker.findViewById(R.id.picker);
        long t = android.os.SystemClock.uptimeMillis();
        // One fast drag from y 50 to y -2000 flings the wheel far up before confirming; the
        // asserted city id is where it stops.
        wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 50, 50, 0));
        wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, 50, -2000, 0));
        wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_UP, 50, -2000, 0));
        picker.findViewById(R.id.tv_right).performClick();
        assertEquals(101270101, weather.getCityId());
    }

    @Test
    public void textIsTypedStyledAndSetAndItsContentTravelsEncoded() throws Exception {
        // A text component with an empty url list; its ext holds the content in encoded form, plus
        // a font, size 88 and a color.
        ArwenComponent hello = component(888, "1", "", 200, 80, 960, 540);
        hello.setPhotoUrls(new ArrayList<>());
        hello.setStyle("text");
        ArwenComponentExt ext = new ArwenComponentExt();
        ext.setContent("5L2g5aW9\n");
        ext.setFontName("SourceHanSansCN-Bold");
        ext.setSize(88);
        ext.setColor("FFFFFFFF");
        hello.setExt(ext);
        JGDrawingBoardActivity b = templateBoard(page("Words", hello));
        DecalView d = decals(b);
        waitUntil("the text", 30000, () -> d.getmDecalImageGroupList().size() == 1);
        ImageGroup text = d.getmDecalImageGroupList().get(0);
        float[] p = corners(d, text);
        // A double tap on the centre opens the text popup. Its field shows the content decoded,
        // and typing stores the encoded form back in ext.
        doubleTap(d, p[8], p[9]);
        View words = popup();
        EditText content = words.findViewById(R.id.content_et);
        assertEquals("\u4f60\u597d", content.getText().toString());
        content.setText("??>???");
        assertEquals("Pz8-Pz8_\n", text.getArwenComponentExt().getContent());
        // A char array of 51 NULs becomes 51 'a's; the field keeps 50 and the counter reads 50/50.
        content.setText(new String(new char[51]).replace('\0', 'a'));
        assertEquals(50, content.length());
        assertEquals("50/50", ((TextView) words.findViewById(R.id.count_tv)).getText().toString());

        words.findViewById(R.id.style_ly).performClick();
        words.findViewById(R.id.font_fl).performClick();
        idle(100);
        // Font item 2 sets the font name and its label, preset 4 also sets shadowColor2, and color
        // item 0 sets the text color.
        tapItem(popup().findViewById(R.id.rv), 2);
        assertEquals("Yozai-Light", text.getArwenComponentExt().getFontName());
        assertEquals("\u60a0\u54c9\u5b57\u4f53", ((TextView) words.findViewById(R.id.current_font_tv)).getText().toString());
        tapItem(words.findViewById(R.id.preset_effect_rv), 4);
        assertEquals(4, text.getArwenComponentExt().getPreset());
        assertEquals("FF51CAFF", text.getArwenComponentExt().getShadowColor2());
        words.findViewById(R.id.txt_color_ll).performClick();
        idle(100);
        tapItem(popup().findViewById(R.id.rv), 0);
        assertEquals("B72424FF", text.getArwenComponentExt().getColor());

        words.findViewById(R.id.layout_ly).performClick();
        for (int id : new int[]{R.id.bold, R.id.italic, R.id.underline, R.id.align_right}) {
            words.findViewById(id).performClick();
        }
        ((SeekBar) words.findViewById(R.id.word_spacing_sb)).setProgress(50);
        ((SeekBar) words.findViewById(R.id.row_spacing_sb)).setProgress(20);
        ArwenComponentExt set = text.getArwenComponentExt();
        assertTrue(set.isBold() && set.isItalic() && set.isUnderline());
        assertEquals(2, set.getAlign());
        assertEquals(0.5f, set.getSpace(), 0.001);
        assertEquals(0.2f, set.getLineSpace(), 0.001);
        assertTrue(text.bitmap.getWidth() > text.bitmap.getHeight());
        // Switching to vertical turns underline off and redraws asynchronously into a bitmap
        // taller than wide.
        words.findViewById(R.id.vertical_row).performClick();
        assertTrue(set.isVertical());
        assertFalse("vertical text has no underline", set.isUnderline());
        waitUntil("the upright text", 30000, () -> text.bitmap.getHeight() > text.bitmap.getWidth());
    }

    @Test
    public void localPhotosAndVideosComeThroughThePickerAndTheCropAndTrimScreens() throws Exception {
        JGDrawingBoardActivity b = newBoard();
        closePopup();
        Context app = RuntimeEnvironment.getApplication();
        // Writes a 960 x 540 red PNG to the cache so the picker result points at a real image
        // file.
        File camera = new File(app.getCacheDir(), "camera.png");
        Bitmap shot = Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(camera)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        tap(b, R.id.ll_gallery);
        popup().findViewById(R.id.popu_gallery_video_layout).performClick();
        pause(1000);
        tapItem(popup().findViewById(R.id.video_rv), 0);
        // Item 0 of the photo tab opens MediaPickerActivity for a result; returning the PNG starts
        // the crop screen, which the test then runs.
        ShadowActivity.IntentForResult pick = shadowOf(b).getNextStartedActivityForResult();
        assertEquals(MediaPickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(b).receiveResult(pick.intent, Activity.RESULT_OK, picked(camera, false));
        ShadowActivity.IntentForResult crop = shadowOf(b).getNextStartedActivityForResult();
        assertEquals(AlbumClipImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        AlbumClipImageActivity clip = start(AlbumClipImageActivity.class, crop.intent);
        idle(100);
        clip.findViewById(R.id.clip_ok).performClick();
        waitUntil("the cropped photo's upload", 30000, clip::isFinishing);
        // The crop result is handed back to the board by hand; the photo comes back as type 3,
        // localPhoto, with an uploaded url.
        ImageGroup photo = added(b, () -> shadowOf(b).receiveResult(crop.intent, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent()));
        assertEquals(3, photo.getType());
        assertEquals("localPhoto", photo.getStyle());
        assertTrue(photo.getPicUrl().contains("/jmgoapp/wall/diy/picture/"));

        File film = new File(app.getCacheDir(), "film.mp4");
        try (FileOutputStream out = new FileOutputStream(film)) {
            out.write("a short film".getBytes());
        }
        // The film holds only text bytes, so a 640 x 360 video/avc track is registered for its
        // path for the trimmer to read.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(app, Uri.parse(film.getPath()), null),
                MediaFormat.createVideoFormat("video/avc", 640, 360), new byte[256]);
        pause(1000);
        tap(b, R.id.ll_gallery);
        tapItem(popup().findViewById(R.id.pic_rv), 0);
        pick = shadowOf(b).getNextStartedActivityForResult();
        // This picker is asked for videos, media_type 2.
        assertEquals(2, pick.intent.getIntExtra("media_type", 0));
        shadowOf(b).receiveResult(pick.intent, Activity.RESULT_OK, picked(film, true));
        ShadowActivity.IntentForResult trim = shadowOf(b).getNextStartedActivityForResult();
        assertEquals(VideoTrimmerActivity.class.getName(), trim.intent.getComponent().getClassName());
        VideoTrimmerActivity trimmer = start(VideoTrimmerActivity.class, trim.intent);
        trimmer.findViewById(R.id.tv_trim_finish).performClick();
        waitUntil("the trimmed film's upload", 30000, trimmer::isFinishing);
        Intent done = shadowOf(trimmer).getResultIntent();
        String url = done.getStringExtra("videoUrl");
        Bitmap frame = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        // A frame registered for the uploaded url lets the board take a thumbnail; the video is
        // type 4, keeps the trimmer's url and md5, and gets picUrl once the thumbnail is uploaded.
        ShadowMediaMetadataRetriever.addFrame(url, new HashMap<>(), 1, frame);
        ImageGroup video = added(b, () -> shadowOf(b).receiveResult(trim.intent, Activity.RESULT_OK, done));
        assertEquals(4, video.getType());
        assertEquals(url, video.getViodeUrl());
        assertEquals(done.getStringExtra("md5Pass"), video.getMd5Value());
        waitUntil("the film's uploaded thumbnail", 30000, () -> video.getPicUrl() != null);
    }

    /**
     * Builds the picker's result: a select_result list with one MediaEntity for the file, flagged
     * as video or not.
     */
    private static Intent picked(File file, boolean video) {
        ArrayList<MediaEntity> list = new ArrayList<>();
        list.add(new MediaEntity(file.getPath(), Uri.fromFile(file), video));
        return new Intent().putParcelableArrayListExtra("select_result", list);
    }
}
