/*
 * Hosts four main sections in a pager with scrolling turned off, driven by a TabLayout of custom
 * tab views. Selecting a tab resets every tab's look, highlights the chosen one, redraws the
 * toolbar and moves the pager. A page change selects the matching tab back, and selecting the tab
 * that is already selected only reaches the empty reselect callback, which stops the loop.
 * currentPage is the shared state: it takes the start page from the intent, sets the toolbar look
 * and decides whether the menu shows. The adapter keeps references to the fragments it creates, so
 * the toolbar's type action can reach the list fragment.
 */
package com.soldato.util.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldato.R;
import com.soldato.center.SoldatoCenterFragment;
import com.soldato.list.view.SoldatoActListFragment;
import com.soldato.message.AllMessageFragment;
import com.soldato.others.OthersIndexFragment;
import com.soldato.search.SoldatoSearchActivity;
import com.soldato.util.photoview.NoScrollViewPager;

public class SoldatoHomeActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ImageView imageViewCenter, imageViewMessage, imageViewMore,imageViewList;
    private TextView textViewList, textViewCenter, textViewMessage, textViewMore;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private NoScrollViewPager mViewPager;
    /**
     * Kept so onOptionsItemSelected can fetch the list fragment through getFragment.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Index 0 to 3 of the shown section; updateToolbar, onCreateOptionsMenu and
     * onOptionsItemSelected all read it, so it must be updated before they run.
     */
    private int currentPage = 0;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soldato_home);

        // The int extra current_tab chooses the starting section; without it, page 0 is shown.
        currentPage = getIntent().getIntExtra("current_tab", 0);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(" ");
        setSupportActionBar(toolbar);
        // currentPage is already set at this point, so the menu rebuilt inside updateToolbar
        // matches the starting page.
        updateToolbar(currentPage);

        // Create the adapter that will return a fragment for each of the four
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (NoScrollViewPager) findViewById(R.id.container);
        // Scrolling is disabled here, and tab selection switches pages by calling setCurrentItem.
        mViewPager.setCanScroll(false);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.setCurrentItem(currentPage);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        initTabs();
    }
    /**
     * Clears logo and title first so the previous page's look does not linger, then rebuilds the
     * menu by calling onCreateOptionsMenu on the toolbar's menu directly. Example: moving from 0
     * to 2 drops the logo and the home menu and sets the message title; an index outside 0 to 3
     * leaves the bar empty.
     */
    private void updateToolbar(int position) {
        // clear all
        toolbar.setLogo(null);
        toolbar.setTitle(null);
        onCreateOptionsMenu(toolbar.getMenu());

        switch (position) {
            case 0:
                toolbar.setLogo(R.drawable.soldato);
                break;
            case 1:
                toolbar.setTitle(R.string.tab_center);
                break;
            case 2:
                toolbar.setTitle(R.string.tab_message);
                break;
            case 3:
                toolbar.setTitle(R.string.tab_more);
                break;
        }
    }


    /**
     * Builds four tabs from one layout and keeps each icon and title view in a field for later
     * highlighting. The tabs are added before the listener is attached, so the automatic selection
     * of the first added tab never reaches onTabSelected.
     */
    private void initTabs() {
        // init tab layout
        View tabView1 = getLayoutInflater().inflate(R.layout.tab_host_index, null);
        View tabView2 = getLayoutInflater().inflate(R.layout.tab_host_index, null);
        View tabView3 = getLayoutInflater().inflate(R.layout.tab_host_index, null);
        View tabView4 = getLayoutInflater().inflate(R.layout.tab_host_index, null);

        // find imageView(icon) and textView(title) in xml
        imageViewList = (ImageView) tabView1.findViewById(R.id.iv_tab_icon);
        imageViewCenter = (ImageView) tabView2.findViewById(R.id.iv_tab_icon);
        imageViewMessage = (ImageView) tabView3.findViewById(R.id.iv_tab_icon);
        imageViewMore = (ImageView) tabView4.findViewById(R.id.iv_tab_icon);

        textViewList = (TextView)tabView1.findViewById(R.id.tv_tab_title);
        textViewCenter = (TextView) tabView2.findViewById(R.id.tv_tab_title);
        textViewMessage = (TextView) tabView3.findViewById(R.id.tv_tab_title);
        textViewMore = (TextView) tabView4.findViewById(R.id.tv_tab_title);

        // new a tab and add the tab-view to the tabLayout
        tabLayout.addTab(tabLayout.newTab().setCustomView(tabView1));
        tabLayout.addTab(tabLayout.newTab().setCustomView(tabView2));
        tabLayout.addTab(tabLayout.newTab().setCustomView(tabView3));
        tabLayout.addTab(tabLayout.newTab().setCustomView(tabView4));

        // Order matters here: all tabs are reset, then currentPage is set, and only after that is
        // updateToolbar called, because it reads currentPage to decide the menu.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                initUnselected();
                currentPage = tab.getPosition();
                updateToolbar(currentPage);
                switch (currentPage){
                    case 0://index
                        imageViewList.setImageResource(R.drawable.bottom_home_focused);
                        textViewList.setTextColor(getResources().getColor(R.color.tab_main_selected));
                        break;
                    case 1://center
                        imageViewCenter.setImageResource(R.drawable.bottom_user_focused);
                        textViewCenter.setTextColor(getResources().getColor(R.color.tab_main_selected));
                        break;
                    case 2://msg
                        imageViewMessage.setImageResource(R.drawable.bottom_msg_focused);
                        textViewMessage.setTextColor(getResources().getColor(R.color.tab_main_selected));
                        break;
                    case 3://more
                        imageViewMore.setImageResource(R.drawable.bottom_flickr_focused);
                        textViewMore.setTextColor(getResources().getColor(R.color.tab_main_selected));
                        break;
                }
                // Passing false switches pages without the slide animation.
                mViewPager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab in step with the page. After a tab selection moves the pager, this
                // call targets the tab that is already selected, which only reaches the empty
                // onTabReselected, so the two listeners don't call each other forever.
                tabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        textViewList.setText(R.string.tab_home);
        textViewCenter.setText(R.string.tab_center);
        textViewMessage.setText(R.string.tab_message);
        textViewMore.setText(R.string.tab_more);

        // The initial highlight is tab 0, which TabLayout selects first. Selecting the starting
        // page's tab then moves the selection and highlight there.
        initUnselected();
        // Needed because for a start page of 0 the select below targets the already selected tab.
        // That only fires onTabReselected, so onTabSelected never runs and nothing else would
        // highlight it.
        imageViewList.setImageResource(R.drawable.bottom_home_focused);
        textViewList.setTextColor(getResources().getColor(R.color.tab_main_selected));
        tabLayout.getTabAt(currentPage).select();
    }

    /**
     * Returns all four tabs to plain icons and the unselected color; it is called before every
     * highlight so exactly one tab ends up marked.
     */
    private void initUnselected() {
        imageViewList.setImageResource(R.drawable.bottom_home);
        imageViewCenter.setImageResource(R.drawable.bottom_user);
        imageViewMessage.setImageResource(R.drawable.bottom_msg);
        imageViewMore.setImageResource(R.drawable.bottom_flickr);
        textViewList.setTextColor(getResources().getColor(R.color.tab_main_unselected));
        textViewCenter.setTextColor(getResources().getColor(R.color.tab_main_unselected));
        textViewMessage.setTextColor(getResources().getColor(R.color.tab_main_unselected));
        textViewMore.setTextColor(getResources().getColor(R.color.tab_main_unselected));
    }


    /**
     * Cleared first because updateToolbar calls this directly on every tab change, and without the
     * clear, items would pile up. Only page 0 inflates the home menu; other pages get an empty
     * menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        menu.clear();
        if (currentPage == 0)
            getMenuInflater().inflate(R.menu.menu_soldato_home, menu);

        return true;
    }

    @Override
    @SuppressWarnings("all")
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean result;

        int id = item.getItemId();

        // The type action toggles the list fragment's selector only on page 0, using the adapter's
        // stored reference, and counts as handled on every page.
        if (id == R.id.action_type) {
            if (currentPage == 0) {
                SoldatoActListFragment soldatoActListFragment = (SoldatoActListFragment)mSectionsPagerAdapter.getFragment(0);
                soldatoActListFragment.toggleTypeSelector();
            }
            result = true;
        } else if (id == R.id.action_search) {
            // Search opens SoldatoSearchActivity, then still lets super decide the return value.
            Intent intent = new Intent(this, SoldatoSearchActivity.class);
            startActivity(intent);
            result = super.onOptionsItemSelected(item);
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // The section number is stored in the arguments, which the fragment framework keeps
            // across recreation, and onCreateView reads it back for the label.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * The fragment framework needs this public no-argument constructor to re-create the
         * fragment from saved state.
         */
        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_soldato_home, container, false);
            TextView textView = (TextView) rootView.findViewById(R.id.section_label);
            // The label is section_format filled with the stored number, so it depends on the
            // arguments that newInstance sets.
            textView.setText(getString(R.string.section_format, getArguments().getInt(ARG_SECTION_NUMBER)));
            return rootView;
        }
    }

    /**
     * A {@link FragmentStatePagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */

    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Page count and size of the reference array; getCount and getFragment both depend on it.
         */
        final int COUNT = 4;
        /**
         * Latest fragment for each position, filled by getItem and instantiateItem; an entry stays
         * null until its page is created.
         */
        Fragment [] fragments = new Fragment[COUNT];

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page;
            // positions beyond the known tabs get a PlaceholderFragment.
            switch (position) {
                case 0:
                    fragments[0] = SoldatoActListFragment.newInstance();
                    return fragments[0];
                case 1:
                    fragments[1] = SoldatoCenterFragment.newInstance();
                    return fragments[1];
                case 2:
                    fragments[2] = AllMessageFragment.newInstance();
                    return fragments[2];
                case 3:
                    fragments[3] = OthersIndexFragment.newInstance();
                    return fragments[3];
                default:
                    fragments[position] = PlaceholderFragment.newInstance(position + 1);
                    return fragments[position];
            }
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A page restored after recreation comes back without getItem, so it is kept here.
            fragments[position] = (Fragment) super.instantiateItem(container, position);
            return fragments[position];
        }
        /**
         * Returns null for positions outside 0 to COUNT-1 and for pages not yet instantiated.
         */
        public Fragment getFragment(int position){
            return position>=0&&position<COUNT?fragments[position]:null;
        }
        @Override
        public int getCount() {
            // Show 4 total pages.
            return COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Fixed labels; the TabLayout here is filled with custom views in initTabs and is not
            // linked to these titles.
            switch (position) {
                case 0:
                    return "SECTION 1";
                case 1:
                    return "SECTION 2";
                case 2:
                    return "SECTION 3";
                case 3:
                    return "SECTION 4";
            }
            return null;
        }
    }
}
