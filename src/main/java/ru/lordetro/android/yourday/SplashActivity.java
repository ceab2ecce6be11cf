/*
 * Forwards the launch intent's extras unchanged to HomeActivity and finishes at once, so the
 * splash does not stay in the back stack behind the home screen.
 */
package ru.lordetro.android.yourday;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: hands the extras it was started with (APP_DATE, APP_LANG, APP_CATEGORY_ID,
 * APP_FACT_ID) to the home screen and finishes.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, HomeActivity.class);
        // Launched without extras, it starts HomeActivity with an intent that carries none.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }
}
