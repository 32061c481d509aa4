// Stand-in for the Flurry analytics SDK, which cannot be had here. It keeps the session
// bookkeeping that the checked-in com.flurry.android.d runs, and sends nothing anywhere.
package com.flurry.android;

import java.util.Map;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent
{
  private static final FlurryAgent agent = new FlurryAgent();
  boolean u_2;
  private String apiKey;
  private String userId;
  int sessions;

  public static void onStartSession(Context context, String apiKey)
  {
    agent.apiKey = apiKey;
    new d(agent, context, true).run();
  }

  public static void onEndSession(Context context)
  {
    new d(agent, context, false).run();
  }

  public static void setUserId(String id)
  {
    agent.userId = id;
  }

  public static void onEvent(String event, Map<String, String> params)
  {
    Log.d("FlurryAgent", event + " " + params + " user=" + agent.userId);
  }

  // First use of the agent: marks it initialised.
  static void access$400(FlurryAgent flurryAgent, Context context)
  {
    flurryAgent.u_2 = true;
  }

  // Opens (flag true) or closes (flag false) a session.
  static void access$600(FlurryAgent flurryAgent, Context context, boolean start)
  {
    flurryAgent.sessions += start ? 1 : -1;
    Log.d("FlurryAgent", (start ? "session start " : "session end ") + flurryAgent.apiKey + " open=" + flurryAgent.sessions);
  }
}
