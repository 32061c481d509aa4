// Stand-in for the Zong carrier-billing SDK (gone): the SIM country, operator and number.
package com.zong.android.engine.provider;

import android.telephony.TelephonyManager;

public class PhoneState
{
  private final TelephonyManager telephony;

  PhoneState(TelephonyManager telephony)
  {
    this.telephony = telephony;
  }

  public String getSimIsoCountry()
  {
    return telephony == null ? null : telephony.getSimCountryIso();
  }

  public String getSimOp()
  {
    return telephony == null ? null : telephony.getSimOperator();
  }

  public String getMsisdn(String isoCountry)
  {
    return telephony.getLine1Number();
  }
}
