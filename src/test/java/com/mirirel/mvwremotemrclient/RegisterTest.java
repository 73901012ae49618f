/*
 * Walks the first-run flow of consent, then the registration form, and reads the stored record
 * back through CMasterSystem. registerNewUser fills all five fields. The second test leaves only
 * the mobile field empty and checks that just that field is flagged and no record is stored.
 */
package com.mirirel.mvwremotemrclient;

import static com.mirirel.mvwremotemrclient.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    static ActivityRegister registerNewUser() {
        // The cast assumes a fresh install opens the registration screen first.
        ActivityRegister register = (ActivityRegister) launch();
        ActivityConsent consent = next(register, ActivityConsent.class);
        click(consent, R.id.btnConfirm);
        // Hands the consent screen's result back to the registration screen, as the system would
        // on return.
        returnResult(register, consent);
        type(register, R.id.txtUserName, "Ravi Kumar");
        type(register, R.id.txtShortAddr, "Pune");
        type(register, R.id.txtCompany, "Acme Pharma");
        type(register, R.id.txtMobile, "9800000001");
        type(register, R.id.txtEmail, "ravi@example.com");
        click(register, R.id.btnRegister);
        return register;
    }

    @Test
    public void newUserConsentsRegistersAndNextStartGoesToMainMenu() {
        ActivityRegister register = registerNewUser();
        assertTrue(register.isFinishing());
        next(register, ActivityMainMenu.class);

        CMasterSystem system = new CMasterSystem(register.getApplicationContext());
        assertTrue(system.GetSystemRecord());
        assertEquals("Ravi Kumar", system.m_strRegiName);
        assertEquals("ravi@example.com", system.m_strEmail);

        // With the record now stored, a second launch finishes at once and goes to the main menu
        // instead of asking to register.
        Activity second = launch();
        assertTrue(second.isFinishing());
        next(second, ActivityMainMenu.class);
    }

    @Test
    public void emptyFieldIsFlaggedAndNothingSaved() {
        ActivityRegister register = (ActivityRegister) launch();
        ActivityConsent consent = next(register, ActivityConsent.class);
        click(consent, R.id.btnConfirm);
        returnResult(register, consent);
        type(register, R.id.txtUserName, "Ravi Kumar");
        type(register, R.id.txtShortAddr, "Pune");
        type(register, R.id.txtCompany, "Acme Pharma");
        type(register, R.id.txtEmail, "ravi@example.com");
        click(register, R.id.btnRegister);

        // Mobile, the one field left empty, carries an error; email, which was filled, has none.
        assertNotNull(((EditText) register.findViewById(R.id.txtMobile)).getError());
        assertNull(((EditText) register.findViewById(R.id.txtEmail)).getError());
        assertFalse(register.isFinishing());
        assertNull(shadowOf(register).getNextStartedActivity());
        // GetSystemRecord returning false shows that no record was stored.
        assertFalse(new CMasterSystem(register.getApplicationContext()).GetSystemRecord());
    }
}
