/*
 * Settings dialog for content language, colour theme and the daily notification (on or off, and
 * the time of day). The user's pending choices are kept in the fragment's arguments Bundle as they
 * change, so a recreated dialog shows the unsaved choice instead of the stored one. Nothing is
 * saved until OK. Then the notification flag and time go to default SharedPreferences for
 * PollService, a changed theme is stored through FactLab, and a changed theme or language restarts
 * HomeActivity with the new values.
 */
package ru.lordetro.android.yourday;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class SettingsFragment extends DialogFragment {
    private static final String TAG = "SettingsFragment";
    private String mLang;
    private String mTheme;
    private RadioGroup mLangRadioGroup;
    private RadioGroup mThemeRadioGroup;
    private View mCategoryManagementView;
    private CheckBox mNotificationCheckbox;
    private TimePicker mNotificationTimePicker;
    /**
     * Present in the arguments only after the checkbox has been clicked; while absent, the stored
     * preference applies.
     */
    private static final String ARG_NOTIFICATION_ALLOWED = "ARG_NOTIFICATION_ALLOWED";

    public SettingsFragment()
    {
    }

    /**
     * Linear search for the code, returning its index, or 0 when the code is null or not listed.
     * For example, "en" in {"ru","en"} gives 1 and "de" gives 0.
     */
    private int calcSelectedLang(String currentLang, String[] languages) {
        int index = 0;
        if (currentLang == null) {
            return index;
        }
        for (int i = 0; i < languages.length; i++) {
            if (currentLang.equals(languages[i])) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Only the language is passed in; the theme argument is absent at first and is filled from
     * FactLab in onCreateDialog.
     */
    public static SettingsFragment newInstance(String lang) {
        Bundle args = new Bundle();
        args.putSerializable("lang", lang);

        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reads back the latest spinner choice, since onItemSelected writes it into this same key.
        mLang = (String) getArguments().getSerializable("lang");
        View v = getActivity().getLayoutInflater().inflate(
            R.layout.dialog_settings, null);

        mCategoryManagementView = v.findViewById(R.id.settings_category_management_View);
        mCategoryManagementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), CategoryManagementActivity.class);
                startActivityForResult(i, 0);
            }
        });

        final Spinner langSpinnerView = (Spinner)v.findViewById(R.id.settings_langSpinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.languages_array, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        langSpinnerView.setAdapter(adapter);
        // Codes and display names come from parallel resource arrays, so a spinner position
        // indexes both; the two arrays must keep the same order and length.
        final String[] langCodes = getActivity().getResources()
                .getStringArray(R.array.languages_code_array);
        final String[] langStrings = getActivity().getResources()
                .getStringArray(R.array.languages_array);
        int selectedItem = calcSelectedLang(mLang, langCodes);
        langSpinnerView.setSelection(selectedItem);
        langSpinnerView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Saved to the arguments so the selection survives the dialog being recreated.
                mLang = langCodes[pos];
                getArguments().putSerializable("lang", mLang);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Theme

        final Spinner themeSpinner = (Spinner) v.findViewById(R.id.settings_themeSpinner);
        ArrayAdapter<CharSequence> adapterTheme = ArrayAdapter.createFromResource(getActivity(),
                R.array.themes_array, android.R.layout.simple_spinner_item);

        adapterTheme.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        themeSpinner.setAdapter(adapterTheme);
        // Null on first show, then set by the listener below.
        mTheme = (String) getArguments().getSerializable("theme");
        if (mTheme == null) {
            mTheme = FactLab.get(getActivity()).getCurrentTheme();
        }
        // Index 0 is light and every other value maps to index 1, matching the order the listener
        // assumes.
        selectedItem = "light".equals(mTheme) ? 0 : 1;
        themeSpinner.setSelection(selectedItem);
        themeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    mTheme = "light";
                } else {
                    mTheme = "dark";
                }
                getArguments().putSerializable("theme", mTheme);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //Time Picker
        mNotificationTimePicker = (TimePicker) v.findViewById(R.id.show_notification_TimePicker);
        // Follows the device's 12/24-hour setting.
        mNotificationTimePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The 00:00 defaults match those PollService uses when nothing is stored.
        int notificationHour = pref.getInt(PollService.PREF_NOTIFICATION_HOUR, 0);
        int notificationMinute = pref.getInt(PollService.PREF_NOTIFICATION_MINUTE, 0);
        // setHour and setMinute exist from API 23; older releases only have setCurrentHour and
        // setCurrentMinute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mNotificationTimePicker.setHour(notificationHour);
            mNotificationTimePicker.setMinute(notificationMinute);
        } else {
            mNotificationTimePicker.setCurrentHour(notificationHour);
            mNotificationTimePicker.setCurrentMinute(notificationMinute);
        }

        mNotificationCheckbox = (CheckBox) v.findViewById(R.id.show_notifications_CheckBox);
        mNotificationCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v != mNotificationCheckbox) {
                    return;
                }
                // Unchecking records false and hides the picker with INVISIBLE, which keeps its
                // layout space so the dialog does not resize.
                int visibility = View.VISIBLE;
                if (((CheckBox)v).isChecked()) {
                    getArguments().putBoolean(ARG_NOTIFICATION_ALLOWED, true);
                } else {
                    getArguments().putBoolean(ARG_NOTIFICATION_ALLOWED, false);
                    visibility = View.INVISIBLE;
                }
                mNotificationTimePicker.setVisibility(visibility);
            }
        });
        // get returns null until the checkbox has been clicked in this fragment, so a pending
        // toggle wins over the stored preference; the default true matches PollService.
        Object arg = getArguments().get(ARG_NOTIFICATION_ALLOWED);
        boolean isNotificationAllowed = (arg != null) ? getArguments().
                getBoolean(ARG_NOTIFICATION_ALLOWED) : pref.getBoolean(
                        PollService.PREF_NOTIFICATION_ALLOWED, true);
        if (isNotificationAllowed) {
            mNotificationCheckbox.setChecked(true);
            mNotificationTimePicker.setVisibility(View.VISIBLE);
        } else {
            mNotificationCheckbox.setChecked(false);
            mNotificationTimePicker.setVisibility(View.INVISIBLE);
        }
        return new AlertDialog.Builder(getActivity())
                       .setView(v)
                       .setTitle(R.string.settings)
                       .setPositiveButton(android.R.string.ok,
                               new DialogInterface.OnClickListener() {
                                   public void onClick(DialogInterface dialog, int which) {
                                       // A restart is needed when the chosen theme or language
                                       // differs from FactLab's current one. Only the theme is
                                       // persisted here; the language travels to the restarted
                                       // activity as a parameter.
                                       boolean restartRequest = false;
                                       if (!mTheme.equals(FactLab.get().getCurrentTheme())) {
                                           FactLab.get(getActivity()).setPreferenceTheme(mTheme);
                                           restartRequest = true;
                                       }
                                       if (!mLang.equals(FactLab.get().getLang())) {
                                           restartRequest = true;
                                       }
                                       int hour, minute;
                                       // Same API 23 split as when the picker was filled.
                                       if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.M) {
                                           hour = mNotificationTimePicker.getHour();
                                           minute = mNotificationTimePicker.getMinute();
                                       } else {
                                           hour = mNotificationTimePicker.getCurrentHour();
                                           minute = mNotificationTimePicker.getCurrentMinute();
                                       }
                                       SharedPreferences pref = PreferenceManager.
                                               getDefaultSharedPreferences(getContext());
                                       // apply() writes asynchronously; the hour is 0–23 and the
                                       // minute 0–59, as PollService compares them.
                                       pref.edit().putBoolean(PollService.PREF_NOTIFICATION_ALLOWED,
                                               mNotificationCheckbox.isChecked()).
                                               putInt(PollService.PREF_NOTIFICATION_HOUR,
                                                       hour).putInt(PollService.
                                                               PREF_NOTIFICATION_MINUTE, minute).apply();
                                       if (mNotificationCheckbox.isChecked()) {
                                           Calendar calendar = Calendar.getInstance();
                                           calendar.set(Calendar.HOUR_OF_DAY, hour);
                                           calendar.set(Calendar.MINUTE, hour);
                                       }

                                       // The restart keeps FactLab's current date and passes the
                                       // new language and theme.
                                       if (restartRequest) {
                                           HomeActivity.restartActivityWithParams(FactLab.get().getDate(), mLang, mTheme, getActivity());
                                       }
                                   }
                               }
                       ).create();
    }
}
