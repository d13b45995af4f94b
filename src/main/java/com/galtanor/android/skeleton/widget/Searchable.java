/*
 * Single callback that hands the current search query text to an implementer.
 */
package com.galtanor.android.skeleton.widget;

public interface Searchable {
	public void onSearchChanged(String query);
}
