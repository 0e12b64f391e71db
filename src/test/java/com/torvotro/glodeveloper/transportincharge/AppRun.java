package com.torvotro.glodeveloper.transportincharge;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Test helper: lets the app's background tasks finish and runs what they post to the main thread. */
final class AppRun {
    private AppRun() {
    }

    /** The next activity the app asks Android to start, waiting up to ten seconds for it. */
    static Intent nextStartedActivity() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(50);
        }
        return null;
    }
}
