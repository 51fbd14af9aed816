package demo;

import android.content.Context;

import h.a.a.b;

/**
 * The runtime proxy handed to the game engine plug-in.
 */
public class RuntimeProxy implements b
{
  private Context mContext;

  public RuntimeProxy(Context context)
  {
    // The context is only stored here.
    mContext = context;
  }
}
