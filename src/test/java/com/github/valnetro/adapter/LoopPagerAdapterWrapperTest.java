/*
 * Checks that LoopPagerAdapterWrapper, given a single banner, returns that banner's own view for
 * one page position and a different view for the neighbouring position. It also checks that
 * destroying the neighbour leaves the banner attached. It runs under Robolectric with a plain
 * FrameLayout as the pager container.
 */
package com.github.valnetro.adapter;

import android.view.View;
import android.widget.FrameLayout;

import com.github.valnetro.modle.BannerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LoopPagerAdapterWrapperTest {

    @Test
    public void oneBannerOnTwoLivePagesStaysOnTheFirst() {
        FrameLayout pager = new FrameLayout(RuntimeEnvironment.getApplication());
        View banner = new View(RuntimeEnvironment.getApplication());
        ArrayList<BannerInfo> infos = new ArrayList<>();
        infos.add(new BannerInfo(banner));
        LoopPagerAdapterWrapper adapter = new LoopPagerAdapterWrapper(RuntimeEnvironment.getApplication(), null, null);
        adapter.setBannerInfos(infos);
        assertSame(banner, adapter.instantiateItem(pager, 10));
        Object next = adapter.instantiateItem(pager, 11);
        assertNotSame(banner, next);
        // The second view is added to the pager itself, so both positions are live at once.
        assertSame(pager, ((View) next).getParent());
        adapter.destroyItem(pager, 11, next);
        // Position 10 still shows the banner, so removing position 11's view must leave the banner
        // in the pager.
        assertSame(pager, banner.getParent());
    }
}
