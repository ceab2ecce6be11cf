/*
 * Lays out one fact row as a LinearLayout holding an image and a text view. It reports visibility
 * changes to an optional listener and logs its screen position on every draw. init must be called
 * after the row's children exist, because it looks them up by id.
 */
package ru.lordetro.android.yourday;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class FactRowView extends LinearLayout {

	private static String TAG = "LinearLayout";
    private OnVisibilityChangedListener mVisibilityListener;
	TextView mTextView;
	ImageView mImageView;
	
	/**
	 * Reused buffer for the x and y screen coordinates, refilled on each draw so no array is
	 * allocated per frame.
	 */
	int[] location = new int[2];
	
	public FactRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Before this runs, or if the ids are missing, both view fields stay null.
	 */
	public void init() {
		mImageView = (ImageView)findViewById(R.id.category_card_fact_imageView);
		mTextView = (TextView)findViewById(R.id.category_card_fact_textView);
	}

	public void setVisibilityListener(OnVisibilityChangedListener listener) {
		mVisibilityListener = listener;
	}
	
	public void getLocationOnScreen(int[] location) {
		super.getLocationOnScreen(location);
    	Log.d(TAG, "getLocationOnScreen");
	}
	
	protected void onVisibilityChanged (View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		Log.d(TAG, "onVisibilityChanged:" + visibility);
		// The listener receives this row, not changedView, which can be an ancestor whose
		// visibility changed.
		if (mVisibilityListener != null) {
			mVisibilityListener.visibilityChanged(this, visibility);
		}
	}
	
	public void onStartTemporaryDetach () {
		super.onStartTemporaryDetach();
		Log.d(TAG, "onStartTemporaryDetach:");
	}
	
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// This calls the overridden getLocationOnScreen, so each draw logs twice.
		getLocationOnScreen(location);
    	Log.d(TAG, "dispatchDraw: " + "x:" + location[0] + " " + "y:" + location[1]);
	}
	
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		getLocationOnScreen(location);		
    	Log.d(TAG, "onDraw: " + "x:" + location[0] + " " + "y:" + location[1]);
	}
	
	 public interface OnVisibilityChangedListener {
		 void visibilityChanged(View changedView, int visibility);
	 }
}
