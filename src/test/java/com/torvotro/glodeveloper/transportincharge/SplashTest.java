package com.torvotro.glodeveloper.transportincharge;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Test
    public void freshInstallShowsVersionAndOpensLogin() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals("1.0", ((TextView) splash.findViewById(R.id.splashversion)).getText().toString());

        Intent next = AppRun.nextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
    }
}
