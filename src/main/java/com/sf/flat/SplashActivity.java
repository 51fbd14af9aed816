/*
 * Launch activity that shows a saved splash when one is stored, then starts MainActivity, or
 * TestActivity in debug builds. It only reads the splash key; MainActivity reads and removes it.
 */
package com.sf.flat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ga.flat.TestActivity;
import com.sf.flat.ad.DAManager;
import com.sf.flat.support.utils.ThreadUtils;
import com.sf.flat.support.utils.Utils;
import com.sf.flat.support.utils.XFramework;

import org.json.JSONArray;
import org.json.JSONException;

public class SplashActivity extends Activity
{

  private void startMainAndScheduleFinish()
  {
    startActivity(new Intent(this, Utils.isDebug() ? TestActivity.class : MainActivity.class));
    // Finishes three seconds after starting the next activity, unless it is already finishing.
    ThreadUtils.runDelayed(3000, () -> {
      finishIfAlive();
    });
  }

  private void finishIfAlive()
  {
    if (!this.isFinishing())
    {
      this.finish();
    }
  }

  private void startMain()
  {
    startMainAndScheduleFinish();
  }

  private void checkNextSplash()
  {
    String spStr = XFramework.getLocal("cmd.da.nextSplash2", null);
    if (spStr != null)
    {
      try
      {
        DAManager.getInstance().showSplashWithContext(this.getApplicationContext(), new JSONArray(spStr),
                () -> {
                  startMain();
                });
        // Skips the immediate start; invalid JSON falls through and starts at once.
        return;
      }
      catch (JSONException err)
      {
      }
    }
    startMainAndScheduleFinish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Launched into an existing task by a launcher or view intent, it finishes instead of starting
    // the game again.
    if (!isTaskRoot())
    { // 判断当前activity是不是所在任务栈的根
      Intent intent = getIntent();
      if (intent != null)
      {
        String action = intent.getAction();
        if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action))
        {
          finish();
          return;
        }
        if (Intent.ACTION_VIEW.equals(action))
        {
          finish();
          return;
        }
      }
    }
    checkNextSplash();
  }

}
