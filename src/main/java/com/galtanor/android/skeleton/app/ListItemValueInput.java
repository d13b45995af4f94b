/*
 * Single-method interface that receives a string through setInputValue.
 */
package com.galtanor.android.skeleton.app;

public interface ListItemValueInput
{
  public abstract void setInputValue(String paramString);
}
