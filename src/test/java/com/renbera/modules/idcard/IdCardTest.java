/*
 * Checks the member-card module's two states: before a card exists the welcome copy shows, and the
 * first click on create only reveals the code input. A second click with a code entered makes the
 * card, swaps the copy, shows the code and hides the button. Starting the module again still shows
 * the card, so it is kept beyond one screen.
 */
package com.renbera.modules.idcard;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renbera.general.ModuleIntent;
import com.renbera.general.R;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(host.AppTestRunner.class)
public class IdCardTest {

    private static String text(IdCard screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheWelcomeCopyUntilACardIsCreatedAndTheCreatedCopyAfter() throws Exception {
        IdCard screen = Host.start(ModuleIntent.of("45"));
        assertEquals("Member Card", text(screen, R.id.feature_title));
        assertEquals("Welcome!\nEnter your member number to create your card.", text(screen, R.id.id_card_copy));

        screen.findViewById(R.id.id_card_create_button).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.id_card_code_input).getVisibility());

        ((EditText) screen.findViewById(R.id.id_card_code_input)).setText("M-2041");
        screen.findViewById(R.id.id_card_create_button).performClick();
        assertEquals("Show this card at the front desk.", text(screen, R.id.id_card_copy));
        assertEquals("M-2041", text(screen, R.id.id_card_code));
        assertEquals(View.GONE, screen.findViewById(R.id.id_card_create_button).getVisibility());

        // A fresh screen for the same module reads the stored card instead of starting from the
        // welcome copy.
        IdCard again = Host.start(ModuleIntent.of("45"));
        assertEquals("Show this card at the front desk.", text(again, R.id.id_card_copy));
        assertEquals("M-2041", text(again, R.id.id_card_code));
    }
}
