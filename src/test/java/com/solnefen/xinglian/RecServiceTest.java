/*
 * Tests the service that keeps the main screen running. On create it posts a foreground
 * notification and starts MainActivity in a new task. It starts MainActivity again on each
 * destroyed broadcast while the restart flag is true. When it is destroyed with the flag set, it
 * leads to a new start of itself.
 */
package com.solnefen.xinglian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.bracelet.AppPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class RecServiceTest extends AppTest {

    @Test
    public void keepsTheMainScreenAliveAndAsksToBeRestarted() {
        loggedIn("ann");
        ServiceController<RecService> controller = Robolectric.buildService(RecService.class).create();
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        // The first broadcast, with the flag not yet saved, restarts MainActivity.
        app.sendBroadcast(new Intent("com.sensomics.link.MainActivityDestroyed"));
        idleFor(0);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // With the flag false, the same broadcast starts nothing.
        AppPrefs.saveRestartMain(app, false);
        app.sendBroadcast(new Intent("com.sensomics.link.MainActivityDestroyed"));
        idleFor(0);
        assertNull(shadowOf(app).getNextStartedActivity());

        AppPrefs.saveRestartMain(app, true);
        // Destroying the service with the flag true must end in a new start of RecService.
        controller.destroy();
        idleFor(0);
        // ReceiverCall takes the restart broadcast and starts the service again
        assertEquals(RecService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
