/*
 * Package-private interface declaring two methods that take no arguments and return a String.
 */
package brilezo;

interface j
{
  String a();

  String b();
}
