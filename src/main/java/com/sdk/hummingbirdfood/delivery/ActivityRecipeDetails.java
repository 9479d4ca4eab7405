/*
 * Shows the details of one menu item and lets the user add it to the cart, mark it as a favourite
 * or share it. onCreate reads a Recipe from the launching Intent, then getItemInfo posts its id to
 * the get_item_info endpoint. The JSON reply is parsed into that same Recipe object: restaurant,
 * category, photos, price, stock and minimum quantity. setupView and a second runnable then fill
 * the views on the UI thread. Cart contents, favourites and the seen-tutorial flags all live in
 * the Utils singleton, so this screen, ActivityCart and the menu badge read shared state. The
 * recipe must be set before getItemInfo runs, because the request reads its id.
 */
package com.sdk.hummingbirdfood.delivery;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.AddToCartEvent;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.sdk.hummingbirdfood.delivery.adapter.ItemImagesAdapter;
import com.sdk.hummingbirdfood.delivery.adapter.RecipeGridAdapter;
import com.sdk.hummingbirdfood.delivery.constants.Constants;
import com.sdk.hummingbirdfood.delivery.data.Utils;
import com.sdk.hummingbirdfood.delivery.model.Cart;
import com.sdk.hummingbirdfood.delivery.model.Category;
import com.sdk.hummingbirdfood.delivery.model.Recipe;
import com.sdk.hummingbirdfood.delivery.model.Restaurant;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRecipeDetails extends AppCompatActivity implements Constants {

    /**
     * Key for the Recipe extra. It is also the shared-element transition name, used in navigate
     * and on the app bar in onCreate, so the tapped image animates into the app bar.
     */
    public static final String EXTRA_OBJCT = "com.app.sample.recipe.OBJ";
    /**
     * Second extra key, read only when the EXTRA_OBJCT extra is absent.
     */
    public static final String OBJECT_ID = "object_id";

    // activity transition
    public static void navigate(AppCompatActivity activity, View transitionImage, Recipe obj) {
        Intent intent = new Intent(activity, ActivityRecipeDetails.class);
        intent.putExtra(EXTRA_OBJCT, obj);
        // The transition name given here must equal the one set on appBarLayout in onCreate, or
        // the shared-element animation has no target to match.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, transitionImage, EXTRA_OBJCT);
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

    /**
     * One client per activity; getItemInfo and every refresh reuse it.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Starts as the parcelable passed in and is overwritten field by field with server data in
     * onResponse, so later reads see the fetched values.
     */
    private Recipe recipe;
    private Cart cartItem;
    private TextView itemName;
    private TextView restaurantName;
    private ProgressBar itemProgressBar;
    private LinearLayout itemContent;
    private LinearLayout noConnectionLayout;
    private CoordinatorLayout parentLayout;
    public Toolbar toolbar;
    private View parent_view;
    /**
     * Cart badge; stays null until onCreateOptionsMenu runs, which is why setupBadge checks for
     * null.
     */
    private TextView textCartItemCount;
    private RecyclerView moreItemsRecyclerView;
    private RecipeGridAdapter mAdapter;
    private TextView itemDescription;
    private CardView descriptionLayout;
    private AppCompatImageButton buttonIncreaseQuantity;
    private AppCompatImageButton buttonDecreaseQuantity;
    private AppCompatButton addToCart;
    private FloatingActionButton fab;
    private AppBarLayout appBarLayout;
    private CardView quantityLayout;
    private TextView moreItems;
    private LinearLayout quantities;
    private TextView addToCartButton;
    private TextView goToCartButton;
    /**
     * Count used when adding to the cart. setupView sets it to the minimum quantity, and the
     * stepper buttons change it.
     */
    private int quantity;
    private TextView availableQuantity;
    private int minQuantity;
    private TextView minimumQuantity;
    private TextView selectedQuantity;
    private AppCompatButton addMoreItems;
    private Button btnRefresh;
    private ViewPager viewPager;
    private ItemImagesAdapter itemImagesAdapter;
    /**
     * One list kept for the pager adapter; setupView clears it before refilling, so a refresh
     * replaces photos rather than appending them.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_details);
        // The content root, used as the Snackbar anchor for cart and favourite messages.
        parent_view = findViewById(android.R.id.content);

        // animation transition
        appBarLayout = findViewById(R.id.app_bar_layout);

        // Matches the name passed to makeSceneTransitionAnimation in navigate.
        ViewCompat.setTransitionName(appBarLayout, EXTRA_OBJCT);
        parentLayout = findViewById(R.id.parentLayout);

        fab = findViewById(R.id.fab);
        // Hidden until setupView has loaded the item and fabToggle has picked the right icon.
        fab.setVisibility(View.GONE);
        moreItems = findViewById(R.id.btnMoreItems);
        addMoreItems = findViewById(R.id.addMoreItems);
        addMoreItems.setVisibility(View.GONE);
        addMoreItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityRecipeDetails.this, ActivityMain.class);
                // Tells ActivityMain it was opened from here; finish() drops this screen from the
                // back stack.
                intent.putExtra("isFromCart", true);
                startActivity(intent);
                finish();
            }
        });
        noConnectionLayout = findViewById(R.id.noConnectionLayout);
        itemContent = findViewById(R.id.itemContent);
        // Content stays hidden and the spinner shows until setupView runs after a response.
        itemContent.setVisibility(View.GONE);
        itemProgressBar = findViewById(R.id.itemProgressBar);
        itemProgressBar.setVisibility(View.VISIBLE);
        descriptionLayout = findViewById(R.id.description_layout);
        quantityLayout = findViewById(R.id.quantityLayout);
        itemDescription = findViewById(R.id.item_description);
        itemName = findViewById(R.id.itemName);
        restaurantName = findViewById(R.id.restaurantName);
        // Hidden until a reply is parsed, because the click below reads
        // recipe.getItemRestaurant(), which is set only in onResponse.
        restaurantName.setVisibility(View.GONE);
        restaurantName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityRestaurantDetails.navigate(ActivityRecipeDetails.this, view, recipe.getItemRestaurant());
            }
        });
        viewPager = findViewById(R.id.itemImagesViewPager);
        btnRefresh = findViewById(R.id.btnRefresh);

        addToCart = findViewById(R.id.addToCartButton);
        addToCart.setVisibility(View.GONE);
        quantities = findViewById(R.id.quantities);

        moreItemsRecyclerView = findViewById(R.id.from_this_category_recyclerView);

        moreItemsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        moreItemsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        availableQuantity = findViewById(R.id.available_quantity);
        buttonIncreaseQuantity = findViewById(R.id.buttonIncreaseQuantity);
        buttonDecreaseQuantity = findViewById(R.id.buttonDecreaseQuantity);
        selectedQuantity = findViewById(R.id.selectedQuantity);


        // The EXTRA_OBJCT extra is preferred and OBJECT_ID is the fallback; both are read as
        // parcelables. One of them must be present, since getItemInfo reads recipe.getId() at
        // once.
        if (getIntent().getParcelableExtra(EXTRA_OBJCT) != null) {
            recipe = getIntent().getParcelableExtra(EXTRA_OBJCT);
        } else {
            recipe = getIntent().getParcelableExtra(OBJECT_ID);
        }

        getItemInfo();

        buttonIncreaseQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the shown number rather than the field, so the label is the value that
                // counts. Example: stock 3 and label 3, so quantity stays 3 and is rewritten
                // unchanged.
                quantity = Integer.parseInt(selectedQuantity.getText().toString());
                if (quantity < recipe.getQuantity()) {
                    quantity++;
                }
                selectedQuantity.setText(String.valueOf(quantity));
            }
        });

        buttonDecreaseQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lower bound is the item's minimum quantity. Example: minimum 2 and label 2, so a
                // press leaves it at 2.
                quantity = Integer.parseInt(selectedQuantity.getText().toString());
                if (quantity > recipe.getMinimumQuantity()) {
                    quantity--;
                }
                selectedQuantity.setText(String.valueOf(quantity));
            }
        });

        addToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cart membership comes from the Utils singleton, so the same button either adds
                // the item or, once it is added, opens the cart.
                if (!Utils.getInstance().isItemInCart(recipe)) { // RECIPE IS NOT IN CART YET

                    // Uses the quantity field. If the stepper was never pressed, this is the
                    // minimum quantity that setupView set.
                    cartItem = new Cart(recipe, quantity);
                    Utils.getInstance().addItemToCart(cartItem);
                    Snackbar.make(parent_view, quantity + " " + recipe.getName() + " added to Cart", Snackbar.LENGTH_SHORT).show();

                    // Switches the UI into the in-cart state without a reload, matching what
                    // cartButtonToggle shows when the item is already in the cart.
                    quantityLayout.setVisibility(View.GONE);
                    addToCart.setText("Go to Cart");
                    addMoreItems.setVisibility(View.VISIBLE);
                    addToCart.setBackgroundResource(R.drawable.added_to_cart_background);

                    // log event
                    Answers.getInstance().logAddToCart(new AddToCartEvent()
                            .putItemPrice(BigDecimal.valueOf(recipe.getPrice()))
                            .putItemName(recipe.getName())
                            .putCustomAttribute("Quantity", quantity)
                            .putCurrency(Currency.getInstance("INR"))
                            .putItemType(String.valueOf(recipe.getCategoryId()))
                            .putItemId(String.valueOf(recipe.getId())));

                    // Refreshes the toolbar badge with the new total from the shared cart.
                    setupBadge(Utils.getInstance().getCartCount());

                    // display tap target if user has not see it prior
                    if (!Utils.getInstance().hasSeenItemTapTargets()) {
                        // Shown only until the user taps the target once, because the seen flag is
                        // set in the target's click listener.
                        showTapTargets();
                    }

                } else {
                    // RECIPE IS ALREADY IN CART. TAKE USER TO CART
                    Intent i = new Intent(ActivityRecipeDetails.this, ActivityCart.class);
                    startActivity(i);
                }
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles favourite state in Utils; the filled icon means favourite and the
                // outline icon means not.
                if (!Utils.getInstance().isFavorite(recipe)) {
                    Utils.getInstance().addToFavorites(recipe);
                    Snackbar.make(parent_view, recipe.getName() + " added to Favorites", Snackbar.LENGTH_SHORT).show();
                    fab.setImageResource(R.drawable.ic_nav_favorites);
                    Answers.getInstance().logCustom(new CustomEvent("Add to Favorite")
                            .putCustomAttribute("Item Name", recipe.getName())
                            .putCustomAttribute("Item ID", recipe.getId()));
                } else {
                    Utils.getInstance().removeFromFavorites(recipe);
                    Snackbar.make(parent_view, recipe.getName() + " removed from Favorites", Snackbar.LENGTH_SHORT).show();
                    fab.setImageResource(R.drawable.ic_nav_favorites_outline);
                    Answers.getInstance().logCustom(new CustomEvent("Remove from Favorite")
                            .putCustomAttribute("Item Name", recipe.getName())
                            .putCustomAttribute("Item ID", recipe.getId()));
                }
            }
        });
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-sends the same request; a successful reply runs setupView again, which
                // rebuilds the whole view.
                getItemInfo();
            }
        });

    }

    /**
     * Posts all its work to the UI thread because it is called from the OkHttp callback thread. It
     * also runs after a JSON error, showing whatever fields were already set on recipe.
     */
    private void setupView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                itemContent.setVisibility(View.VISIBLE);
                itemProgressBar.setVisibility(View.GONE);
                // Sets the toolbar here rather than in onCreate, so the title is the fetched name.
                // The toolbar field is also what showTapTargets needs.
                setupToolbar(recipe.getName());

                // The photo pager is used only when the list exists, is non-empty and its first
                // entry is not empty; otherwise the pager is hidden and a fixed placeholder image
                // is shown.
                if (recipe.getPhoto() != null && recipe.getPhoto().size() > 0 && !recipe.getPhoto().get(0).equals("")) {
                    imageUrls.clear();
                    imageUrls.addAll(recipe.getPhoto());
                    itemImagesAdapter = new ItemImagesAdapter(ActivityRecipeDetails.this, imageUrls);
                    viewPager.setAdapter(itemImagesAdapter);
                } else {
                    viewPager.setVisibility(View.GONE);
                    ImageView image;
                    image = findViewById(R.id.image);
                    image.setImageResource(R.drawable.hummingbird_logo_no_image);
                }

                itemName.setText(String.valueOf(recipe.getName()));
                TextView price = findViewById(R.id.price);
                price.setText(String.valueOf(recipe.getPrice()));

                // A null or empty description hides the whole description card instead of showing
                // a blank one.
                if (recipe.getDescription() == null) {
                    descriptionLayout.setVisibility(View.GONE);
                } else if (recipe.getDescription().equals("")) {
                    descriptionLayout.setVisibility(View.GONE);
                } else {
                    descriptionLayout.setVisibility(View.VISIBLE);
                    itemDescription.setText(recipe.getDescription());
                }

                availableQuantity.setText(String.valueOf(recipe.getQuantity()));

                // Shows the no-connection panel on each load according to the current network
                // state.
                if (Utils.getInstance().isOnline(ActivityRecipeDetails.this)) {
                    noConnectionLayout.setVisibility(View.GONE);
                } else {
                    noConnectionLayout.setVisibility(View.VISIBLE);
                }

                // Each load resets the selection to the minimum. Example: minimum_qty 2 sets
                // minQuantity, quantity and both labels to 2.
                minQuantity = recipe.getMinimumQuantity();
                quantity = recipe.getMinimumQuantity();

                minimumQuantity = findViewById(R.id.minimum_quantity);
                minimumQuantity.setText(String.valueOf(minQuantity));

                selectedQuantity.setText(String.valueOf(minQuantity));

                // Run after the quantity values are set, so its checkQuantity call sees the
                // fetched stock.
                cartButtonToggle();

                fab.setVisibility(View.VISIBLE);
                fabToggle();

                // The favourite tutorial appears on each load until its target has been tapped
                // once.
                if (!Utils.getInstance().hasSeenFavoritesTarget()) {
                    showFavoriteTarget();
                }
            }
        });
    }

    /**
     * Not cancelable, so the overlay closes only through onTargetClick, which is also the only
     * place that records it as seen.
     */
    private void showFavoriteTarget() {
        TapTargetView.showFor(ActivityRecipeDetails.this, TapTarget
                .forView(fab, "Click here", "to add this item to your favorite.")
                .cancelable(false)
                .transparentTarget(true)
                .outerCircleColor(R.color.colorAccent), new TapTargetView.Listener() {
            @Override
            public void onTargetClick(TapTargetView view) {
                super.onTargetClick(view);
                Utils.getInstance().setHasSeenFavoritesTarget(true);
            }
        });
    }

    /**
     * Points at the cart menu item. It relies on toolbar having been set by setupToolbar and on
     * the menu having been inflated.
     */
    private void showTapTargets() {
        TapTargetView.showFor(ActivityRecipeDetails.this, TapTarget
                .forToolbarMenuItem(toolbar, R.id.action_cart, "Click here", "to go to cart and checkout.")
                .cancelable(false)
                .transparentTarget(true)
                .outerCircleColor(R.color.colorAccent), new TapTargetView.Listener() {
            @Override
            public void onTargetClick(TapTargetView view) {
                super.onTargetClick(view);
                Utils.getInstance().setHasSeenItemTapTargets(true);
            }
        });
    }

    /**
     * Sends menu_id as a form POST. The callbacks run on an OkHttp worker thread, so every view
     * change inside them goes through runOnUiThread.
     */
    private void getItemInfo() {
        RequestBody formBody = new FormEncodingBuilder()
                .add("menu_id", String.valueOf(recipe.getId()))
                .build();

        Request request = new Request.Builder()
                .url(API_URL + "get_item_info")
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ActivityRecipeDetails.this, "Some error occurred. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body can be read only once, so it is kept as a string for parsing.
                    String jsonResponse = response.body().string();
                    try {
                        JSONObject itemObject = new JSONObject(jsonResponse);
                        // extract restaurant details first
                        JSONObject restaurantObject = itemObject.getJSONObject("restaurent");

                        final Restaurant restaurant = new Restaurant();
                        restaurant.setId(restaurantObject.getLong("location_id"));
                        restaurant.setName(restaurantObject.getString("location_name"));
                        restaurant.setPostcode(restaurantObject.getString("location_postcode"));
                        restaurant.setCurrentlyOffline(restaurantObject.getBoolean("is_restaurent_offline"));
                        recipe.setItemRestaurant(restaurant);

                        // extract category info
                        JSONObject categoryObject = itemObject.getJSONObject("category");
                        Category category = new Category();
                        category.setId(categoryObject.getLong("category_id"));
                        category.setName(categoryObject.getString("name"));
                        category.setDessert(categoryObject.getInt("is_desert"));
                        recipe.setItemCategory(category);

                        List<String> photo = new ArrayList<>();
                        // menu_photo is optional; when it is absent, recipe keeps whatever photo
                        // list it arrived with.
                        if (itemObject.has("menu_photo")) {
                            JSONArray photoArray = itemObject.getJSONArray("menu_photo");
                            for (int i = 0; i < photoArray.length(); i++) {
                                photo.add(photoArray.getString(i));
                            }
                            recipe.setPhoto(photo);
                        }

                        recipe.setId(itemObject.getInt("menu_id"));
                        recipe.setName(itemObject.getString("menu_name"));
                        recipe.setCategoryId(itemObject.getInt("menu_category_id"));
                        recipe.setPrice(itemObject.getDouble("menu_price"));
                        recipe.setDescription(itemObject.getString("menu_description"));
                        recipe.setIsNonVeg(itemObject.getInt("veg_or_nonveg"));

                        // Limited items take stock_qty as is, and unlimited items get
                        // Integer.MAX_VALUE so the increase button's cap never stops them.
                        // Example: is_limited true with stock_qty 0 gives 0, and checkQuantity
                        // then shows Out of Stock.
                        if (itemObject.getBoolean("is_limited") && itemObject.getInt("stock_qty") == 0) {
                            recipe.setQuantity(itemObject.getInt("stock_qty"));
                        } else if (!itemObject.getBoolean("is_limited")) {
                            recipe.setQuantity(Integer.MAX_VALUE);
                        } else {
                            recipe.setQuantity(itemObject.getInt("stock_qty"));
                        }

                        recipe.setMinimumQuantity(itemObject.getInt("minimum_qty"));

                        // setupView queues its runnable before the one below. Both run on the UI
                        // thread in that order, so checkQuantity here acts after cartButtonToggle
                        // has reset the button.
                        setupView();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                addToCart.setVisibility(View.VISIBLE);
                                availableQuantity.setText(String.valueOf(recipe.getQuantity()));

                                // The label shows the restaurant as name and postcode in brackets,
                                // for example "Name (12345)", and becomes tappable only now that
                                // the restaurant is set.
                                restaurantName.setText(String.format("%s (%s)", restaurant.getName(), restaurant.getPostcode()));
                                restaurantName.setVisibility(View.VISIBLE);

                                checkQuantity();
                            }
                        });

                    } catch (JSONException e) {
                        // On a parse error the screen is still built from the fields set so far,
                        // and the trace is printed.
                        setupView();
                        e.printStackTrace();
                    }
                } else {
                    // The body is closed before reporting, and the same onFailure path is reused
                    // so a bad HTTP status also ends in the error toast.
                    response.body().close();
                    onFailure(response.request(), new IOException("Unexpected code " + response));
                }
            }
        });
    }

    /**
     * Sets the cart button for one of three states: in cart, not in cart, or offline. The
     * connectivity check runs last so "No Connection" overrides both. Out of Stock is applied
     * inside either branch but is replaced by No Connection when offline.
     */
    private void cartButtonToggle() {
        addToCart.requestFocus();
        if (Utils.getInstance().isItemInCart(recipe)) { // recipe is in the cart
            addToCart.setEnabled(true);
            addToCart.setText("Go to Cart");
            addToCart.setBackgroundResource(R.drawable.added_to_cart_background);
            quantityLayout.setVisibility(View.GONE);
            noConnectionLayout.setVisibility(View.GONE);
            addMoreItems.setVisibility(View.VISIBLE);
            checkQuantity();
        } else { // recipe not in cart
            addMoreItems.setVisibility(View.GONE);
            noConnectionLayout.setVisibility(View.GONE);
            quantityLayout.setVisibility(View.VISIBLE);
            addToCart.setText("Add to Cart");
            addToCart.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_to_cart_background));
            addToCart.setEnabled(true);
            checkQuantity();
        }
        // check connectivity
        if (!Utils.getInstance().isOnline(this)) {
            addToCart.setText("No Connection");
            addToCart.setEnabled(false);
            noConnectionLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only ever disables the button; it never re-enables it, so callers reset the button state
     * before calling it. Example: quantity 0 or negative gives a disabled "Out of Stock".
     */
    private void checkQuantity() {
        if (recipe.getQuantity() <= 0) {
            addToCart.setEnabled(false);
            addToCart.setText("Out of Stock");
        }
    }

    private void fabToggle() {
        // toggle fab if already favorited
        if (Utils.getInstance().isFavorite(recipe)) {
            fab.setImageResource(R.drawable.ic_nav_favorites);
        } else {
            fab.setImageResource(R.drawable.ic_nav_favorites_outline);
        }
    }

    /**
     * Called on every load, so the support action bar is set again each time with the current
     * name.
     */
    private void setupToolbar(String title) {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.action_share) {
            // Storage permission is asked only when the item has photos and it is not yet granted,
            // since text-only sharing writes nothing. Request code 7 is matched in
            // onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && recipe.getPhoto() != null && recipe.getPhoto().size() > 0) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7);
            } else {
                shareItem();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the share text from the name, an optional description on a new line and a fixed
     * closing line.
     */
    private void shareItem() {
        StringBuilder message = new StringBuilder();

        if (recipe.getName() != null && recipe.getName().length() > 0) {
            message.append(recipe.getName());
        }
        if (recipe.getDescription() != null && recipe.getDescription().length() > 0) {
            message.append("\n");
            message.append(recipe.getDescription());
        }
        message.append("\n\nOrder on Quickbite Now!");

        // The visible image is looked up by the tag equal to the pager's current position. It is
        // there only once a photo has loaded into the shown pager; else the text is shared alone.
        AppCompatImageView imageView = viewPager.findViewWithTag(viewPager.getCurrentItem());
        if (imageView != null) {
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.putExtra(android.content.Intent.EXTRA_TEXT, message.toString());
            // With photos, the shown bitmap is written to the media store and the URI it returns
            // is attached, with the type set to image/jpeg.
            if (!recipe.getPhoto().isEmpty()) {
                Bitmap mBitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                i.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), mBitmap, "Image Description", null)));
                i.setType("image/jpeg");
            }
            // The share analytics event is logged only on this image branch, not for the text-only
            // share below.
            Answers.getInstance().logShare(new ShareEvent().putContentName(recipe.getName()).putContentId(String.valueOf(recipe.getId())));
            startActivity(Intent.createChooser(i, "Share " + recipe.getName()));
        } else {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
            sendIntent.putExtra(Intent.EXTRA_TEXT, message.toString());
            startActivity(Intent.createChooser(sendIntent, "Share Via"));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 7) {
            // The result arrays are empty when the request is interrupted, hence the length check
            // before reading grantResults[0].
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareItem();
            } else {
                Toast.makeText(this, "Permission needs to be granted for Share to work.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_recipe_details, menu);

        // Get the cart MenuItem
        MenuItem itemCart = menu.findItem(R.id.action_cart);

        // Get the ActionView for the menu item
        View cart = itemCart.getActionView();

        // Get the TextView for the ActionView
        textCartItemCount = cart.findViewById(R.id.cart_badge);

        // The badge can first be filled here, since its view does not exist before the menu is
        // inflated.
        setupBadge(Utils.getInstance().getCartCount());

        cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityRecipeDetails.this, ActivityCart.class));
            }
        });

        return true;
    }

    /**
     * Sets the cart icon count textview in the action bar.
     *
     * @param count: total num of items in the cart
     */
    private void setupBadge(int count) {
        // Skips the update while the menu is not yet inflated; the badge is set again from
        // onCreateOptionsMenu.
        if (textCartItemCount != null) {
            if (count == 0) {
                if (textCartItemCount.getVisibility() != View.GONE) {
                    textCartItemCount.setVisibility(View.GONE);
                }
            } else {
                // Counts above 99 show as 99. Example: 120 items gives "99", and 5 gives "5".
                textCartItemCount.setText(String.valueOf(Math.min(count, 99)));
                if (textCartItemCount.getVisibility() != View.VISIBLE) {
                    textCartItemCount.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-reads the shared cart on each return to this screen, for example after items were
        // removed in ActivityCart, so the button and badge match it. On first start it runs on the
        // recipe from the Intent, before any reply arrives.
        cartButtonToggle();
        setupBadge(Utils.getInstance().getCartCount());
    }
}
