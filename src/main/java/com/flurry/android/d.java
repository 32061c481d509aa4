/*
 * Runs the agent's access$400 with the context only while its u_2 field is false, then always runs
 * access$600 with the context and flag.
 */
package com.flurry.android;

import android.content.Context;

final class d
  implements Runnable
{
  private FlurryAgent c;
  private Context a;
  private boolean b;

  d(FlurryAgent agent, Context context, boolean flag)
  {
    this.c = agent;
    this.a = context;
    this.b = flag;
  }

  public final void run()
  {
    if (!this.c.u_2)
    {
      FlurryAgent.access$400(this.c, this.a);
      FlurryAgent.access$600(this.c, this.a, this.b);
      return;
    }
    FlurryAgent.access$600(this.c, this.a, this.b);
  }
}
