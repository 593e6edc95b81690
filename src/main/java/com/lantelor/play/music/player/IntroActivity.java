/*
 * Pages through four help screens with a ViewPager. Each page is a ScreenSlidePageFragment told
 * its position through a "page" argument.
 */
package com.lantelor.play.music.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.lantelor.play.music.player.fragment.ScreenSlidePageFragment;

/**
 * Help: the four ScreenSlidePageFragment pages.
 */
public class IntroActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        ((ViewPager) findViewById(R.id.intro_pager)).setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle args = new Bundle();
                // The position, 0 to 3, is the only thing that tells each page fragment which
                // screen it is.
                args.putInt("page", position);
                Fragment page = new ScreenSlidePageFragment();
                page.setArguments(args);
                return page;
            }

            @Override
            public int getCount() {
                // The pager builds pages only for positions below this count, so it is the number
                // of help screens shown.
                return 4;
            }
        });
    }
}
