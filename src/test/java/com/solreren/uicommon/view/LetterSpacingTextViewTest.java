/*
 * Robolectric tests for LetterSpacingTextView that each build a fresh view on the application
 * context and check three things. Applying letter spacing again leaves getText holding the
 * caller's text, for an italic view and for a vertical one. The laid-out text puts a no-break
 * space, scaled by a ScaleXSpan, between the letters of a line but none around a blank line.
 * Drawing with a stroke leaves the paint and text colour as the fill pass needs them.
 */
package com.solreren.uicommon.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.ScaleXSpan;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.*;

// Native graphics, so an italic Typeface reports isItalic.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LetterSpacingTextViewTest {

    /**
     * Each test builds its own view, so settings from one case never carry into the next.
     */
    private static LetterSpacingTextView view() {
        return new LetterSpacingTextView(RuntimeEnvironment.getApplication());
    }

    // The displayed text, read from the layout, since getText returns the stored one.
    private static Spanned shown(LetterSpacingTextView v) {
        return (Spanned) v.getLayout().getText();
    }

    @Test
    public void reapplyingKeepsTheCallersText() {
        LetterSpacingTextView italic = view();
        // The typeface is set before the text and the spacing, so both spacing calls run on an
        // italic view.
        italic.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        italic.setText("ab");
        italic.setLetterSpacing(0.1f);
        // The second call replaces the first spacing; the assertion below proves the stored text
        // is not re-spaced a second time.
        italic.setLetterSpacing(0.2f);
        assertEquals("ab", italic.getText().toString());

        // Null text must read back as the empty string, even after spacing has been applied.
        italic.setText(null);
        assertEquals("", italic.getText().toString());

        LetterSpacingTextView vertical = view();
        vertical.setText("ab");
        // Same two spacing calls as above, but on a vertical view with the default typeface.
        vertical.setbVertical(true);
        vertical.setLetterSpacing(0.1f);
        vertical.setLetterSpacing(0.2f);
        assertEquals("ab", vertical.getText().toString());
    }

    @Test
    public void onlyTheInsertedSpacesAreScaledAroundABlankLine() {
        LetterSpacingTextView v = view();
        v.setText("ab\n\ncd");
        // Measuring and laying out at 400x400 creates the Layout that shown reads; before layout
        // getLayout returns null.
        v.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 400, 400);
        Spanned text = shown(v);
        // One no-break space between the two letters of each line and none around the newlines, so
        // the 6 characters of "ab\n\ncd" become 8.
        assertEquals("a\u00A0b\n\nc\u00A0d", text.toString());
        for (ScaleXSpan span : text.getSpans(0, text.length(), ScaleXSpan.class)) {
            assertEquals('\u00A0', text.charAt(text.getSpanStart(span)));
        }
        // The loop checks where each span starts; this count of two, one per inserted space, rules
        // out extra spans, for example on the blank line.
        assertEquals(2, text.getSpans(0, text.length(), ScaleXSpan.class).length);
    }

    @Test
    public void theFillPassKeepsItsStyleOnTheNextFrame() {
        LetterSpacingTextView v = view();
        v.setText("W");
        v.setTextColor(Color.BLACK);
        v.setStrokeWidth(3);
        v.setStrokeColor("#FF0000");
        v.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 100, 100);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        v.draw(canvas);
        // A second draw checks the state the first frame left behind, so style left over from one
        // stroke pass would show up here.
        v.draw(canvas);
        // After drawing, the paint must be back to fill with zero stroke width, and the text
        // colour must still be black, not the red stroke colour.
        assertEquals(Paint.Style.FILL, v.getPaint().getStyle());
        assertEquals(0f, v.getPaint().getStrokeWidth(), 0f);
        assertEquals(Color.BLACK, v.getCurrentTextColor());
    }
}
