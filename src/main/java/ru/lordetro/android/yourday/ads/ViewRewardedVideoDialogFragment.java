/*
 * Shows a dialog offering to watch a rewarded video. Its positive button asks AdsManager to play
 * the video for the hosting activity and then closes the dialog; its negative button only closes
 * it. newInstance creates the fragment, and onCreateDialog inflates the custom layout into an
 * AlertDialog.
 */
package ru.lordetro.android.yourday.ads;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ru.lordetro.android.yourday.R;

public class ViewRewardedVideoDialogFragment extends DialogFragment {

    /**
     * Create a new instance of the dialog fragment with empty arguments.
     */
    public static ViewRewardedVideoDialogFragment newInstance() {
        // The bundle is left empty, so it carries no options; the dialog reads nothing from its
        // arguments.
        Bundle args = new Bundle();

        ViewRewardedVideoDialogFragment f = new ViewRewardedVideoDialogFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getActivity() is non-null here because the framework calls onCreateDialog only while the
        // fragment is attached.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams")
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_view_rewarded_video, null);
        Resources res = getResources();
        return new AlertDialog.Builder(getActivity())
                .setView(view)
                // Add action buttons
                .setPositiveButton(R.string.view_rewarded_video_ок, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The qualified this is needed because inside the anonymous listener a
                        // plain this would mean the listener, not the fragment.
                        AdsManager.showRewardedVideo(ViewRewardedVideoDialogFragment.this.getActivity());
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.rate_it_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .create();
    }
}
