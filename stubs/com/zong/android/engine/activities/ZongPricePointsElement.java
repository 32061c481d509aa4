// Stand-in for the Zong carrier-billing SDK (gone): one price point of a payment request.
package com.zong.android.engine.activities;

import java.io.Serializable;

public class ZongPricePointsElement implements Serializable
{
  private static final long serialVersionUID = 1L;
  private final String itemRef, label, text;
  private final float amount;
  private final int quantity;

  ZongPricePointsElement(String itemRef, float amount, int quantity, String label, String text)
  {
    this.itemRef = itemRef;
    this.amount = amount;
    this.quantity = quantity;
    this.label = label;
    this.text = text;
  }

  public float getAmount()
  {
    return amount;
  }
}
