// Stand-in for the Tapjoy offer-wall SDK, which cannot be had here (an ad service is not
// rebuilt). It keeps the connection settings and shows that no offers are available.
package com.tapjoy;

import android.content.Context;
import android.widget.Toast;

public class TapjoyConnect
{
  private static TapjoyConnect instance;
  private final Context context;
  private String userId;

  private TapjoyConnect(Context context)
  {
    this.context = context;
  }

  public static void requestTapjoyConnect(Context context, String appId, String secretKey)
  {
    instance = new TapjoyConnect(context.getApplicationContext() != null ? context.getApplicationContext() : context);
  }

  public static TapjoyConnect getTapjoyConnectInstance()
  {
    return instance;
  }

  public void setUserID(String id)
  {
    userId = id;
  }

  public void showOffers()
  {
    Toast.makeText(context, "No offers available", Toast.LENGTH_LONG).show();
  }
}
