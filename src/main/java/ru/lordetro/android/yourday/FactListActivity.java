/*
 * Shows the subcategory list of one category, read from the "yourday.CATEGORY_ID" intent extra,
 * inside a single-fragment activity that may also hold a navigation drawer fragment. A new intent
 * restarts the activity instead of updating it in place. When the drawer fragment exists, it is
 * told the current category, and navigation requests are forwarded to it. Fact card callbacks dim
 * and restore the list frame's foreground.
 */
package ru.lordetro.android.yourday;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.drawerlayout.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.View;

public class FactListActivity extends SingleFragmentActivity implements FactCardFragment.Callbacks, NavigationInterface {

	private static final String TAG = "FactListActivity";
    private NavigationDrawerFragment mDrawerFragment;
    private SubcategoryListFragment mListFragment;
    private Handler mHandler;

	@Override
	protected void onNewIntent(Intent intent) {
	     // Restart the activity with the new extras
	     Bundle extras = intent.getExtras();

	     // A fresh FactListActivity is started with the incoming extras and this one finished, so
	     // onCreate and createFragment read the new category; getIntent() here would otherwise
	     // still return the old intent.
	     Intent i = new Intent(this, FactListActivity.class);
	     i.putExtras(extras);
	     startActivity(i);

	     finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mDrawerFragment = (NavigationDrawerFragment)
				getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);

		if (mDrawerFragment != null) {
			// The drawer is wired to the layout and toolbar only in portrait; in landscape setUp
			// is never called.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				// Set up the drawer.
				mDrawerFragment.setUp(
						(DrawerLayout) findViewById(R.id.drawer_layout),
						mToolbar,
						false);
			}

			String categoryID = getIntent().getStringExtra("yourday.CATEGORY_ID");
			// Without the extra, the drawer keeps whatever category it already marks as current.
			if (categoryID != null) {
				mDrawerFragment.setCurrent(categoryID);
			}
		}
       	mHandler = new Handler();

	}

	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected Fragment createFragment() {
	    String categoryID = getIntent().getStringExtra("yourday.CATEGORY_ID");
	    // categoryID is null when the extra is absent, and it is passed on as is.
	    mListFragment = SubcategoryListFragment.newInstance(categoryID, null, null);

		return mListFragment;
	}

	@Override
	protected void setFragment(Fragment fragment) {
		// The cast throws ClassCastException if the restored fragment is not a
		// SubcategoryListFragment.
		mListFragment = (SubcategoryListFragment) fragment;
	}

	@Override
	public void navigate(String categoryID, String subcategoryID, String factID) {
		// Without a drawer fragment in the layout, navigation requests are silently dropped.
		if (mDrawerFragment != null) {
			mDrawerFragment.navigate(categoryID, subcategoryID, factID);
		}
		
	}

	/**
	 * The list behind a shown fact card is dimmed by its foreground, and cleared again when the
	 * card stops.
	 */
	@Override
	public void onFactCardFragmentResume() {
		if (mListFrameLayout != null) {
			// 128 on the 0 to 255 alpha scale gives about half opacity; 0 below makes the
			// foreground fully transparent again.
			mListFrameLayout.getForeground().setAlpha(128);
		}
	}

	@Override
	public void onFactCardFragmentPaused() {
		if (mListFrameLayout != null) {
			mListFrameLayout.getForeground().setAlpha(0);
		}
	}
}
