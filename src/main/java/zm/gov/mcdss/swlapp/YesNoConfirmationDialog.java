/*
 * Dialog fragment whose title and message travel in its arguments; Yes calls doPositiveClick on
 * the hosting activity.
 */
package zm.gov.mcdss.swlapp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Asks Yes or No. Yes carries out Admin's chosen action; No only closes the dialog.
 */
public class YesNoConfirmationDialog extends DialogFragment {

    public static YesNoConfirmationDialog newInstance(String title, String message) {
        YesNoConfirmationDialog dialog = new YesNoConfirmationDialog();
        // Arguments go in a Bundle rather than fields because the framework restores them when it
        // recreates the fragment, for example after rotation.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("message"))
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    // The host must be an Admin, as any other activity would throw
                    // ClassCastException here; the null listener on No only dismisses.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Admin) getActivity()).doPositiveClick();
                    }
                })
                .setNegativeButton("No", null)
                .create();
    }
}
