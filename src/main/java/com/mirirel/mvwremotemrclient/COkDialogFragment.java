package com.mirirel.mvwremotemrclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Alert with a single OK button that reports the click to the host activity. Callers set title
 * and message before showing it.
 */
public class COkDialogFragment extends DialogFragment
{
    public String title;
    public String message;

    public interface COkDialogFragmentListener
    {
        void onDialogOkClick(DialogFragment dialog);
    }

    COkDialogFragmentListener mListener;

    // Override the Fragment.onAttach() method to instantiate the COkDialogFragmentListener
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Verify that the host activity implements the callback interface
        if (context instanceof Activity)
        {
            // If the context is not an Activity, mListener stays null.
            Activity activity = (Activity) context;

            try
            {
                // Instantiate the COkDialogFragmentListener so we can send events to the host
                mListener = (COkDialogFragmentListener) activity;
            }
            catch (ClassCastException e)
            {
                // The activity doesn't implement the interface, throw exception
                throw new ClassCastException(activity + " must implement COkDialogFragmentListener");
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // When the dialog is recreated, restore its properties from the saved state
        if(savedInstanceState != null)
        {
            // These keys must match those written in onSaveInstanceState.
            message = savedInstanceState.getString("message");
            title = savedInstanceState.getString("title");
        }

        builder.setMessage(message)
                .setTitle(title)
                .setPositiveButton(R.string.ok,
                        (dialogInterface, id) ->
                        {
                            // Send the OK button event back to the host activity
                            mListener.onDialogOkClick(this);
                        });

        // Back presses and outside touches do not dismiss the dialog, so the host always gets
        // onDialogOkClick.
        setCancelable(false);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Without these values a recreated dialog would show no title or message, because the fields
     * live only on the instance.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Save the dialog properties across rotation
        outState.putString("title", title);
        outState.putString("message", message);
    }
}
