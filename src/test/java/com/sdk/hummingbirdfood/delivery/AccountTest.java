/*
 * Drives the login and profile screens under Robolectric, using AppTest helpers such as start,
 * select, texts, waitFor and logIn. The first test logs in through the Facebook dialog, then
 * checks that Utils stores the profile and that the drawer and profile screen show it. The second
 * checks that a login without an email, or a cancelled one, leaves the user logged out. The third
 * loads the profile photo from the server behind server.url() and then edits the profile.
 */
package com.sdk.hummingbirdfood.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ImageView;

import com.facebook.login.LoginManager;
import com.sdk.hummingbirdfood.delivery.data.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

    /**
     * Joins the texts under the profile frame into one string, so a check can look for a name with
     * contains.
     */
    static String profileText(ActivityMain main) {
        return texts(main.findViewById(R.id.frame_content_profile)).toString();
    }

    private static AlertDialog clickFacebook(ActivityLogin login) {
        login.findViewById(R.id.btnFacebook).performClick();
        // The Facebook button should open a dialog, and the latest dialog Robolectric recorded is
        // taken to be that one.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void logInThroughFacebookStoresProfileAndShowsIt() {
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain main = controller.get();
        select(main, R.id.nav_profile);
        // While logged out, choosing the profile must start ActivityLogin rather than show the
        // profile.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), intent.getComponent().getClassName());

        ActivityLogin login = start(ActivityLogin.class, intent);
        AlertDialog dialog = clickFacebook(login);
        ((EditText) dialog.findViewById(LoginManager.EMAIL_FIELD)).setText("ann@example.com");
        ((EditText) dialog.findViewById(LoginManager.FIRST_NAME_FIELD)).setText("Ann");
        ((EditText) dialog.findViewById(LoginManager.LAST_NAME_FIELD)).setText("Lee");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The login screen finishes only after a successful login, so this waits for that point.
        waitFor(login::isFinishing);

        Utils u = Utils.getInstance();
        assertTrue(u.isLoggedIn());
        assertEquals("Ann Lee", u.getProfile().getFirstName() + " " + u.getProfile().getLastName());
        // The stored id is the email typed into the dialog.
        assertEquals("ann@example.com", u.getId());

        // Pausing and resuming lets the main screen update its drawer for the logged-in state
        // before the menu is checked.
        controller.pause().resume();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.nav_logout).isVisible());
        assertFalse(menu.findItem(R.id.nav_login).isVisible());
        select(main, R.id.nav_profile);
        assertTrue(profileText(main).contains("Ann Lee"));
    }

    @Test
    public void logInWithoutEmailOrCancelledStaysLoggedOut() {
        ActivityLogin login = start(ActivityLogin.class, null);
        // No email is typed, so the positive button must be refused with a toast; the dialog is
        // then opened again to test cancelling.
        clickFacebook(login).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Email is required".equals(ShadowToast.getTextOfLatestToast()));
        clickFacebook(login).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> "Login cancelled.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Utils.getInstance().isLoggedIn());
        // The login screen must stay open after both refusals.
        assertFalse(login.isFinishing());
    }

    @Test
    public void profilePhotoAndEditProfileRefusingEmptyFirstName() {
        // Builds the photo address by replacing the API path in the server's url with a photo path
        // on the same server.
        Utils.getInstance().setImgUrl(server.url().replace("dashboard/api/v1/", "photos/ff0000.png"));
        logIn("jane@example.com");
        ActivityMain main = start(ActivityMain.class, null);
        select(main, R.id.nav_profile);
        ImageView photo = main.findViewById(R.id.profile_photo);
        waitFor(() -> photo.getDrawable() != null
                && photo.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));

        main.findViewById(R.id.editProfile).performClick();
        waitFor(() -> main.findViewById(R.id.firstName) != null);
        EditText first = main.findViewById(R.id.firstName);
        EditText last = main.findViewById(R.id.lastName);
        assertEquals("Jane Doe", first.getText() + " " + last.getText());

        // A single space trims to empty, so Save must set an error and keep the last name at Doe
        // even though it was edited to Smith.
        first.setText(" ");
        last.setText("Smith");
        main.findViewById(R.id.btnSave).performClick();
        assertNotNull(first.getError());
        assertEquals("Doe", Utils.getInstance().getProfile().getLastName());

        first.setText("Janet");
        ((EditText) main.findViewById(R.id.phone)).setText("555");
        main.findViewById(R.id.btnSave).performClick();
        // The form leaving the view hierarchy shows that the back stack was popped after a valid
        // save.
        waitFor(() -> main.findViewById(R.id.firstName) == null);
        assertTrue(profileText(main).contains("Janet Smith"));
        assertEquals("555", Utils.getInstance().getProfile().getPhone());
    }
}
