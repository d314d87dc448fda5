/*
 * Tests that the privacy screen loads the policy page matching the locale and closes from its back
 * view or through the page's JavaScript bridge.
 */
package com.solnefen.xinglian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;

public class PrivacyActivityTest extends AppTest {

    @Test
    public void loadsThePolicyAndClosesFromBackOrBridge() throws Exception {
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.privacy_web);
        assertEquals("https://www.vendor.example/privacy/v2/privacy-en.html", shadowOf(web).getLastLoadedUrl());

        // The bridge registered as personInfoAndroid is called by reflection, the way the page
        // would call it. Code 1 leaves the screen open even after 3 seconds. Code 0 closes it
        // after more than one second and within two.
        Object bridge = shadowOf(web).getJavascriptInterface("personInfoAndroid");
        Method submit = bridge.getClass().getMethod("submitMessage", int.class, String.class);
        submit.setAccessible(true);
        submit.invoke(bridge, 1, "no");
        idleFor(3000);
        assertFalse(activity.isFinishing());
        submit.invoke(bridge, 0, "ok");
        idleFor(1000);
        assertFalse(activity.isFinishing());
        idleFor(1000);
        assertTrue(activity.isFinishing());

        PrivacyActivity second = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        second.findViewById(R.id.iv_info_back).performClick();
        assertTrue(second.isFinishing());
    }

    @Test
    @Config(qualifiers = "zh")
    public void chineseLocaleLoadsTheChinesePolicy() {
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        assertEquals("https://www.vendor.example/privacy/v2/privacy.html",
                shadowOf((WebView) activity.findViewById(R.id.privacy_web)).getLastLoadedUrl());
    }
}
