package com.sdk.hummingbirdfood.delivery;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.sdk.hummingbirdfood.delivery.data.Utils;
import com.sdk.hummingbirdfood.delivery.fragment.CategoriesFragment;
import com.sdk.hummingbirdfood.delivery.fragment.ExploreFragment;
import com.sdk.hummingbirdfood.delivery.fragment.FavoritesFragment;
import com.sdk.hummingbirdfood.delivery.fragment.HomeFragment;
import com.sdk.hummingbirdfood.delivery.fragment.ProfileFragment;

/**
 * The launcher: a toolbar and a drawer whose items show their screens in frame_content_profile.
 * ProfileFragment opens its own sub-screens into that same container.
 */
public class ActivityMain extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawer;
    private NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The screens read the profile from memory, which is empty after a restart.
        if (Utils.getInstance().isLoggedIn()) {
            Utils.getInstance().copyPrefsToApp();
        }

        if (savedInstanceState == null) {
            if (getIntent().getBooleanExtra("isFromCart", false)) {
                displayFragment(R.id.nav_explore, getString(R.string.title_explore));
            } else {
                displayFragment(R.id.nav_home, getString(R.string.title_home));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The login screen may have changed the state since the menu was last shown.
        updateLoginItems();
    }

    /**
     * Log in shows only when logged out, log out only when logged in.
     */
    private void updateLoginItems() {
        Menu menu = navigationView.getMenu();
        boolean loggedIn = Utils.getInstance().isLoggedIn();
        menu.findItem(R.id.nav_login).setVisible(!loggedIn);
        menu.findItem(R.id.nav_logout).setVisible(loggedIn);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawer.closeDrawers();
        displayFragment(item.getItemId(), item.getTitle().toString());
        return true;
    }

    /**
     * Shows the screen of a drawer item and sets the title. Profile and My orders need a login,
     * and log in opens the login screen.
     */
    public void displayFragment(int id, String title) {
        Fragment fragment;
        if (id == R.id.nav_explore) {
            fragment = new ExploreFragment();
        } else if (id == R.id.nav_category) {
            fragment = new CategoriesFragment();
        } else if (id == R.id.nav_favorites) {
            fragment = new FavoritesFragment();
        } else if (id == R.id.nav_profile || id == R.id.nav_orders) {
            if (!Utils.getInstance().isLoggedIn()) {
                startActivity(new Intent(this, ActivityLogin.class));
                return;
            }
            fragment = new ProfileFragment();
            Bundle args = new Bundle();
            args.putBoolean("gotoOrders", id == R.id.nav_orders);
            fragment.setArguments(args);
        } else if (id == R.id.nav_login) {
            startActivity(new Intent(this, ActivityLogin.class));
            return;
        } else if (id == R.id.nav_logout) {
            Utils.getInstance().logOut();
            updateLoginItems();
            displayFragment(R.id.nav_home, getString(R.string.title_home));
            return;
        } else {
            fragment = new HomeFragment();
        }
        showFragment(fragment, title);
    }

    /**
     * Replaces the content with the fragment, dropping the sub-screens a profile left behind.
     */
    public void showFragment(Fragment fragment, String title) {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_content_profile, fragment).commit();
        getSupportActionBar().setTitle(title);
    }
}
