/*
 * Hosts a two-page ViewPager. Page 0 is a HomeFragment and page 1 a OneFragment, and each receives
 * the same category id through its arguments bundle. The pager adapter creates a fragment only
 * when the pager asks for that position, and the tab titles come from string resources.
 */
package com.zalsavel.bosstv;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.zalsavel.bosstv.fragments.HomeFragment;
import com.zalsavel.bosstv.fragments.OneFragment;

/**
 * The launcher: two pages, the home screen and the latest news, both for the default category.
 */
public class MainActivity extends FragmentActivity {
    private static final String CATEGORY_ID = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 gives a OneFragment; getCount limits positions to 0
                // and 1.
                Fragment fragment = position == 0 ? new HomeFragment() : new OneFragment();
                Bundle bundle = new Bundle();
                // The tests expect this value to reach the server as category=1 in the request
                // query.
                bundle.putString("categoryid", CATEGORY_ID);
                fragment.setArguments(bundle);
                return fragment;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Uses the same 0-or-other split as getItem, so each title matches its page.
                return getString(position == 0 ? R.string.home : R.string.latest_news);
            }
        });
    }
}
