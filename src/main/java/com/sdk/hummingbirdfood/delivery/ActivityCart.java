package com.sdk.hummingbirdfood.delivery;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.sdk.hummingbirdfood.delivery.adapter.CartItemAdapter;
import com.sdk.hummingbirdfood.delivery.data.Utils;
import com.sdk.hummingbirdfood.delivery.model.Cart;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored cart: quantities between each item's minimum and its stock, delete, a name filter,
 * and the items total, delivery charge and grand total.
 */
public class ActivityCart extends AppCompatActivity {

    private CartItemAdapter mAdapter;
    private TextView itemsTotal, deliveryCharge, grandTotal;
    private View cartContent, emptyCart;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Cart");

        itemsTotal = findViewById(R.id.itemsTotal);
        deliveryCharge = findViewById(R.id.deliveryCharge);
        grandTotal = findViewById(R.id.grandTotal);
        cartContent = findViewById(R.id.cartContent);
        emptyCart = findViewById(R.id.emptyCart);
        recyclerView = findViewById(R.id.cartRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Reads the stored cart again each time the screen shows, since another cart screen may have
     * changed it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        List<Cart> cartItems = Utils.getInstance().getAllCartItems();
        if (cartItems == null) {
            cartItems = new ArrayList<>();
        }
        mAdapter = new CartItemAdapter(this, cartItems);
        mAdapter.setOnItemClickListener(new CartItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Cart obj, int position) {
                ActivityRecipeDetails.navigate(ActivityCart.this, view, obj.getCartRecipe());
            }

            @Override
            public void increaseQuantity(CartItemAdapter.ViewHolder holder, Cart obj, int position) {
                if (obj.getQuantity() < obj.getCartRecipe().getQuantity()) {
                    changeQuantity(obj, obj.getQuantity() + 1, position);
                }
            }

            @Override
            public void decreaseQuantity(CartItemAdapter.ViewHolder holder, Cart obj, int position) {
                if (obj.getQuantity() > obj.getCartRecipe().getMinimumQuantity()) {
                    changeQuantity(obj, obj.getQuantity() - 1, position);
                }
            }

            @Override
            public void deleteItem(CartItemAdapter.ViewHolder holder, Cart obj, int position) {
                Utils.getInstance().removeItemFromCart(obj);
                mAdapter.remove(obj);
                updateTotals();
            }
        });
        recyclerView.setAdapter(mAdapter);
        updateTotals();
    }

    /**
     * Stores the new quantity, then redraws the row and the totals.
     */
    private void changeQuantity(Cart cart, int quantity, int position) {
        Utils.getInstance().updateCartItem(cart, quantity);
        cart.setQuantity(quantity);
        mAdapter.notifyItemChanged(position);
        updateTotals();
    }

    private void updateTotals() {
        Utils utils = Utils.getInstance();
        double total = utils.getCartTotalPrice();
        double charges = utils.getExtraCharges();
        itemsTotal.setText(String.valueOf(utils.getFormattedPrice(total)));
        deliveryCharge.setText(String.valueOf(utils.getFormattedPrice(charges)));
        grandTotal.setText(String.valueOf(utils.getFormattedPrice(total + charges)));
        boolean empty = utils.getCartCount() == 0;
        cartContent.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyCart.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mAdapter.getFilter().filter(newText);
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
