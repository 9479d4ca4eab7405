/*
 * Drives the cart screen and the stored cart through Robolectric. Each test fills the cart with
 * recipes built in memory by recipe and add, opens ActivityCart, taps buttons inside rows and then
 * checks both the views and the quantities Utils has stored. The cart is held by the Utils
 * singleton, so readStoredCart runs before every test. Clicks are followed by a short run of the
 * main looper through AppTest.waitFor, so adapter and total updates land before the assertions
 * read them. Totals and delivery charges are checked as the exact numbers the screen must show.
 */
package com.sdk.hummingbirdfood.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.sdk.hummingbirdfood.delivery.data.Utils;
import com.sdk.hummingbirdfood.delivery.model.Cart;
import com.sdk.hummingbirdfood.delivery.model.Category;
import com.sdk.hummingbirdfood.delivery.model.Recipe;
import com.sdk.hummingbirdfood.delivery.model.Restaurant;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CartTest extends AppTest {

    /**
     * Builds a recipe whose restaurant name and postcode follow restaurantId, so restaurant 1
     * shows in a row as "R1 (560001)". The dessert value goes straight to the category's
     * setDessert; the tests pass 1 for the dessert recipes and 0 for the rest, and the
     * extra-charge cases depend on it.
     */
    private static Recipe recipe(int id, String name, double price, int restaurantId, int dessert) {
        Recipe recipe = new Recipe();
        recipe.setId(id);
        recipe.setName(name);
        recipe.setPrice(price);
        recipe.setQuantity(Integer.MAX_VALUE); // get_item_info's stock of an unlimited item
        Restaurant restaurant = new Restaurant();
        restaurant.setId(restaurantId);
        restaurant.setName("R" + restaurantId);
        restaurant.setPostcode("56000" + restaurantId);
        recipe.setItemRestaurant(restaurant);
        recipe.setItemCategory(new Category());
        recipe.getItemCategory().setDessert(dessert);
        return recipe;
    }

    /**
     * Puts the recipe into the stored cart with the given quantity before any screen is opened.
     */
    private static void add(Recipe recipe, int quantity) {
        Utils.getInstance().addItemToCart(new Cart(recipe, quantity));
    }

    @Before
    public void readStoredCart() {
        // The in-memory cart list is static: reading the fresh stored cart empties it.
        Utils.getInstance().getCartCount();
    }

    /**
     * Reads the quantity of the first stored entry from Utils rather than from the screen, so a
     * tap is checked where it is saved. The cart must not be empty, or get(0) throws.
     */
    private static int stored() {
        return Utils.getInstance().getAllCartItems().get(0).getQuantity();
    }

    /**
     * Starts the cart screen with no intent. A waitFor whose condition is already true idles the
     * main looper exactly once for 20 ms, which lays out the list and totals before the test reads
     * them.
     */
    private static ActivityCart open() {
        ActivityCart activity = start(ActivityCart.class, null);
        waitFor(() -> true);
        return activity;
    }

    private static String text(ActivityCart activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The row must already be laid out, because findViewHolderForAdapterPosition returns null for
     * a row that has no view holder. The looper runs after the click so its effect on the stored
     * cart and the totals is in place before the next step.
     */
    private static void tapRow(ActivityCart activity, int row, int button) {
        RecyclerView list = activity.findViewById(R.id.cartRecyclerView);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(button).performClick();
        waitFor(() -> true);
    }

    @Test
    public void showsRowsAndTotals() {
        add(recipe(1, "Margherita Pizza", 180, 1, 0), 2);
        add(recipe(25, "Chocolate Brownie", 120, 3, 1), 1);
        ActivityCart activity = open();
        assertTrue(texts(activity.findViewById(R.id.cartRecyclerView)).containsAll(Arrays.asList("Margherita Pizza",
                "R1 (560001)", "180.0", "2", "360.0", "Chocolate Brownie", "R3 (560003)", "120.0", "1")));
        // Items total: 180 × 2 + 120 × 1 = 480. Adding the 100 delivery charge asserted next gives
        // the grand total of 580.
        assertEquals("480.0", text(activity, R.id.itemsTotal));
        assertEquals("100.0", text(activity, R.id.deliveryCharge));
        assertEquals("580.0", text(activity, R.id.grandTotal));
        // Row 1 is the brownie, and tapping its content must start the item screen.
        tapRow(activity, 1, R.id.cartItemContent);
        assertEquals(ActivityRecipeDetails.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void quantityStaysBetweenMinimumAndStock() {
        Recipe limited = recipe(7, "Four Cheese Pizza", 380, 3, 0);
        // Gives a stock of 3 and a minimum of 2. A decrease from 2 must stay at 2, and the second
        // of two increases must stop at 3.
        limited.setQuantity(3);
        limited.setMinimumQuantity(2);
        add(limited, 2);
        ActivityCart activity = open();
        tapRow(activity, 0, R.id.decreaseQuantity);
        assertEquals(2, stored());
        tapRow(activity, 0, R.id.increaseQuantity);
        tapRow(activity, 0, R.id.increaseQuantity);
        assertEquals(3, stored());
        // The row shows quantity 3 and its line total of 3 × 380 = 1140.
        assertTrue(texts(activity.findViewById(R.id.cartRecyclerView)).containsAll(Arrays.asList("3", "1140.0")));
        tapRow(activity, 0, R.id.decreaseQuantity);
        assertEquals(2, stored());
        // 2 × 380 = 760 for the items, plus a 50 delivery charge, gives 810.
        assertEquals("810.0", text(activity, R.id.grandTotal));
    }

    @Test
    public void searchAndDeleteDownToEmpty() {
        add(recipe(1, "Margherita Pizza", 180, 1, 0), 1);
        add(recipe(16, "Paneer Butter Masala", 220, 2, 0), 1);
        ActivityCart activity = open();
        RecyclerView list = activity.findViewById(R.id.cartRecyclerView);
        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // The query is in capitals but must still leave only the Margherita row, so matching
        // ignores case here.
        search.setQuery("PIZZA", false);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Deletes filtered row 0, which is the pizza. Clearing the query must then bring back only
        // the curry.
        tapRow(activity, 0, R.id.cartDelete);
        search.setQuery("", false);
        waitFor(() -> texts(list).contains("Paneer Butter Masala"));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("220.0", text(activity, R.id.itemsTotal));
        // With only the restaurant-2 curry left, the delivery charge is 50.
        assertEquals("50.0", text(activity, R.id.deliveryCharge));
        tapRow(activity, 0, R.id.cartDelete);
        // Deleting the last row empties the stored cart and swaps the content view for the
        // empty-cart view.
        assertEquals(0, Utils.getInstance().getCartCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyCart).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cartContent).getVisibility());
    }

    @Test
    public void aDeleteInALaterCartShowsWhenTheFirstComesBack() {
        add(recipe(1, "Margherita Pizza", 180, 1, 0), 1);
        add(recipe(16, "Paneer Butter Masala", 220, 2, 0), 1);
        // Two cart screens exist at once. The first is stopped while a second screen, reached
        // through the item screen, deletes the pizza. When the first comes back it must show that
        // change.
        ActivityController<ActivityCart> first = Robolectric.buildActivity(ActivityCart.class).setup();
        // Row 0 is the pizza. Its item screen is started from the intent this first cart sent.
        tapRow(first.get(), 0, R.id.cartItemContent);
        first.pause().stop();
        ActivityRecipeDetails item = start(ActivityRecipeDetails.class, shadowOf(first.get()).getNextStartedActivity());
        TextView goToCart = item.findViewById(R.id.addToCartButton);
        // The pizza is already in the cart, so the item screen's button must read Go to Cart, and
        // clicking it starts the second cart.
        waitFor(() -> goToCart.getText().toString().equals("Go to Cart"));
        goToCart.performClick();
        ActivityCart second = start(ActivityCart.class, shadowOf(item).getNextStartedActivity());
        tapRow(second, 0, R.id.cartDelete);
        // Restarting and resuming the first screen must re-read the cart: 220 for the curry plus
        // 50 delivery gives 270.
        first.restart().resume();
        RecyclerView list = first.get().findViewById(R.id.cartRecyclerView);
        waitFor(() -> true);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(texts(list).contains("Paneer Butter Masala"));
        assertEquals("270.0", text(first.get(), R.id.grandTotal));
    }

    @Test
    public void extraChargesPerRestaurantAndDesserts() {
        Utils utils = Utils.getInstance();
        utils.removeAllCartItems(); // with no cart stored yet
        add(recipe(1, "M", 180, 1, 0), 3);
        // A single restaurant's items give 50, even with a quantity of 3.
        assertEquals(50.0, utils.getExtraCharges(), 0);
        add(recipe(16, "P", 220, 2, 0), 1);
        // An item from a second restaurant raises the charge to 60.
        assertEquals(60.0, utils.getExtraCharges(), 0);
        utils.removeAllCartItems();
        add(recipe(25, "C", 120, 3, 1), 1);
        add(recipe(12, "C", 190, 3, 0), 1);
        add(recipe(28, "R", 420, 3, 1), 1);
        // Three items from restaurant 3, two of them desserts, give 180. Adding a restaurant-1
        // item then gives 190.
        assertEquals(180.0, utils.getExtraCharges(), 0);
        add(recipe(1, "M", 180, 1, 0), 1);
        assertEquals(190.0, utils.getExtraCharges(), 0);
    }
}
