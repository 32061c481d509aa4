/*
 * Public interface declaring two boolean, one int and four float methods, all without arguments.
 */
package brilezo;

public interface y
{
  boolean h();

  boolean i();

  int j();

  float k();

  float l();

  float m();

  float n();
}
