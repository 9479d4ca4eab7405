/*
 * Fills a form from the profile that Utils.getInstance() returns when the view is created. On Save
 * it trims the three fields and refuses a blank first name by marking that field. Otherwise it
 * hands all three values to updateLocalProfile and pops the back stack to leave the screen.
 */
package com.sdk.hummingbirdfood.delivery.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sdk.hummingbirdfood.delivery.R;
import com.sdk.hummingbirdfood.delivery.data.Utils;
import com.sdk.hummingbirdfood.delivery.model.Profile;

/**
 * Edits the stored first name, last name and phone. The first name is required.
 */
public class EditProfileFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        final EditText firstName = view.findViewById(R.id.firstName);
        final EditText lastName = view.findViewById(R.id.lastName);
        final EditText phone = view.findViewById(R.id.phone);
        // The profile is read once, when the view is built, so the fields start from whatever it
        // holds at that moment.
        Profile profile = Utils.getInstance().getProfile();
        firstName.setText(profile.getFirstName());
        lastName.setText(profile.getLastName());
        phone.setText(profile.getPhone());

        view.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming comes before the check, so a first name of only spaces, such as " ",
                // counts as empty and is refused.
                String first = firstName.getText().toString().trim();
                if (first.isEmpty()) {
                    firstName.setError("Enter your first name");
                    // Returning here stores nothing, not even a last name or phone that was
                    // edited.
                    return;
                }
                Utils.getInstance().updateLocalProfile(first, lastName.getText().toString().trim(),
                        phone.getText().toString().trim());
                // The screen is left only after a successful save; a refused save keeps the form
                // open.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        return view;
    }
}
