/*
 * Base AndroidX fragment that only gives subclasses a LogTag built with this class's name.
 */
package com.galtanor.android.skeleton.app;

import androidx.fragment.app.Fragment;

import com.galtanor.android.skeleton.util.LogTag;

public class GaltanorFragment extends Fragment
{
  protected LogTag TAG = new LogTag("com.galtanor.android.skeleton.app.GaltanorFragment", "GaltanorFragment", Thread.currentThread());
}
