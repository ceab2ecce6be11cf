package ru.lordetro.android.yourday;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void launchesHome() throws Exception {
        AppHost.start();
        Intent intent = new Intent();
        intent.putExtra("ru.lordetro.android.yourday.APP_DATE", "0307");
        intent.putExtra("ru.lordetro.android.yourday.APP_LANG", "en");
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        final RecyclerView list = c.get().findViewById(R.id.list_RecyclerViewEmptySupport);
        boolean ok = AppHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 2, 20000);
        System.out.println("title=" + c.get().getSupportActionBar().getTitle() + " items=" + list.getAdapter().getItemCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView h = list.getChildAt(i).findViewById(R.id.category_card_header_textView);
            System.out.println("card " + (h == null ? "-" : h.getText()));
        }
        assertTrue(ok);
    }
}
