/*
 * Single-method interface whose getTitle returns an int.
 */
package com.galtanor.android.skeleton.app;

public abstract interface TabPagerFragmentImple
{
  public abstract int getTitle();
}
