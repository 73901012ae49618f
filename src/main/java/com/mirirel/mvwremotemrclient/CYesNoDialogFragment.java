package com.mirirel.mvwremotemrclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Yes/No dialog that reports button clicks to the host activity. Callers set title and message
 * before showing it.
 */
public class CYesNoDialogFragment extends DialogFragment
{
    public String positiveButtonText;
    public String negativeButtonText;
    public String title;
    public String message;

    public CYesNoDialogFragment()
    {
        // Recreation after a configuration change goes through this no-argument constructor, so
        // the captions get their resource defaults here. onCreateDialog then overwrites them from
        // the saved state.
        Resources res = CClientApp.GetInstance().getApplicationContext().getResources();

        positiveButtonText = res.getString(R.string.yes);
        negativeButtonText = res.getString(R.string.no);
    }

    public interface CYesNoDialogFragmentListener
    {
        void onDialogPositiveClick(DialogFragment dialog);

        void onDialogNegativeClick(DialogFragment dialog);
    }

    CYesNoDialogFragmentListener mListener;

    // Override the Fragment.onAttach() method to instantiate the CYesNoDialogFragmentListener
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
                // Instantiate the CYesNoDialogFragmentListener so we can send events to the host
                mListener = (CYesNoDialogFragmentListener) activity;
            }
            catch (ClassCastException e)
            {
                // The activity doesn't implement the interface, throw exception
                throw new ClassCastException(activity + " must implement CYesNoDialogFragmentListener");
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
            // These keys must match those written in onSaveInstanceState. A missing key gives
            // null.
            message = savedInstanceState.getString("message");
            title = savedInstanceState.getString("title");
            positiveButtonText = savedInstanceState.getString("positive_button_text");
            negativeButtonText = savedInstanceState.getString("negative_button_text");
        }

        builder.setMessage(message)
                .setTitle(title)
                .setPositiveButton(positiveButtonText,
                        (dialogInterface, id) ->
                        {
                            // Send the positive button event back to the host activity
                            mListener.onDialogPositiveClick(this);
                        })
                .setNegativeButton(negativeButtonText,
                        (dialogInterface, id) ->
                        {
                            // Send the negative button event back to the host activity
                            mListener.onDialogNegativeClick(this);
                        }
                );

        // Back presses and outside touches do not dismiss the dialog, so the user has to answer
        // with one of the two buttons.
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
        outState.putString("positive_button_text", positiveButtonText);
        outState.putString("negative_button_text", negativeButtonText);
    }
}
