// Stand-in for Facebook's LoginManager: asks for the account's email and names in a dialog and signs that account in, the email standing as the account id.
package com.facebook.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {
    // Ids of the dialog's fields.
    public static final int EMAIL_FIELD = android.R.id.text1;
    public static final int FIRST_NAME_FIELD = android.R.id.text2;
    public static final int LAST_NAME_FIELD = android.R.id.input;

    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * The CallbackManager is ignored here; in Facebook's SDK this callback is reached only through
     * CallbackManager.onActivityResult.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Permissions are ignored, and a dialog replaces Facebook's login screen; the trimmed email
     * becomes both the token's user id and the profile id, and an empty email gives onError.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final EditText email = field(activity, EMAIL_FIELD, "Email");
        final EditText firstName = field(activity, FIRST_NAME_FIELD, "First name");
        final EditText lastName = field(activity, LAST_NAME_FIELD, "Last name");
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding / 2, padding, 0);
        layout.addView(email);
        layout.addView(firstName);
        layout.addView(lastName);

        new AlertDialog.Builder(activity)
                .setTitle("Continue with Facebook")
                .setView(layout)
                .setPositiveButton("Log in", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String id = email.getText().toString().trim();
                        if (id.isEmpty()) {
                            callback.onError(new FacebookException("Email is required"));
                            return;
                        }
                        AccessToken token = new AccessToken(id);
                        AccessToken.setCurrentAccessToken(token);
                        Profile.setCurrentProfile(new Profile(id,
                                firstName.getText().toString().trim(), lastName.getText().toString().trim()));
                        callback.onSuccess(new LoginResult(token));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                })
                .show();
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private static EditText field(Activity activity, int id, String hint) {
        EditText field = new EditText(activity);
        field.setId(id);
        field.setHint(hint);
        field.setSingleLine(true);
        return field;
    }
}
