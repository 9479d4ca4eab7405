package com.sdk.hummingbirdfood.delivery.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.sdk.hummingbirdfood.delivery.R;
import com.sdk.hummingbirdfood.delivery.data.Api;
import com.sdk.hummingbirdfood.delivery.data.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The customer's delivery addresses, and a form that adds one.
 */
public class AddressesFragment extends Fragment {

    private ArrayAdapter<String> addressesAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_addresses, container, false);
        ListView addressesList = view.findViewById(R.id.addressesList);
        final EditText newAddress = view.findViewById(R.id.newAddress);
        final EditText newPostcode = view.findViewById(R.id.newPostcode);
        addressesAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        addressesList.setAdapter(addressesAdapter);

        // get_addresses and add_address both answer with the whole list.
        final Api.Listener showAddresses = new Api.Listener() {
            @Override
            public void onAnswer(JSONObject answer) throws JSONException {
                JSONArray array = answer.getJSONArray("addresses");
                addressesAdapter.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    addressesAdapter.add(object.getString("address") + ", " + object.getString("postcode"));
                }
            }

            @Override
            public void onFailure() {
                Toast.makeText(getActivity(), "Some error occurred. Please try again.", Toast.LENGTH_SHORT).show();
            }
        };
        Api.post(getActivity(), "get_addresses", showAddresses, "customer_id", Utils.getInstance().getId());

        view.findViewById(R.id.btnAddAddress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = newAddress.getText().toString().trim();
                if (address.isEmpty()) {
                    newAddress.setError("Enter the address");
                    return;
                }
                Api.post(getActivity(), "add_address", showAddresses, "customer_id", Utils.getInstance().getId(),
                        "address", address, "postcode", newPostcode.getText().toString().trim());
                newAddress.setText("");
                newPostcode.setText("");
            }
        });
        return view;
    }
}
