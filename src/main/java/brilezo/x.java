/*
 * Typed reader over the same success entries as w, minus the order id and credits, with the same
 * defaults of "", false, 0 and 0.0 for absent keys. b.c() reads i() through n() from it to fill
 * isPartial, isMMT, nbMT, billedAmount, priceAmount, outPayPref and outPayUSD on every successful
 * result.
 */
package brilezo;

final class x
  implements y
{
  private b a;

  x(b result)
  {
    this.a = result;
  }

  /**
   * c() to g() are reachable only through this view; b.c() does not use them.
   */
  public final String c()
  {
    return b.access$400(this.a, "com.zong.view.result.success.param.title");
  }

  public final String d()
  {
    return b.access$400(this.a, "com.zong.view.result.success.param.sms");
  }

  public final String e()
  {
    return b.access$400(this.a, "com.zong.view.result.success.param.help");
  }

  public final String f()
  {
    return b.access$400(this.a, "com.zong.view.result.success.param.description");
  }

  public final String g()
  {
    return b.access$400(this.a, "com.zong.view.result.success.param.charge");
  }

  public final boolean h()
  {
    return b.access$600(this.a, "com.zong.view.result.success.param.isMMT").booleanValue();
  }

  public final boolean i()
  {
    return b.access$600(this.a, "com.zong.view.result.success.param.isPartial").booleanValue();
  }

  /**
   * The count comes from the nbMMT key and is 0 when absent, so the nbMT extra is 0 then.
   */
  public final int j()
  {
    return b.access$700(this.a, "com.zong.view.result.success.param.nbMMT").intValue();
  }

  public final float k()
  {
    return b.access$800(this.a, "com.zong.view.result.success.param.billedAmount").floatValue();
  }

  public final float l()
  {
    return b.access$800(this.a, "com.zong.view.result.success.param.priceAmount").floatValue();
  }

  public final float m()
  {
    return b.access$800(this.a, "com.zong.view.result.success.param.outPayPref").floatValue();
  }

  public final float n()
  {
    return b.access$800(this.a, "com.zong.view.result.success.param.outPayUSD").floatValue();
  }
}
