/*
 * Robolectric tests of the settings dialog reached from the home screen's drawer: what it shows
 * from saved preferences, what OK writes, and when OK restarts the home screen. openSettings
 * launches HomeActivity, taps the last drawer row and returns the dialog of the fragment tagged
 * with the settings string. It also sets mController and mHome, so each test must call it before
 * tearDown drives that controller. idle drains the main looper after each click so posted work has
 * run before the asserts.
 */
package ru.lordetro.android.yourday;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private ActivityController<HomeActivity> mController;
    private HomeActivity mHome;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        // Runs the activity down in lifecycle order; the controller exists only after openSettings
        // has run.
        mController.pause().stop().destroy();
    }

    @Test
    public void okSavesChoicesAndRestartsWithNewLanguageAndTheme() throws Exception {
        // Position 1 in the language and theme spinners is the second entry; the asserts below
        // show these become "ru" and "dark".
        AlertDialog dialog = openSettings();
        ((Spinner) dialog.findViewById(R.id.settings_langSpinner)).setSelection(1);
        ((Spinner) dialog.findViewById(R.id.settings_themeSpinner)).setSelection(1);
        TimePicker time = dialog.findViewById(R.id.show_notification_TimePicker);
        time.setHour(7);
        time.setMinute(45);
        // The checkbox starts checked here, so this click turns notifications off. After idle the
        // time picker is hidden while keeping the 7:45 set above.
        dialog.findViewById(R.id.show_notifications_CheckBox).performClick();
        idle();
        assertEquals(View.INVISIBLE, time.getVisibility());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Each read uses a default that differs from the expected value (true, 0, 0, null), so a
        // key that OK failed to write makes its assert fail.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mHome);
        assertFalse(pref.getBoolean(PollService.PREF_NOTIFICATION_ALLOWED, true));
        assertEquals(7, pref.getInt(PollService.PREF_NOTIFICATION_HOUR, 0));
        assertEquals(45, pref.getInt(PollService.PREF_NOTIFICATION_MINUTE, 0));
        assertEquals("dark", pref.getString("theme", null));
        // Changing the language makes OK start HomeActivity again with the new language in
        // EXTRA_LANG and finish the current one.
        Intent restart = shadowOf(mHome).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("ru", restart.getStringExtra(HomeActivity.EXTRA_LANG));
        assertTrue(mHome.isFinishing());
    }

    @Test
    public void showsSavedChoicesAndOkWithoutChangeDoesNotRestart() throws Exception {
        // commit writes synchronously, so the dialog opened next reads these values.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("theme", "dark")
                .putBoolean(PollService.PREF_NOTIFICATION_ALLOWED, false)
                .putInt(PollService.PREF_NOTIFICATION_HOUR, 6)
                .putInt(PollService.PREF_NOTIFICATION_MINUTE, 30).commit();
        AlertDialog dialog = openSettings();
        // Language position 0 matches the "en" launch; theme "dark" shows as position 1.
        assertEquals(0, ((Spinner) dialog.findViewById(R.id.settings_langSpinner)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) dialog.findViewById(R.id.settings_themeSpinner)).getSelectedItemPosition());
        assertFalse(((CheckBox) dialog.findViewById(R.id.show_notifications_CheckBox)).isChecked());
        TimePicker time = dialog.findViewById(R.id.show_notification_TimePicker);
        assertEquals(6, time.getHour());
        assertEquals(30, time.getMinute());

        // With nothing changed, OK starts no activity and the home screen stays open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(shadowOf(mHome).getNextStartedActivity());
        assertFalse(mHome.isFinishing());
    }

    @Test
    public void categoriesRowOpensCategoryManagement() throws Exception {
        AlertDialog dialog = openSettings();
        dialog.findViewById(R.id.settings_category_management_View).performClick();
        Intent opened = shadowOf(mHome).getNextStartedActivity();
        assertEquals(CategoryManagementActivity.class.getName(), opened.getComponent().getClassName());
    }

    /** Launches the home screen and taps Settings in its drawer. */
    private AlertDialog openSettings() {
        // Launches for day "0307" in "en" through AppHost's launcher intent. setup() runs the
        // activity through create, start, resume and visible, so the drawer is laid out.
        Intent intent = AppHost.launcherIntent("0307", "en");
        mController = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        mHome = mController.get();
        idle();
        RecyclerView drawer = mHome.findViewById(R.id.drawer_list);
        NavigationAdapter adapter = (NavigationAdapter) drawer.getAdapter();
        // Settings is the drawer's last row; checking its title catches a reordered drawer before
        // the click.
        int settings = adapter.getItemCount() - 1;
        assertEquals("Settings", adapter.getData().get(settings).title);
        // findViewHolderForAdapterPosition returns only attached rows, which the layout done by
        // setup() provides.
        drawer.findViewHolderForAdapterPosition(settings).itemView.performClick();
        idle();
        DialogFragment fragment = (DialogFragment) mHome.getSupportFragmentManager()
                .findFragmentByTag(mHome.getString(R.string.settings));
        return (AlertDialog) fragment.getDialog();
    }

    private static void idle() {
        // Robolectric's paused main looper queues posted work; idle runs every message that is due
        // now.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
