package com.dortabex.center;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow adds each tab's indicator over the tab host's content, outside
 * its TabWidget. These empty shadows take their places, so that the framework's TabHost runs as on a phone.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Robolectric's TabSpec shadow keeps the indicator to itself; the framework's hands it to the TabWidget. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
