/*
 * Robolectric tests of the main screen's navigation drawer. Each test gets an ActivityMain from
 * the inherited helpers, picks drawer items with select, then waits until the fragment in
 * frame_content_profile and the action-bar title match. They cover the launch intent from the
 * manifest, the isFromCart extra, the login gate on three drawer items, logging out, and
 * re-reading favorites on resume. Login state is set with logIn and read back through
 * Utils.getInstance(), so the same drawer item acts differently before and after that call within
 * one test.
 */
package com.sdk.hummingbirdfood.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sdk.hummingbirdfood.delivery.data.Utils;
import com.sdk.hummingbirdfood.delivery.fragment.CategoriesFragment;
import com.sdk.hummingbirdfood.delivery.fragment.ExploreFragment;
import com.sdk.hummingbirdfood.delivery.fragment.FavoritesFragment;
import com.sdk.hummingbirdfood.delivery.fragment.HomeFragment;
import com.sdk.hummingbirdfood.delivery.fragment.OrdersFragment;
import com.sdk.hummingbirdfood.delivery.fragment.ProfileFragment;
import com.sdk.hummingbirdfood.delivery.model.Recipe;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MainTest extends AppTest {

    @Test
    public void launcherStartsThroughTheManifestOnHome() {
        Context context = RuntimeEnvironment.getApplication();
        // The application object for the run must be Utils. getLaunchIntentForPackage then
        // resolves the launcher activity from the manifest, so a changed application class or
        // launcher entry fails here.
        assertTrue(context instanceof Utils);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(ActivityMain.class.getName(), launch.getComponent().getClassName());
        ActivityMain activity = start(ActivityMain.class, launch);
        assertEquals("Home", activity.getSupportActionBar().getTitle());
        // With no extras on the launch intent, Home must be the fragment in the shared container.
        assertTrue(shown(activity) instanceof HomeFragment);
    }

    @Test
    public void drawerOpensEachScreen() {
        ActivityMain activity = start(ActivityMain.class, null);
        select(activity, R.id.nav_explore);
        assertScreen(activity, "Explore", ExploreFragment.class);
        select(activity, R.id.nav_category);
        assertScreen(activity, "Categories", CategoriesFragment.class);
        select(activity, R.id.nav_favorites);
        assertScreen(activity, "Favorites", FavoritesFragment.class);
        select(activity, R.id.nav_home);
        assertScreen(activity, "Home", HomeFragment.class);

        // Logged out, profile and orders ask for a login.
        select(activity, R.id.nav_profile);
        // getNextStartedActivity removes the oldest recorded intent. Each of these three checks
        // therefore consumes one ActivityLogin launch, so a second launch from one item would be
        // seen by the next check.
        assertEquals(ActivityLogin.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        select(activity, R.id.nav_orders);
        assertEquals(ActivityLogin.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        select(activity, R.id.nav_login);
        assertEquals(ActivityLogin.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Login happens after the activity started, so the profile item must check login state
        // when it is selected, not when the activity starts.
        logIn("jane@example.com");
        select(activity, R.id.nav_profile);
        assertScreen(activity, "Profile", ProfileFragment.class);
        // My orders opens the profile, which opens the orders above itself: Back returns to it.
        select(activity, R.id.nav_orders);
        assertScreen(activity, "My orders", OrdersFragment.class);
        activity.onBackPressed();
        // Back pops only the orders fragment, leaving the profile below it; the transaction may
        // settle later, hence waitFor.
        waitFor(() -> shown(activity) instanceof ProfileFragment);
    }

    @Test
    public void isFromCartOpensExplore() {
        // With isFromCart set to true, the activity starts on Explore instead of Home.
        ActivityMain activity = start(ActivityMain.class, new Intent().putExtra("isFromCart", true));
        assertScreen(activity, "Explore", ExploreFragment.class);
    }

    @Test
    public void logOutClearsTheLogin() {
        // Logging in before start means the drawer menu is built for a logged-in user: logout
        // shown, login hidden.
        logIn("jane@example.com");
        ActivityMain activity = start(ActivityMain.class, null);
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        assertTrue(navigationView.getMenu().findItem(R.id.nav_logout).isVisible());
        assertFalse(navigationView.getMenu().findItem(R.id.nav_login).isVisible());

        // Logout must clear the login in Utils, swap the two menu items back and return to Home.
        select(activity, R.id.nav_logout);
        assertFalse(Utils.getInstance().isLoggedIn());
        assertFalse(navigationView.getMenu().findItem(R.id.nav_logout).isVisible());
        assertTrue(navigationView.getMenu().findItem(R.id.nav_login).isVisible());
        assertScreen(activity, "Home", HomeFragment.class);
    }

    @Test
    public void favoritesListsTheStoredFavorites() {
        // The controller is kept so the same activity can later be paused and resumed; setup runs
        // it through create, start and resume.
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain activity = controller.get();
        select(activity, R.id.nav_favorites);
        waitFor(() -> shown(activity) instanceof FavoritesFragment);
        // Before any recipe is added, the empty-favorites view is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyFavorites).getVisibility());

        // Adds two recipes, ids 1 and 2, after the favorites screen has already drawn.
        for (int id = 1; id <= 2; id++) {
            Recipe recipe = new Recipe();
            recipe.setId(id);
            recipe.setName("Favorite " + id);
            Utils.getInstance().addToFavorites(recipe);
        }
        // Coming back to the screen reads the favorites again.
        controller.pause().resume();
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerView);
        // Waiting for the last added name first; then the adapter must hold exactly 2 rows and the
        // empty view must be GONE.
        waitFor(() -> texts(recyclerView).contains("Favorite 2"));
        assertEquals(2, recyclerView.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.emptyFavorites).getVisibility());
    }

    private static Fragment shown(ActivityMain activity) {
        // Every drawer screen uses this one container, so whichever fragment sits there is the one
        // shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_content_profile);
    }

    private static void assertScreen(ActivityMain activity, String title, Class<? extends Fragment> screen) {
        // Waits for the fragment first, because the swap can land after select returns; the title
        // is checked only after that.
        waitFor(() -> screen.isInstance(shown(activity)));
        assertEquals(title, activity.getSupportActionBar().getTitle());
    }
}
