/*
 * Opens the projection help screen, checks its title and follows the link in its last paragraph to
 * the customer-service web page.
 */
package com.solreren.funcontrol.activity.ui;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.me.FruitCircleOtherH5Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.solreren.funcontrol.AppTestSupport.nextStarted;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ProjectionHelpActTest {

    @Test
    public void helpShowsItsStepsAndLinksToCustomerService() {
        ProjectionHelpAct help = Robolectric.buildActivity(ProjectionHelpAct.class).setup().get();
        assertEquals(help.getString(R.string.projection_help), ((TextView) help.findViewById(R.id.tv_Title)).getText().toString());
        TextView last = help.findViewById(R.id.last_txt);
        Spanned text = (Spanned) last.getText();
        // The first ClickableSpan in the last text is clicked directly, as a tap on it would do.
        // The text must hold at least one span.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(last);
        android.content.Intent h5 = nextStarted();
        assertEquals(FruitCircleOtherH5Activity.class.getName(), h5.getComponent().getClassName());
        // The web screen chooses its page from the "h5_type" extra.
        assertEquals("customerService", h5.getStringExtra("h5_type"));
    }
}
