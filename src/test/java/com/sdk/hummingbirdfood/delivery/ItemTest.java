/*
 * Drives the item details screen. Each test opens it for a recipe id with open, which passes only
 * the id and waits for the screen to load the rest. The test then taps buttons and checks the
 * views, the cart and favorites stored in Utils, and the intents the screen starts. Shares, the
 * photo viewer and the restaurant menu are followed through those intents, which started both
 * checks and consumes. Tests that take the server down restore it in finally, because the server
 * is shared across the run.
 */
package com.sdk.hummingbirdfood.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sdk.hummingbirdfood.delivery.data.Utils;
import com.sdk.hummingbirdfood.delivery.model.Cart;
import com.sdk.hummingbirdfood.delivery.model.Recipe;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ItemTest extends AppTest {

    /** Opens the item screen as navigate does and waits for get_item_info to fill it. */
    private static ActivityRecipeDetails open(int id) {
        // Only the id is set, so the name, price and restaurant must come from the server.
        Recipe recipe = new Recipe();
        recipe.setId(id);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityRecipeDetails.class);
        ActivityRecipeDetails activity = start(ActivityRecipeDetails.class, intent.putExtra(ActivityRecipeDetails.EXTRA_OBJCT, recipe));
        waitFor(() -> activity.findViewById(R.id.restaurantName).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the view the given number of times in a row, with no looper run between the clicks.
     */
    private static void tap(Activity activity, int id, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(id).performClick();
        }
    }

    /**
     * Fails unless the next started intent targets expected, and returns that intent so the test
     * can start the screen with it.
     */
    private static Intent started(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void addsItemToCartWithChosenQuantity() {
        ActivityRecipeDetails activity = open(7);
        List<String> shown = texts(activity.findViewById(R.id.itemContent));
        // Item 7 opens at quantity 2 and, as the quantity test shows, stops at 5.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Four Cheese Pizza", "Sweet Corner (560078)", "380.0", "5", "2")));
        tap(activity, R.id.buttonIncreaseQuantity, 1);
        tap(activity, R.id.addToCartButton, 1);
        // One increase from 2 gives the stored quantity of 3.
        Cart cart = Utils.getInstance().getAllCartItems().get(0);
        assertEquals(7, cart.getCartRecipe().getId());
        assertEquals(3, cart.getQuantity());
        assertEquals("Go to Cart", text(activity, R.id.addToCartButton));
        // Once the item is added, the same button opens the cart instead of adding again.
        tap(activity, R.id.addToCartButton, 1);
        started(activity, ActivityCart.class);
        tap(activity, R.id.addMoreItems, 1);
        // Add more items returns to the main screen with the flag showing it came from the cart.
        assertTrue(started(activity, ActivityMain.class).getBooleanExtra("isFromCart", false));
    }

    @Test
    public void quantityStaysBetweenMinimumAndStockAndZeroStockIsOutOfStock() {
        ActivityRecipeDetails activity = open(7);
        // A decrease from the minimum of 2 stays at 2. Four increases would reach 6 but stop at 5.
        tap(activity, R.id.buttonDecreaseQuantity, 1);
        assertEquals("2", text(activity, R.id.selectedQuantity));
        tap(activity, R.id.buttonIncreaseQuantity, 4);
        assertEquals("5", text(activity, R.id.selectedQuantity));
        // Item 11 has no stock, so its button is disabled and labelled Out of Stock.
        ActivityRecipeDetails outOfStock = open(11);
        assertEquals("Out of Stock", text(outOfStock, R.id.addToCartButton));
        assertFalse(outOfStock.findViewById(R.id.addToCartButton).isEnabled());
    }

    @Test
    public void offlineShowsNoConnectionAndRetryReloads() {
        NetworkInfo network = setNetwork(null);
        ActivityRecipeDetails activity = open(1);
        assertEquals("No Connection", text(activity, R.id.addToCartButton));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noConnectionLayout).getVisibility());
        setNetwork(network);
        // Retrying after the network is restored must load the item and bring back the normal
        // button.
        tap(activity, R.id.btnRefresh, 1);
        waitFor(() -> text(activity, R.id.addToCartButton).equals("Add to Cart"));
        assertEquals(View.GONE, activity.findViewById(R.id.noConnectionLayout).getVisibility());
    }

    @Test
    public void favoriteButtonTogglesFavorite() {
        ActivityRecipeDetails activity = open(2);
        FloatingActionButton fab = activity.findViewById(R.id.fab);
        Recipe recipe = activity.getIntent().getParcelableExtra(ActivityRecipeDetails.EXTRA_OBJCT);
        // Each tap flips the favorite state and switches the icon between the filled and the
        // outline drawable.
        fab.performClick();
        assertTrue(Utils.getInstance().isFavorite(recipe));
        assertEquals(R.drawable.ic_nav_favorites, shadowOf(fab.getDrawable()).getCreatedFromResId());
        fab.performClick();
        assertFalse(Utils.getInstance().isFavorite(recipe));
        assertEquals(R.drawable.ic_nav_favorites_outline, shadowOf(fab.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void sharesTextOrPhotoAndText() {
        ActivityRecipeDetails textOnly = open(4);
        // Shared before the write-storage permission is granted. The intent wrapped in the chooser
        // carries the name, the description, a blank line and the tagline.
        shadowOf(textOnly).clickMenuItem(R.id.action_share);
        Intent send = shadowOf(textOnly).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Chicken Tikka Pizza\nTandoori chicken tikka and onion.\n\nOrder on Quickbite Now!", send.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityRecipeDetails withPhoto = open(1);
        ViewPager pager = withPhoto.findViewById(R.id.itemImagesViewPager);
        waitFor(() -> pager.findViewWithTag(pager.getCurrentItem()) != null);
        shadowOf(withPhoto).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(withPhoto).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Margherita Pizza\n"));
        assertEquals("image/jpeg", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://media/"));
    }

    @Test
    public void aServerErrorShowsAMessageAndShareWithNoPhotoShownSendsTheText() {
        Recipe recipe = new Recipe();
        recipe.setId(1);
        recipe.setName("Margherita Pizza");
        // A photo list holding one empty path, so no photo is shown and the share falls back to
        // text.
        recipe.setPhoto(Arrays.asList(""));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Taken down before the screen starts, so its first load fails with the toast checked
        // below.
        server.setDown(true);
        try {
            ActivityRecipeDetails activity = start(ActivityRecipeDetails.class, new Intent(RuntimeEnvironment.getApplication(),
                    ActivityRecipeDetails.class).putExtra(ActivityRecipeDetails.EXTRA_OBJCT, recipe));
            waitFor(() -> "Some error occurred. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
            shadowOf(activity).clickMenuItem(R.id.action_share);
            Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("text/plain", send.getType());
            // The recipe has no description, so the text is the name, a blank line and the
            // tagline.
            assertEquals("Margherita Pizza\n\nOrder on Quickbite Now!", send.getStringExtra(Intent.EXTRA_TEXT));
        } finally {
            server.setDown(false);
        }
    }

    @Test
    public void tappedPhotoOpensViewerAtItsIndex() {
        // The first photo is loaded anew, after the second page is made.
        Picasso.with(RuntimeEnvironment.getApplication()).invalidate(server.url().replace("dashboard/api/v1/", "photos/e53935.png"));
        ActivityRecipeDetails activity = open(1);
        ViewPager pager = activity.findViewById(R.id.itemImagesViewPager);
        // Pager pages are tagged with their position, and both pages must exist before their
        // progress bars are checked.
        waitFor(() -> pager.findViewWithTag(0) != null && pager.findViewWithTag(1) != null);
        for (int i = 0; i < pager.getChildCount(); i++) {
            assertEquals(View.GONE, pager.getChildAt(i).findViewById(R.id.itemImageProgrssBar).getVisibility());
        }
        // Tapping page 1 must open the viewer on photo 1 of the item's two photos.
        pager.findViewWithTag(1).performClick();
        ActivityPhotoView viewer = start(ActivityPhotoView.class, started(activity, ActivityPhotoView.class));
        ViewPager photos = viewer.findViewById(R.id.photoViewPager);
        assertEquals(2, photos.getAdapter().getCount());
        assertEquals(1, photos.getCurrentItem());
    }

    @Test
    public void restaurantNameOpensThatRestaurantsMenuPaged() {
        ActivityRecipeDetails item = open(1);
        // Counted before opening, so the two page requests this menu sends can be picked out.
        int before = server.requests("getMenu").size();
        item.findViewById(R.id.restaurantName).performClick();
        ActivityRestaurantDetails activity = start(ActivityRestaurantDetails.class, started(item, ActivityRestaurantDetails.class));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(10, list.getAdapter().getItemCount());
        // Scrolling past the first ten rows asks for the second page, which brings the one
        // remaining item.
        list.scrollBy(0, 5000);
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        for (Map<String, String> request : server.requests("getMenu").subList(before, before + 2)) {
            // The first-page and second-page requests must both carry the tapped item's restaurant
            // id.
            assertEquals("1", request.get("resturent_id"));
        }
    }
}
