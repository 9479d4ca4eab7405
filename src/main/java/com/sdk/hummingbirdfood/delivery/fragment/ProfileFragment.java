/*
 * Shows the logged-in customer's photo and name, and opens the orders, edit-profile and addresses
 * screens by replacing the frame_content_profile container through the activity's support fragment
 * manager. A "gotoOrders" argument opens the orders screen as soon as the view is created. Each
 * screen is opened through openFragment, which adds the transaction to the back stack so Back
 * returns to the profile.
 */
package com.sdk.hummingbirdfood.delivery.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.hummingbirdfood.delivery.R;
import com.sdk.hummingbirdfood.delivery.data.Utils;
import com.sdk.hummingbirdfood.delivery.model.Profile;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * A fragment containing the profile details.
 */
public class ProfileFragment extends Fragment {

    private View headerView;
    private View view;
    private ProgressDialog pDialog;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private CircleImageView profilePic;
    private Profile loggedInProfile;
    private TextView name, notLoggedIn;
    private LinearLayout editProfile;
    private LinearLayout viewOrders;
    private LinearLayout editAddresses;

    public ProfileFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_profile, container, false);

        profilePic = view.findViewById(R.id.profile_photo);
        name = view.findViewById(R.id.username);
        editProfile = view.findViewById(R.id.editProfile);
        viewOrders = view.findViewById(R.id.viewOrders);
        editAddresses = view.findViewById(R.id.editAddresses);

        // The profile itself is used without a null check, so getProfile must return an object
        // here. Only its fields are checked below.
        loggedInProfile = Utils.getInstance().getProfile();

        Bundle extras = getArguments();
        if (extras != null) {
            boolean gotoOrders = extras.getBoolean("gotoOrders", false);

            if (gotoOrders) {
                // The flag is removed from the arguments so a later onCreateView on this instance
                // does not jump to the orders screen again.
                extras.remove("gotoOrders");
                OrdersFragment myOrdersFragment = new OrdersFragment();
                openFragment(myOrdersFragment);
            }
        }

        // A photo is loaded only for a non-blank URL. If Picasso fails to load it, the placeholder
        // drawable is shown.
        if (loggedInProfile.getImageUrl() != null) {
            if (loggedInProfile.getImageUrl().trim().length() != 0) {
                Picasso.with(getActivity()).load(loggedInProfile.getImageUrl())
                        .error(R.drawable.hummingbird_logo_no_image)
                        .noFade()
                        .into(profilePic);
            }
        }

        initpDialog();

        if (loggedInProfile.getFirstName() != null) {
            // Only the first name decides whether the name line is filled in.
            name.setText(String.format("%s %s",
                    loggedInProfile.getFirstName(),
                    loggedInProfile.getLastName()));
        }

        editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditProfileFragment editProfileFragment = new EditProfileFragment();
                openFragment(editProfileFragment);
            }
        });

        viewOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrdersFragment myOrdersFragment = new OrdersFragment();
                openFragment(myOrdersFragment);
            }
        });

        editAddresses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the addresses screen checks for a connection before opening. The profile
                // and orders screens open regardless.
                if (Utils.getInstance().isOnline(getActivity())) {
                    AddressesFragment addressesFragment = new AddressesFragment();
                    openFragment(addressesFragment);
                } else {
                    Toast.makeText(getActivity(),
                            "No internet connection.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    private void openFragment(Fragment fragment) {
        // getActivity must be non-null, which holds while the fragment is attached and handling
        // clicks.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // The last two animations play when the back stack is popped.
        fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.replace(R.id.frame_content_profile, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * initialize progress dialog
     */
    private void initpDialog() {
        // Progress dialog
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getString(R.string.please_wait));
        // The dialog cannot be dismissed with Back or an outside touch. It closes only through
        // hidepDialog.
        pDialog.setCancelable(false);
    }

    /**
     * helper method to show progress dialog
     */
    protected void showpDialog() {
        // initpDialog must have run first, or pDialog is null. The isShowing guard makes repeated
        // calls do nothing.
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    /**
     * helper method to hide progress dialog
     */
    protected void hidepDialog() {
        // Like showpDialog, this does nothing if the dialog is already in the wanted state.
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }
}
