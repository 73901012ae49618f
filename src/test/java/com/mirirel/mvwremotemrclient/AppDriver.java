package com.mirirel.mvwremotemrclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Drives the app's screens as a user does: the launcher start, the screens each one starts, results
 * handed back, dialog buttons, and the replies that arrive from the worker thread.
 */
class AppDriver {

    /** Starts the app at the manifest's launcher activity, as a tap on its icon does. */
    static Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("no launcher activity", intent);
        return start(intent);
    }

    static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the screen that the given one started last, which must be of the given class. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(expected.getSimpleName() + " was not started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return expected.cast(start(intent));
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    static void returnResult(Activity parent, Activity child) {
        assertTrue(child.getClass().getSimpleName() + " did not finish", child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Runs what is due on the main thread, the clock moving on by a tenth of a second. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Lets the worker thread and the main thread run until the condition holds. */
    static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
        idle();
    }

    /** Taps the row of a list whose item's toString or text matches. */
    static void clickItem(Activity activity, int listId, int position) {
        AdapterView<?> list = activity.findViewById(listId);
        shadowOf(list).populateItems();
        assertTrue(shadowOf(list).performItemClick(position));
        idle();
    }

    /** The dialog shown under the tag (or the last one shown when the tag is null). */
    static DialogFragment dialog(FragmentActivity activity, String tag) {
        DialogFragment found = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && (tag == null || tag.equals(f.getTag()))) {
                found = (DialogFragment) f;
            }
        }
        return found;
    }

    static String dialogMessage(FragmentActivity activity, String tag) {
        DialogFragment d = dialog(activity, tag);
        assertNotNull("no dialog " + tag, d);
        return d instanceof COkDialogFragment ? ((COkDialogFragment) d).message : ((CYesNoDialogFragment) d).message;
    }

    /** Presses a button (AlertDialog.BUTTON_POSITIVE or NEGATIVE) of the dialog shown under the tag. */
    static void press(FragmentActivity activity, String tag, int which) {
        idle();
        DialogFragment d = dialog(activity, tag);
        assertNotNull("no dialog " + tag, d);
        ((AlertDialog) d.getDialog()).getButton(which).performClick();
        idle();
    }

    /** Makes the screen's window visible and focused, as the top screen is on a device (drop-downs need it). */
    static void focusWindow(Activity activity) {
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        activity.getWindow().getDecorView().getViewRootImpl().windowFocusChanged(true);
        idle();
    }

    /** Taps a row of an AutoCompleteTextView's drop-down, as a user picks a suggestion. */
    static void pickSuggestion(AutoCompleteTextView view, int position) {
        ListPopupWindow popup = ReflectionHelpers.getField(view, "mPopup");
        assertTrue("no drop-down shown", popup.isShowing());
        shadowOf(popup.getListView()).populateItems();
        assertTrue(shadowOf(popup.getListView()).performItemClick(position));
        idle();
    }
}
