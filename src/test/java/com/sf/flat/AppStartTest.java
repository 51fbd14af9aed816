package com.sf.flat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
  @Test
  public void launcherStartsMainActivityWhoseHomeScriptIsServed() throws Exception
  {
    assertTrue(RuntimeEnvironment.getApplication() instanceof XApp);
    Activity activity = StartApp.launch();
    assertTrue(activity instanceof MainActivity);
    // A null action bar means no title bar covers the game.
    assertNull("the game has the whole screen", activity.getActionBar());

    String url = StartApp.gameUrl((MainActivity) activity);
    assertTrue(url, url.startsWith("http://localhost:") && url.endsWith("/file:/android_asset/app/index.js"));
    int[] got = StartApp.fetch(url);
    assertEquals(200, got[0]);
    // got[1] is the body length, which must be above zero.
    assertTrue(got[1] > 0);
  }
}
