/*
 * Blocks its running thread for about 15 seconds, then posts the listener's onFinish to the given
 * handler.
 */
package ru.lordetro.android.yourday;

import android.os.Handler;

class WatchDog implements Runnable {

    Handler mHandler;
    WatchDogListener mListener;
    
    public WatchDog(Handler handler, WatchDogListener listener) {
        mHandler = handler;
        mListener = listener;
    }

    public void run() {
 	   long startTime = System.currentTimeMillis();
 	   long timeToSleep = 15000;
 	   // Sleeps in one-second steps until 15000 ms have passed, so the wait ends between 15 and 16
 	   // seconds; an interrupt is printed and the loop continues.
 	   while (timeToSleep > System.currentTimeMillis() - startTime) {
  		  try {
   		      Thread.sleep(1000);
  		  } catch (InterruptedException ex) {
  		      ex.printStackTrace();
  		  }
 	   }
   	    // With a null handler or listener, the wait still happens but nothing is posted.
   	    if (mHandler != null && mListener != null) {
   	        mHandler.post(new Runnable() {
   	            public void run() {
   	            	mListener.onFinish();
   	            }
   	        });

   	    }
    }

    interface WatchDogListener {
    	void onFinish();
    }
}
