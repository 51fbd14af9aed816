package com.ga.flat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Loading screen: a progress bar with its percent and a short label for what is loading.
 */
public class LoadingView extends View
{
  /**
   * Indexed by type; setProgress maps any type outside 0..3 to 0, so onDraw never reads past the
   * end.
   */
  private static final String[] LABELS = { "加载中", "页面加载中", "页面加载中", "资源下载中" };

  public int progress = 0;
  private int type = 0;
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  /**
   * Redraws every 100 ms by re-posting itself after each invalidate, until stopTimer removes it.
   */
  private final Runnable redraw = new Runnable()
  {
    @Override
    public void run()
    {
      invalidate();
      postDelayed(this, 100);
    }
  };

  public LoadingView(Context context)
  {
    super(context);
    setBackgroundColor(0xff1e2a38);
    post(redraw);
  }

  /**
   * type 0 is a fake tick, 1 and 2 page load, 3 the home-package download.
   */
  public void setProgress(int p, int type)
  {
    // Clamped to 0..100 so the green bar never runs past the track.
    this.progress = Math.min(100, Math.max(0, p));
    this.type = (type >= 0 && type < LABELS.length) ? type : 0;
    invalidate();
  }

  public void stopTimer()
  {
    removeCallbacks(redraw);
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    float w = getWidth();
    float h = getHeight();
    float left = w * 0.1f;
    float right = w * 0.9f;
    float top = h * 0.75f;
    float bottom = top + Math.max(8f, h * 0.02f);
    paint.setColor(0xff4a5a6a);
    canvas.drawRect(left, top, right, bottom, paint);
    paint.setColor(0xff3fbf6f);
    // Example: width 1000 gives a track from 100 to 900; progress 40 fills 100 to 420.
    canvas.drawRect(left, top, left + (right - left) * progress / 100f, bottom, paint);
    paint.setColor(Color.WHITE);
    paint.setTextSize(Math.max(24f, h * 0.025f));
    paint.setTextAlign(Paint.Align.CENTER);
    canvas.drawText(LABELS[type] + " " + progress + "%", w / 2, top - paint.getTextSize(), paint);
  }
}
