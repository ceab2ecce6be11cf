/*
 * Shows a dialog with a DatePicker and reports the chosen day back to the fragment that opened it.
 * newInstance stores the starting date in the arguments Bundle. onCreateDialog reads it back to
 * set up the picker, and the OK button turns the picker's year, month and day into a Date and
 * passes it to sendResult. sendResult calls the target fragment's onActivityResult directly with
 * RESULT_OK. A result only arrives if the caller set a target fragment and request code before
 * showing the dialog.
 */
package ru.lordetro.android.yourday;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

import ru.lordetro.android.yourday.utils.LocalizeUtils;

/**
 * Picks a date. On OK the target fragment gets it in onActivityResult as "EXTRA_DATE".
 */
public class DatePickerFragment extends DialogFragment {
    public static final String EXTRA_DATE = "EXTRA_DATE";
    private static final String ARG_DATE = "date";

    public static DatePickerFragment newInstance(Date date) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_DATE, date);
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        // The date is read from the arguments rather than from a field, so a recreated dialog
        // starts from the same day; a null date leaves the picker on today.
        Date date = (Date) getArguments().getSerializable(ARG_DATE);
        if (date != null) {
            calendar.setTime(date);
        }
        final DatePicker datePicker = new DatePicker(getActivity());
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        LocalizeUtils.localizeDateSpinner(getActivity(), datePicker);
        return new AlertDialog.Builder(getActivity())
                .setView(datePicker)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Calendar.getInstance starts at the current moment, so the Date
                                // sent back has the picked day but the present time of day.
                                Calendar picked = Calendar.getInstance();
                                picked.set(datePicker.getYear(), datePicker.getMonth(),
                                        datePicker.getDayOfMonth());
                                sendResult(picked.getTime());
                            }
                        })
                .create();
    }

    private void sendResult(Date date) {
        // With no target fragment, the picked date is dropped without any notice.
        if (getTargetFragment() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DATE, date);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
    }
}
