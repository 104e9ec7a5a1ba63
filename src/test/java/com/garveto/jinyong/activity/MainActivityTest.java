package com.garveto.jinyong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.garveto.jinyong.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    @Test
    public void mainShowsItsFourTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String tag : new String[]{"DiscoveryFragment", "ListenLibraryFragment", "DownloadFragment", "MyselfFragment"}) {
            Fragment tab = main.getSupportFragmentManager().findFragmentByTag(tag);
            assertTrue(tag, tab != null && tab.getView() != null);
        }
    }
}
