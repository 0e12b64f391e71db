package com.torvotro.glodeveloper.transportincharge;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Test helper: lets the app's background tasks finish and runs what they post to the main thread. */
final class AppRun {
    private AppRun() {
    }

    /** The names of the next count screens the app asks Android to start, in order, waiting up to ten seconds. */
    static List<String> startedScreens(int count) throws InterruptedException {
        List<String> screens = new ArrayList<>();
        for (int i = 0; i < 200 && screens.size() < count; i++) {
            ShadowLooper.idleMainLooper();
            List<String> batch = new ArrayList<>();
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                batch.add(0, next.getComponent() == null ? next.getAction() : next.getComponent().getShortClassName());
            }
            screens.addAll(batch);
            if (screens.size() < count) Thread.sleep(50);
        }
        return screens;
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

    /** Runs what the app posts to the main thread until done holds, for up to ten seconds. */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** What a spinner offers, in order. */
    static List<Object> items(Spinner spinner) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) items.add(spinner.getAdapter().getItem(i));
        return items;
    }
}
