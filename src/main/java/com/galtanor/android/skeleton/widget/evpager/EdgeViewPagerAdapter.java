/*
 * A FragmentPagerAdapter over a caller-supplied list of fragments that it holds by reference. Page
 * titles come from string resources of items that implement TabPagerFragmentImple. The count is 0
 * for a null list, and getItem returns null for an empty list.
 */
package com.galtanor.android.skeleton.widget.evpager;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.galtanor.android.skeleton.app.TabPagerFragmentImple;

import java.util.List;

public class EdgeViewPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> items;
    private Context context;

    public EdgeViewPagerAdapter(Context context, FragmentManager fm, List<Fragment> items) {
        super(fm);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Only the empty case maps to null; other positions go straight to List.get.
        if (0 == items.size()) {
            return null;
        }
        Fragment item = items.get(position);

        if (null == item) {
            new StringBuilder().append("EdgeViewPagerAdapter items.get(").append(position).append(") is null.");
        }
        return item;
    }

    public List<Fragment> getItems() {
        return items;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        try {
            Fragment fragment = items.get(position);
            if(fragment instanceof TabPagerFragmentImple) {
                TabPagerFragmentImple myFragment = (TabPagerFragmentImple)fragment;
                int title = myFragment.getTitle();
                // A title of 0 or less means no resource, so null is returned. Any exception, such
                // as an out-of-range position, also yields null.
                if (title > 0) {
                    return context.getText(title);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
}
