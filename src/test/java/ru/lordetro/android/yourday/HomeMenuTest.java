/*
 * Drives the home screen's toolbar menu under Robolectric and checks what each item starts. The
 * helpers clickMenu, nextStarted and pickMarch8 are also used by other tests. They idle the main
 * looper around each action, so menu updates and posted work have run before anything is checked.
 * Most tests launch home on March 7 in English through the HomeScreenTest helpers and act through
 * the menu. They then check the next started intent, whether the old screen finishes, and what the
 * relaunched screen shows.
 */
package ru.lordetro.android.yourday;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

import ru.lordetro.android.yourday.utils.ApplicationPreferences;
import ru.lordetro.android.yourday.utils.LocalizeUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.lordetro.android.yourday.HomeScreenTest.cardHeaders;
import static ru.lordetro.android.yourday.HomeScreenTest.launch;
import static ru.lordetro.android.yourday.HomeScreenTest.launchHome;
import static ru.lordetro.android.yourday.HomeScreenTest.loadedList;
import static ru.lordetro.android.yourday.HomeScreenTest.title;

/**
 * The home screen's menu: calendar, theme, language, share, ads-off and plugins.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    /** Picks the item from the toolbar's menu as a tap on it does. */
    static void clickMenu(SingleFragmentActivity activity, int itemId) {
        // Idling first lets pending menu updates run, so findItem sees the items as they would be
        // on screen.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = activity.getToolbar().getMenu();
        assertNotNull("no menu item", menu.findItem(itemId));
        // performIdentifierAction dispatches like a tap, reaching the activity's item handler;
        // flag 0 asks for no extra behaviour.
        menu.performIdentifierAction(itemId, 0);
        // Idles again so dialogs, fragment transactions and activity starts made by the handler
        // are recorded before the caller inspects them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the next activity start the shadow recorded and checks its component class; each call
     * consumes one recorded start, so a second call sees the one after.
     */
    static Intent nextStarted(Activity activity, Class<?> cls) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Depth-first search of the view tree; returns the first DatePicker found, or null when the
     * subtree has none.
     */
    private static DatePicker findDatePicker(View view) {
        if (view instanceof DatePicker) {
            return (DatePicker) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DatePicker found = findDatePicker(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Sets the shown date picker to March 8 and presses OK. */
    static void pickMarch8(SingleFragmentActivity activity) {
        // The picker is looked up by the fragment tag "date", so the screen has to show it under
        // that tag for this helper to work.
        DialogFragment picker =
                (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("date");
        assertNotNull("no date picker", picker);
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        DatePicker datePicker = findDatePicker(dialog.getWindow().getDecorView());
        // Keeps the picker's current year and changes only month and day; Calendar months are
        // zero-based, so MARCH is 2.
        datePicker.updateDate(datePicker.getYear(), Calendar.MARCH, 8);
        // Pressing OK delivers the date to the screen, and the idle that follows lets the
        // resulting restart be recorded.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void calendarPicksADayAndRestartsHomeOnIt() throws Exception {
        HomeActivity home = launchHome("0307", "en");

        clickMenu(home, R.id.menu_item_calendarButton);
        pickMarch8(home);

        Intent next = nextStarted(home, HomeActivity.class);
        // Picking a day starts a new home and finishes the old one instead of reloading in place.
        assertTrue(home.isFinishing());
        // The recorded intent is not run by the old activity; launch builds a fresh activity from
        // it.
        HomeActivity march8 = launch(next);
        RecyclerView list = loadedList(march8);
        assertTrue(title(march8), title(march8).endsWith(" March 8"));
        assertTrue(cardHeaders(list).toString(), cardHeaders(list).contains("Events"));
    }

    @Test
    public void calendarOnACategoryScreenRestartsHomeOnThePickedDay() throws Exception {
        HomeActivity home = launchHome("0307", "en");
        // Opens Events from its card header, then builds the category screen that the tap started.
        SubcategoryListActivity screen = SubcategoryScreenTest.openedScreen(
                SubcategoryScreenTest.openEvents(home, R.id.category_card_header_textView));

        clickMenu(screen, R.id.menu_item_calendarButton);
        pickMarch8(screen);

        Intent next = nextStarted(screen, HomeActivity.class);
        assertTrue(screen.isFinishing());
        // The category screen passes the picked day as a Date extra; dateToDateString formats it
        // as MMdd, so March 8 becomes "0308".
        Date picked = (Date) next.getSerializableExtra(HomeActivity.EXTRA_DATE);
        assertEquals("0308", LocalizeUtils.dateToDateString(picked));
    }

    @Test
    public void themeItemRestartsWithTheOtherTheme() throws Exception {
        HomeActivity home = launchHome("0307", "en");
        // The screen starts on AppTheme, matching the "light" default of the theme preference.
        assertEquals(R.style.AppTheme, (int) shadowOf(home).callGetThemeResId());

        clickMenu(home, R.id.menu_item_themeButton);

        // The theme item writes "dark" to the preference before restarting, and the new activity
        // then comes up with AppThemeDark.
        assertEquals("dark", ApplicationPreferences.getStringPreference("theme", "light", home));
        assertTrue(home.isFinishing());
        HomeActivity dark = launch(nextStarted(home, HomeActivity.class));
        assertEquals(R.style.AppThemeDark, (int) shadowOf(dark).callGetThemeResId());
    }

    @Test
    public void languageItemRestartsInThatLanguageWithItsData() throws Exception {
        HomeActivity home = launchHome("0307", "en");

        clickMenu(home, R.id.menu_item_lang_ru);

        Intent next = nextStarted(home, HomeActivity.class);
        // The language travels as an intent extra, and the relaunched screen loads Russian data,
        // so both the card header and the date in the title are Russian.
        assertEquals("ru", next.getStringExtra(HomeActivity.EXTRA_LANG));
        HomeActivity ru = launch(next);
        RecyclerView list = loadedList(ru);
        assertTrue(cardHeaders(list).toString(), cardHeaders(list).contains("События"));
        assertTrue(title(ru), title(ru).endsWith(" 7 марта"));
    }

    @Test
    public void shareAndAdsOffStartTheirViewIntent() throws Exception {
        HomeActivity home = launchHome("0307", "en");

        clickMenu(home, R.id.menu_item_shareButton);
        // Each getNextStartedActivity consumes one record, so the second check sees only the
        // ads-off intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
        clickMenu(home, R.id.menu_item_adsOffButton);
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void pluginsShowTheWidgetAlwaysAndDykForEnglishAndRussianOnly() throws Exception {
        HomeActivity en = launchHome("0307", "en");
        // Idle so that menu item visibility set after launch has been applied before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = en.getToolbar().getMenu();
        assertTrue(menu.findItem(R.id.menu_item_plugin_otd_widget).isVisible());
        assertTrue(menu.findItem(R.id.menu_item_plugin_dyk).isVisible());

        clickMenu(en, R.id.menu_item_plugin_otd_widget);
        Intent widget = shadowOf(en).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, widget.getAction());
        // The widget item opens a fixed store page, while the did-you-know item's target comes
        // from a string resource, so the expected value is read from resources.
        assertEquals("market://details?id=ru.lordetro.android.atthisdaywidgetapp", widget.getDataString());
        clickMenu(en, R.id.menu_item_plugin_dyk);
        Intent dyk = shadowOf(en).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dyk.getAction());
        assertEquals(en.getString(R.string.dyk_app_uri), dyk.getDataString());

        // German is neither English nor Russian, so the did-you-know item is hidden while the
        // widget item stays visible.
        HomeActivity de = launchHome("0307", "de");
        shadowOf(Looper.getMainLooper()).idle();
        Menu deMenu = de.getToolbar().getMenu();
        assertTrue(deMenu.findItem(R.id.menu_item_plugin_otd_widget).isVisible());
        assertFalse(deMenu.findItem(R.id.menu_item_plugin_dyk).isVisible());
    }
}
