/*
 * Dialog asking the user to rate the app, with the app name filled into the message text. Either
 * button calls FactLab.dontShowRateAgain, so both answers stop further prompts. Only the positive
 * button first opens the store listing through a market URI.
 */
package ru.lordetro.android.yourday;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class RateItFragment extends DialogFragment {
    private static final String TAG = "RateItFragment";

    public RateItFragment()
    {
    }

    /**
     * Arguments are set to an empty Bundle; the dialog reads nothing from them.
     */
    public static RateItFragment newInstance() {
        Bundle args = new Bundle();
        RateItFragment fragment = new RateItFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(
                R.layout.dialog_rate, null);
        Resources res = getResources();
        // Both strings are format patterns whose placeholder receives the app name.
        String header = String.format(res.getString(R.string.rate_it_header),
                res.getString(R.string.app_name));
        String message = String.format(res.getString(R.string.rate_it),
                res.getString(R.string.app_name));
        TextView messageTextView = v.findViewById(R.id.rate_it_textView);
        messageTextView.setText(message);
        return new AlertDialog.Builder(getActivity())
                .setView(v)
                .setPositiveButton(R.string.rate_it_like,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The market: scheme opens the store page for this package id.
                                Intent intent =  new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=ru.lordetro.android.yourday"));
                                startActivity(intent);

                                // The store activity is started first, then the choice is recorded
                                // through FactLab with the application context.
                                Context context = getActivity().getApplicationContext();
                                FactLab.get(context).dontShowRateAgain();

                                dialog.dismiss();
                            }
                        }
                )
                .setNegativeButton(R.string.rate_it_no,
                        new DialogInterface.OnClickListener() {
                            // Declining is stored the same way as rating, so the prompt is not
                            // offered again.
                            public void onClick(DialogInterface dialog, int which) {
                                Context context = getActivity().getApplicationContext();
                                FactLab.get(context).dontShowRateAgain();
                            }
                        }
                )
                .create();
    }
}
