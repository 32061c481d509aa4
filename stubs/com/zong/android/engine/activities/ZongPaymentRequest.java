// Stand-in for the Zong carrier-billing SDK, which is gone and cannot be had. It holds the
// payment request that PaymentMethodsActivity hands to ZongPaymentActivity.
package com.zong.android.engine.activities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ZongPaymentRequest implements Serializable
{
  private static final long serialVersionUID = 1L;
  private boolean debugMode, simulationMode;
  private String appName, customerKey, url, userId, lang, currency, mno, country, phoneNumber, transactionRef;
  private final ArrayList<ZongPricePointsElement> pricePoints = new ArrayList<ZongPricePointsElement>();

  public void setDebugMode(boolean debugMode) { this.debugMode = debugMode; }
  public void setSimulationMode(boolean simulationMode) { this.simulationMode = simulationMode; }
  public boolean getSimulationMode() { return simulationMode; }
  public void setAppName(String appName) { this.appName = appName; }
  public void setCustomerKey(String customerKey) { this.customerKey = customerKey; }
  public void setUrl(String url) { this.url = url; }
  public void setUserId(String userId) { this.userId = userId; }
  public void setLang(String lang) { this.lang = lang; }
  public void setCurrency(String currency) { this.currency = currency; }
  public void setMno(String mno) { this.mno = mno; }
  public void setCountry(String country) { this.country = country; }
  public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
  public void setTransactionRef(String transactionRef) { this.transactionRef = transactionRef; }
  public String getTransactionRef() { return transactionRef; }

  public void addPricePoint(String itemRef, float amount, int quantity, String label, String text)
  {
    pricePoints.add(new ZongPricePointsElement(itemRef, amount, quantity, label, text));
  }

  public List<ZongPricePointsElement> getPricepointsList()
  {
    return pricePoints;
  }
}
