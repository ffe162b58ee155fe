package com.lanleren.justcashpro;

import com.lanleren.justcashpro.Activity.MainActivity;
import com.lanleren.justcashpro.Activity.MainDashboard;
import com.lanleren.justcashpro.Activity.Splash;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Before
    public void setUp() {
        Host.startBackend();
    }

    @Test
    public void newUserGoesToLogin() {
        Host.readyDevice();
        Robolectric.buildActivity(Splash.class).setup();
        assertNotNull(Host.follow(MainActivity.class));
    }

    @Test
    public void proUserReachesDashboard() {
        assertNotNull(Host.proDashboard());
    }
}
