/*
 * Typed reader over a b instance's success entries: when a key is absent, strings default to "",
 * booleans to false, the count to 0 and amounts to 0.0. Each call reads the bag afresh, so later
 * puts on b are seen. b.c() uses only a() and b(), for the order id and credits extras.
 */
package brilezo;

final class w
  implements i
{
  private b a;

  w(b result)
  {
    this.a = result;
  }

  public final String a()
  {
    return b.access$400(this.a, "com.zong.view.result.success.param.orderId");
  }

  public final String b()
  {
    return b.access$400(this.a, "com.zong.view.result.success.param.credits");
  }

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

  /**
   * Gives false both when the key is absent and when it holds false.
   */
  public final boolean h()
  {
    return b.access$600(this.a, "com.zong.view.result.success.param.isMMT").booleanValue();
  }

  public final boolean i()
  {
    return b.access$600(this.a, "com.zong.view.result.success.param.isPartial").booleanValue();
  }

  /**
   * Reads the nbMMT key, which b.c() reports through its other view under the extra name nbMT.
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
