// Stand-in for the Zong carrier-billing SDK (gone): reads the phone's SIM state.
package com.zong.android.engine.provider;

import android.content.Context;
import android.telephony.TelephonyManager;

public class ZongPhoneManager
{
  private static final ZongPhoneManager instance = new ZongPhoneManager();

  public static ZongPhoneManager getInstance()
  {
    return instance;
  }

  public PhoneState getPhoneState(Context context)
  {
    return new PhoneState((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
  }
}
