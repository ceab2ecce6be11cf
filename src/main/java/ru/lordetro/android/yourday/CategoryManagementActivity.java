/*
 * Hosts the fragment that reorders, hides and shows categories, and links it to the navigation
 * drawer. onCreate reuses the list fragment found by tag, or adds a new one, and stores it through
 * setFragment. It then finds the drawer fragment, sets it up in portrait, and hands it to the list
 * fragment so changes there refill the drawer menu. Navigation requests go to the drawer; back
 * goes up to the parent activity.
 */
package ru.lordetro.android.yourday;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.core.app.NavUtils;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Activity for category management.
 *
 * Each category is shown with its name and a button that hides a visible category or shows a hidden one.
 * Categories can be reordered by dragging them up or down.
 */

public class CategoryManagementActivity extends SingleFragmentActivity implements NavigationInterface
{
    private static final String TAG = "CategoryManagementActivity";

    private static final String FRAGMENT_TAG = "CategoryManagementTag";

    private CategoryManagementFragment mListFragment;
    private NavigationDrawerFragment mDrawerFragment;

    @Override
    protected Fragment createFragment()
    {
        // The navigation presentation starts as null and is supplied later in onCreate through
        // setNavigationPresentation.
        return CategoryManagementFragment.createInstance(this, null);
    }
    @Override
    protected void setFragment(Fragment fragment)
    {
        mListFragment = (CategoryManagementFragment)fragment;
    }

    @Override
    public void navigate(String categoryId, String subcategoryId, String factId)
    {
        /*delegate navigation to the drawer*/
        if(mDrawerFragment != null)
            mDrawerFragment.navigate(categoryId, subcategoryId, factId);
    }

    private void createNavigationDrawerFragment()
    {
        mDrawerFragment = (NavigationDrawerFragment)getSupportFragmentManager()
                .findFragmentById(R.id.fragment_navigation_drawer);

        // In other orientations the drawer fragment is looked up but not set up.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            // Set up the drawer.
            mDrawerFragment.setUp(
                    (DrawerLayout)findViewById(R.id.drawer_layout),
                    mToolbar,
                    true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the FragmentManager restores the fragment under this tag, so finding it
        // here stops a second copy from being added.
        Fragment fragment = fm.findFragmentByTag(FRAGMENT_TAG);

        if (fragment==null) {
            fragment = createFragment();
            fm.beginTransaction()
                    .replace(R.id.fragmentContainer, fragment, FRAGMENT_TAG)
                    .commit();
        }
        // Called for both the restored and the new fragment, so mListFragment always refers to the
        // one on screen.
        setFragment(fragment);

        createNavigationDrawerFragment();

        // The link is made only when both fragments exist; without it, hide, show and move changes
        // in the list don't reach the drawer.
        if(mListFragment != null && mDrawerFragment != null)
            mListFragment.setNavigationPresentation(mDrawerFragment);
    }

    @Override
    public void onBackPressed() {
        NavUtils.navigateUpFromSameTask(this);
    }
}
