/*
 * Feeds the theme pager exactly two fragments, one each from ThemesFragment.newInstance for
 * positions 0 and 1, and gives position 0 the installed-themes title and every other position the
 * store title.
 */
package com.raltetra.fyngeez;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class ThemePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    public ThemePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return ThemesFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? "\uD83D\uDCE5INSTALLED" : "\uFE0F\u2764\uFE0FONLINE STORE";
    }
}
