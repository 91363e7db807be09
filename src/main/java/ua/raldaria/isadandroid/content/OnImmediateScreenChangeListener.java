/*
 * Declares a pair of argument-less callbacks, one for entering and one for leaving the immediate
 * screen.
 */
package ua.raldaria.isadandroid.content;

public interface OnImmediateScreenChangeListener
{
  void onImmediateScreenEnter();
  void onImmediateScreenExit();
}
