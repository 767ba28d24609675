package com.talrorel.mobilepos.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setup: Robolectric's own TabHost shadow only records tabs, so a screen with tabs shows no
 * tab bar and every panel at once. This shadow has no methods, so TabHost runs its own code.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Likewise for TabHost.TabSpec: its own indicator and content code runs. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
