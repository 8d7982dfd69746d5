/*
 * FragmentPagerAdapter over a fixed-length list of fragments whose last slot can be swapped. Item
 * ids come from an identity map that gives each new fragment object the next number, so an id
 * follows the fragment, not its position. getItemPosition reports POSITION_NONE for a fragment no
 * longer in the list, so the pager drops it and asks for the new one.
 */
package com.cytatra.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Pager over a fixed list of fragments (the editor's three pages, the template screen's three
 * pages). The last page can be swapped with setCurrentFragment: the editor's attribute page shows
 * the selected element's fragment, or the label's when nothing is selected.
 * <p>
 * Every fragment gets its own item id, so a swapped-out fragment stays in the FragmentManager
 * (detached, with its view kept) under its own tag and comes back when it is shown again.
 */
public class ViewPagerEditAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;
    /**
     * Identity keys, not equals, so two fragment objects never share an id; entries are never
     * removed, so the map grows with every new fragment shown.
     */
    private final Map<Fragment, Long> itemIds = new IdentityHashMap<>();
    private long nextItemId = 0;

    public ViewPagerEditAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
        for (Fragment fragment : fragments) {
            // Gives ids 0, 1 and 2 to a three-page list, in list order.
            idOf(fragment);
        }
    }

    private long idOf(Fragment fragment) {
        Long id = itemIds.get(fragment);
        if (id == null) {
            id = nextItemId++;
            itemIds.put(fragment, id);
        }
        return id;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // After a new fragment is swapped into position 2 of that list, this returns 3, not 2, so
        // the pager treats it as a new item.
        return idOf(fragments.get(position));
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        int position = fragments.indexOf(object);
        // A fragment still in the list keeps its place; one that was swapped out gives
        // POSITION_NONE, which makes the pager remove it.
        return position >= 0 ? position : POSITION_NONE;
    }

    /**
     * Shows fragment on the attribute page (the last page). The same fragment again changes
     * nothing.
     */
    public void setCurrentFragment(Fragment fragment) {
        int last = fragments.size() - 1;
        // Compares by reference; the early return spares a full rebuild when the page is already
        // shown. The list must not be empty, since last would be -1.
        if (fragments.get(last) == fragment) {
            return;
        }
        fragments.set(last, fragment);
        notifyDataSetChanged();
    }
}
