/*
 * Wraps the androidx Activity Result API so that the result callback can be given at launch time
 * instead of only at registration. The constructor registers with the caller and keeps the
 * launcher. Every result is routed through callOnActivityResult to whichever callback is stored at
 * that moment. androidx requires registration before the caller reaches STARTED, so instances must
 * be created early.
 */
package com.mirirel.mvwremotemrclient;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

public class CActivityResultBase<Input, Result> {
    private final ActivityResultLauncher<Input> launcher;
    /**
     * The single callback shared by all launches. A later launch with a non-null callback replaces
     * it, even if an earlier result has not arrived yet.
     */
    private OnActivityResult<Result> onActivityResult;

    public static <Input, Result> CActivityResultBase<Input, Result>
        registerForActivityResult(
            @NonNull final ActivityResultCaller caller,
            @NonNull final ActivityResultContract<Input, Result> contract,
            final OnActivityResult<Result> onActivityResult) {
        return new CActivityResultBase<>(caller, contract, onActivityResult);
    }

    public static <Input, Result> CActivityResultBase<Input, Result>
        registerForActivityResult(
            @NonNull final ActivityResultCaller caller,
            @NonNull final ActivityResultContract<Input, Result> contract) {
        // Registers with no callback, so a callback must be passed to launch or the result is
        // dropped.
        return registerForActivityResult(caller, contract, null);
    }

    // for startActivityForResult
    public static CActivityResultBase<Intent, ActivityResult>
        registerActivityForResult(
            @NonNull final ActivityResultCaller caller) {
        // Shortcut for launching an Intent and receiving an ActivityResult, which carries the
        // result code and the data Intent.
        return registerForActivityResult(
                caller,
                new ActivityResultContracts.StartActivityForResult());
    }

    @FunctionalInterface
    public interface OnActivityResult<O> {
        void onActivityResult(@NonNull final O result);
    }

    private CActivityResultBase(
            @NonNull final ActivityResultCaller caller,
            @NonNull final ActivityResultContract<Input, Result> contract,
            final OnActivityResult<Result> onActivityResult) {
        this.onActivityResult = onActivityResult;
        // The method reference routes results through callOnActivityResult instead of a fixed
        // callback, which is what lets launch swap the callback.
        this.launcher = caller.registerForActivityResult(
                contract,
                this::callOnActivityResult);
    }

    public void launch(final Input input,
                       final OnActivityResult<Result> onActivityResult) {
        // A null argument keeps the callback set earlier rather than clearing it.
        if (null != onActivityResult) {
            this.onActivityResult = onActivityResult;
        }
        this.launcher.launch(input);
    }

    private void callOnActivityResult(final Result result) {
        // With no callback stored, the result is silently ignored.
        if (null != this.onActivityResult) {
            this.onActivityResult.onActivityResult(result);
        }
    }
}
