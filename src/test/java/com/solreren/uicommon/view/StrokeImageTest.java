/*
 * Robolectric test with native graphics, so the pixels are really rendered. It builds a
 * StrokeImage from attributes (an opaque blue stroke colour, a 6px stroke size and a drawable as
 * the image), lays it out at 60x60, draws it into a bitmap and samples two pixels.
 */
package com.solreren.uicommon.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.solreren.uicommon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StrokeImageTest {

    @Test
    public void drawsTheImageInsideAStrokeOfItsColour() {
        StrokeImage image = new StrokeImage(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.strokeColour, "#FF0000FF")
                .addAttribute(R.attr.strokeSize, "6px")
                .addAttribute(R.attr.image, "@drawable/black_bg_r8")
                .build());
        image.measure(View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        image.layout(0, 0, 60, 60);
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(bitmap));
        // The centre pixel must come from the black drawable, while (2,30) lies inside the 6px
        // band at the left edge and must be the stroke blue.
        assertEquals(Color.BLACK, bitmap.getPixel(30, 30));
        assertEquals(Color.BLUE, bitmap.getPixel(2, 30));
    }
}
