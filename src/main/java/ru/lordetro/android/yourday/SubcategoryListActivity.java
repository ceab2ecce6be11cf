/*
 * Hosts the subcategory list fragment and, when the layout has one, the navigation drawer, opening
 * at the category, subcategory and fact named in the launching intent's extras. Navigation
 * requests and ad-removal notices are forwarded to whichever of the two fragments exist. The list
 * fragment is kept in mListFragment whether it is freshly made by createFragment or found again
 * after recreation through setFragment.
 */
package ru.lordetro.android.yourday;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.UUID;

public class SubcategoryListActivity extends SingleFragmentActivity implements NavigationInterface {
    private static final String TAG = "FactListActivity";

    private NavigationDrawerFragment mDrawerFragment;
    private SubcategoryListFragment mListFragment;
    private Handler mHandler;

    /**
     * The theme preference is stored before the new instance starts so it can read it; the new
     * instance gets only the category id, null when none is given, with NEW_TASK and CLEAR_TOP
     * flags, and the calling activity is finished.
     */
    public static void restartActivityWithParams(UUID categoryId, String theme, FragmentActivity context) {

        FactLab.get().setPreferenceTheme(theme);

        Intent i = new Intent(context, SubcategoryListActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("yourday.CATEGORY_ID", categoryId != null ? categoryId.toString() : null);
        context.startActivity(i);
        context.finish();
    }

    /**
     * The subcategory and fact ids are removed after being handed over, so a fragment created
     * again from this same intent opens at the category only instead of jumping to the same
     * subcategory or fact.
     */
    @Override
    protected Fragment createFragment() {
        mListFragment = SubcategoryListFragment.newInstance(getIntent().getStringExtra("yourday.CATEGORY_ID"),
                getIntent().getStringExtra("yourday.SUBCATEGORY_ID"),
                getIntent().getStringExtra("yourday.FACT_ID"));
        getIntent().removeExtra("yourday.SUBCATEGORY_ID");
        getIntent().removeExtra("yourday.FACT_ID");
        return mListFragment;
    }

    /**
     * Drawer first, then list; either may be null, for instance when the layout has no drawer.
     */
    @Override
    public void navigate(String categoryId, String subcategoryId, String factId) {
        if (mDrawerFragment != null)
            mDrawerFragment.navigate(categoryId, subcategoryId, factId);
        if (mListFragment != null)
            mListFragment.navigate(categoryId, subcategoryId, factId);
    }

    public void notifyAdsRemoved() {
        if (mListFragment != null)
            mListFragment.notifyAdsRemoved();
        if (mDrawerFragment != null)
            mDrawerFragment.notifyAdsRemoved();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentById(R.id.fragmentContainer);

        // After recreation the existing fragment is reused unless needRefreshFragment asks for a
        // new one; either way mListFragment ends up pointing at the fragment in the container.
        if (f == null || needRefreshFragment()) {
            f = createFragment();
            fm.beginTransaction()
                    .replace(R.id.fragmentContainer, f)
                    .commit();
        } else {
            setFragment(f);
        }

        mDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);

        // The drawer is wired to the DrawerLayout and toolbar only in portrait orientation.
        if (mDrawerFragment != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            mDrawerFragment.setUp(
                    ((DrawerLayout)findViewById(R.id.drawer_layout)),mToolbar,false);

        String category = getIntent().getStringExtra("yourday.CATEGORY_ID");

        // Marks the category from the intent as current in the drawer.
        if (category != null && mDrawerFragment != null)
            mDrawerFragment.setCurrent(category);

        mHandler = new Handler();
    }

    @Override
    public View onCreateView(View view, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(view, name, context, attrs);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent i) {
        super.onNewIntent(i);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Receives the fragment found in the container, which must be a SubcategoryListFragment or the
     * cast throws.
     */
    @Override
    protected void setFragment(Fragment f) {
        mListFragment = (SubcategoryListFragment) f;
    }
}
