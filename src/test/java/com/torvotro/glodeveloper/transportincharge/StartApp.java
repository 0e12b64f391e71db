package com.torvotro.glodeveloper.transportincharge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import fleetserver.FleetServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command: launches the launcher activity (Splash) as Android would, starts each
 * activity of the app that the app asks for, and prints each screen it reaches with its visible texts.
 * It starts the fleet server stand-in on its shipped data. First it plays the push service's part and delivers a token to the app's messaging service.
 * Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static final String PACKAGE = "com.torvotro.glodeveloper.transportincharge";

    @Test
    public void start() throws Exception {
        FleetServer server = FleetServer.start(FleetServer.SHIPPED_DATA);
        // The push service's part: on a phone it hands the app's messaging service a token at first start.
        String token = "token-" + java.util.UUID.randomUUID();
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken(token);
        System.out.println("== Push service delivers token " + token);
        Intent next = new Intent(Intent.ACTION_MAIN).setClassName(PACKAGE, Splash.class.getName());
        Dialog shown = null;
        for (int screens = 0; next != null && screens < 10; screens++) {
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(PACKAGE)) {
                System.out.println("== Android is asked for " + next);
            } else {
                Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(screen, next).setup().get();
                ShadowLooper.idleMainLooper();
                System.out.println("== Screen " + screen.getSimpleName() + ": " + texts(activity.getWindow().getDecorView()));
            }
            next = AppRun.nextStartedActivity();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                System.out.println("== Dialog: " + texts(dialog.getWindow().getDecorView()));
            }
        }
        server.stop();
    }

    private static String texts(View view) {
        if (!view.isShown()) return "";
        if (view instanceof ViewGroup) {
            StringBuilder all = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = texts(((ViewGroup) view).getChildAt(i));
                if (!child.isEmpty()) all.append(all.length() > 0 ? " | " : "").append(child);
            }
            return all.toString();
        }
        if (view instanceof EditText && ((EditText) view).getText().length() == 0) {
            return "[" + ((EditText) view).getHint() + "]";
        }
        return view instanceof TextView ? ((TextView) view).getText().toString().trim() : "";
    }
}
