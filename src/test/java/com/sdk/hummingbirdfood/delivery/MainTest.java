package com.sdk.hummingbirdfood.delivery;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainTest extends AppTest {

    @Test
    public void launcherStartsOnHome() {
        ActivityMain activity = start(ActivityMain.class, null);
        waitFor(() -> texts(activity.getWindow().getDecorView()).contains("Red Velvet Cake"));
        assertEquals("Home", activity.getSupportActionBar().getTitle());
    }
}
