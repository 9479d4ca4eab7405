/*
 * Serves as the app's Application subclass and a process-wide helper that keeps the user session,
 * onboarding flags, delivery prices, cart, favorites and filter settings in the default
 * SharedPreferences. onCreate opens the preferences and one shared editor, publishes the instance
 * for getInstance and starts Crashlytics, so every other method depends on it having run first.
 * Cart and favorites are stored as Gson-serialized JSON lists; most of their methods reread and
 * decode the whole list, change it and write it back, leaving the last decoded list in a static
 * field. Profile fields live in memory and are copied to and from preferences by setProfilePref,
 * updateLocalProfile, copyPrefsToApp and logOut.
 */
package com.sdk.hummingbirdfood.delivery.data;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.util.LongSparseArray;

import com.crashlytics.android.Crashlytics;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sdk.hummingbirdfood.delivery.model.Cart;
import com.sdk.hummingbirdfood.delivery.model.Profile;
import com.sdk.hummingbirdfood.delivery.model.Recipe;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Utils extends Application {

    //Global Variables
    private static List<Cart> cartItems = new ArrayList<>();
    /**
     * Like cartItems, this holds whatever list was last decoded; addToFavorites appends to it
     * without rereading preferences, so it contains the stored favorites only if a read ran
     * earlier.
     */
    private static List<Recipe> favoriteItems = new ArrayList<>();
    /**
     * Reused by getProfile, which overwrites its fields from preferences on each call rather than
     * building a new Profile.
     */
    private static Profile loggedInProfile = new Profile();
    /**
     * Both are assigned in onCreate. The single editor is shared by all setters, so puts from
     * different methods go out together on whichever commit or apply runs next.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor prefsEditor;
    Gson gson = new Gson();
    private String email;
    private String fName;
    private String lName;
    private String imgUrl;
    private String source;
    private String id;
    private String phone;
    private String gender;
    /**
     * Set in onCreate, so getInstance returns null until the application object has been created.
     */
    private static Utils mInstance;

    public static synchronized Utils getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        // Preferences and the editor must be ready before any getter or setter runs, since none of
        // them checks for null.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = preferences.edit();
        mInstance = this;
        Fabric.with(this, new Crashlytics());
        super.onCreate();
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getfName() {
        return fName;
    }

    public void setfName(String fName) {
        this.fName = fName;
    }

    public String getlName() {
        return lName;
    }

    public void setlName(String lName) {
        this.lName = lName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Returns null, not an empty string, when no token was ever stored.
     */
    public String getFcmToken() {
        return preferences.getString("_fcm_token", null);
    }

    public void setFcmToken(String regToken) {
        prefsEditor.putString("_fcm_token", regToken);
        prefsEditor.commit();
    }

    /**
     * The onboarding flags below default to false, so a fresh install reports every intro and tap
     * target as unseen; each of these setters commits synchronously.
     */
    public void setHasSeenIntro(boolean seenIntro) {
        prefsEditor.putBoolean("_has_seen_intro", seenIntro);
        prefsEditor.commit();
    }

    public boolean hasSeenIntro() {
        return preferences.getBoolean("_has_seen_intro", false);
    }

    /**
     * Uses apply, so the disk write happens in the background while a read right after still sees
     * the new value in memory.
     */
    public void setHasSentInviteRequest(boolean sentRequest) {
        prefsEditor.putBoolean("_has_sent_req", sentRequest);
        prefsEditor.apply();
    }

    public boolean hasSentInviteRequest() {
        return preferences.getBoolean("_has_sent_req", false);
    }

    public void setHasSeenMainTapTargets(boolean seenTarget) {
        prefsEditor.putBoolean("_main_tap_targets", seenTarget);
        prefsEditor.commit();
    }

    public boolean hasSeenMainTapTargets() {
        return preferences.getBoolean("_main_tap_targets", false);
    }

    public void setHasSeenItemTapTargets(boolean seenTarget) {
        prefsEditor.putBoolean("_item_tap_targets", seenTarget);
        prefsEditor.commit();
    }

    public boolean hasSeenItemTapTargets() {
        return preferences.getBoolean("_item_tap_targets", false);
    }

    public void setHasSeenExploreTapTargets(boolean seenTarget) {
        prefsEditor.putBoolean("_explore_tap_targets", seenTarget);
        prefsEditor.commit();
    }

    public boolean hasSeenExploreTapTargets() {
        return preferences.getBoolean("_explore_tap_targets", false);
    }

    public void setHasSeenFavoritesTarget(boolean seenTarget) {
        prefsEditor.putBoolean("_favorite_tap_target", seenTarget);
        prefsEditor.commit();
    }

    public boolean hasSeenFavoritesTarget() {
        return preferences.getBoolean("_favorite_tap_target", false);
    }

    public void setDeliveryPrice(long deliveryPrice) {
        prefsEditor.putLong("_item_delivery_price", deliveryPrice);
        prefsEditor.commit();
    }

    public void setExtraDeliveryPrice(long extraDeliveryPrice) {
        prefsEditor.putLong("_item_extra_price", extraDeliveryPrice);
        prefsEditor.commit();
    }

    public void setCakeDeliveryPrice(long cakeDeliveryPrice) {
        prefsEditor.putLong("_cake_delivery_price", cakeDeliveryPrice);
        prefsEditor.commit();
    }

    /**
     * Stored prices fall back to 50, 10 and 90 when never set; getExtraCharges reads all three
     * through getInstance.
     */
    public long getDeliveryPrice() {
        return preferences.getLong("_item_delivery_price", 50);
    }

    public long getExtraDeliveryPrice() {
        return preferences.getLong("_item_extra_price", 10);
    }

    public long getCakeDeliveryPrice() {
        return preferences.getLong("_cake_delivery_price", 90);
    }


    /**
     * Appends to the in-memory static list without rereading or checking for duplicates, then
     * serializes the whole list over the stored JSON. Stored entries survive only if an earlier
     * read such as getAllCartItems loaded them into the list.
     */
    public void addItemToCart(Cart cart) {
        if (cartItems == null) {
            cartItems = new ArrayList<>();
        }
        cartItems.add(cart);
        String json = gson.toJson(cartItems);
        prefsEditor.putString(Preferences.CART_ITEMS, json);
        prefsEditor.commit();
    }

    public List<Cart> getAllCartItems() {
        // An empty default makes Gson return null, so callers get null rather than an empty list
        // when nothing was saved.
        String json = preferences.getString(Preferences.CART_ITEMS, "");
        Type type = new TypeToken<List<Cart>>() {
        }.getType();
        cartItems = gson.fromJson(json, type);
        return cartItems;
    }

    /**
     * Decodes the stored list only to count it; a missing or empty entry counts as 0.
     */
    public int getCartCount() {
        String json = preferences.getString(Preferences.CART_ITEMS, "");
        Type type = new TypeToken<List<Cart>>() {
        }.getType();
        cartItems = gson.fromJson(json, type);
        return cartItems == null ? 0 : cartItems.size();
    }

    public void removeItemFromCart(Cart cart) {
        String json = preferences.getString(Preferences.CART_ITEMS, "");
        Type type = new TypeToken<List<Cart>>() {
        }.getType();
        cartItems = gson.fromJson(json, type);
        // Removes every entry whose recipe id matches, not just the first. Stepping i back after a
        // removal keeps the element that slid into slot i from being skipped. Example: ids [4, 4,
        // 7] with 4 removed leaves [7].
        for (int i = 0; i < cartItems.size(); i++) {
            if (cartItems.get(i).getCartRecipe().getId() == cart.getCartRecipe().getId()) {
                cartItems.remove(i--);
            }
        }
        String mJson = gson.toJson(cartItems);
        prefsEditor.putString(Preferences.CART_ITEMS, mJson);
        prefsEditor.commit();
    }

    /**
     * Matches on recipe id only, so an entry with any quantity counts as present.
     */
    public boolean isItemInCart(Recipe recipe) {
        String json = preferences.getString(Preferences.CART_ITEMS, "");
        Type type = new TypeToken<List<Cart>>() {
        }.getType();
        cartItems = gson.fromJson(json, type);
        if (cartItems != null && !cartItems.isEmpty()) {
            for (Cart cart : cartItems) {
                if (cart.getCartRecipe().getId() == recipe.getId()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first cart entry for the recipe id, or null when there is no match or nothing is
     * stored.
     */
    public Cart getItemFromCart(long recipeId) {
        String json = preferences.getString(Preferences.CART_ITEMS, "");
        Type type = new TypeToken<List<Cart>>() {
        }.getType();
        cartItems = gson.fromJson(json, type);
        if (cartItems != null) {
            for (Cart cart : cartItems) {
                if (cart.getCartRecipe().getId() == recipeId) {
                    return cart;
                }
            }
        }
        return null;
    }

    /**
     * Sets the same quantity on every entry with that recipe id and rewrites the stored JSON after
     * each change; nothing is written when no entry matches.
     */
    public void updateCartItem(Cart cart, int quantity) {
        String json = preferences.getString(Preferences.CART_ITEMS, "");
        Type type = new TypeToken<List<Cart>>() {
        }.getType();
        cartItems = gson.fromJson(json, type);
        if (cartItems != null) {
            for (Cart cartItem : cartItems) {
                if (cartItem.getCartRecipe().getId() == cart.getCartRecipe().getId()) {
                    cartItem.setQuantity(quantity);
                    // Replacing an element keeps the list size, so the enclosing for-each keeps
                    // iterating.
                    cartItems.set(cartItems.indexOf(cartItem), cartItem);
                    String mJson = gson.toJson(cartItems);
                    prefsEditor.putString(Preferences.CART_ITEMS, mJson);
                    prefsEditor.commit();
                }
            }
        }
    }

    /**
     * Sums quantity times recipe price over all entries; an empty or missing cart yields 0.0.
     * Example: 2 at 120 plus 1 at 45 gives 285.0.
     */
    public double getCartTotalPrice() {
        String json = preferences.getString(Preferences.CART_ITEMS, "");
        Type type = new TypeToken<List<Cart>>() {
        }.getType();
        cartItems = gson.fromJson(json, type);
        double totalPrice = 0.0;
        if (cartItems != null) {
            for (Cart cart : cartItems) {
                totalPrice += cart.getQuantity() * cart.getCartRecipe().getPrice();
            }
        }
        return totalPrice;
    }

    /**
     * Computes delivery charges from the restaurants in the cart. Each dessert unit costs the cake
     * price, and each restaurant without desserts adds the extra price, except that when no
     * restaurant has desserts the lowest restaurant id pays the base delivery price instead. With
     * default prices, two dessert-free restaurants give 50 + 10 = 60, and one restaurant with 2
     * desserts plus a dessert-free one give 2 * 90 + 10 = 190.
     */
    public double getExtraCharges() {
        String json = preferences.getString(Preferences.CART_ITEMS, "");
        Type type = new TypeToken<List<Cart>>() {
        }.getType();
        cartItems = gson.fromJson(json, type);
        int index = 0;
        double extraCharges = 0.0;

        // Per restaurant: number of dessert items, or 0 if it only has other items
        LongSparseArray<Integer> restaurantIds = new LongSparseArray<Integer>();
        if (cartItems != null) {
            for (Cart cart : cartItems) {
                Long id = cart.getCartRecipe().getItemRestaurant().getId();
                // Dessert quantities accumulate per restaurant. A non-dessert item only makes sure
                // its restaurant has a key, keeping any dessert count already stored.
                if (cart.getCartRecipe().getItemCategory().isDessert() == 1) {
                    if (restaurantIds.get(id, 0) == 0) {
                        restaurantIds.put(id, cart.getQuantity());
                    } else {
                        restaurantIds.put(id, restaurantIds.get(id) + cart.getQuantity());
                    }
                } else {
                    restaurantIds.put(id, restaurantIds.get(id, 0));
                }
            }
            Long deliveryPrice = Utils.getInstance().getDeliveryPrice();
            Long extraPrice = Utils.getInstance().getExtraDeliveryPrice();
            Long cakeItemsPrice = Utils.getInstance().getCakeDeliveryPrice();
            if (restaurantIds.size() > 0) {
                // The first pass charges per dessert unit and counts in index how many restaurants
                // have desserts.
                for (int i = 0; i < restaurantIds.size(); i++) {
                    if (restaurantIds.valueAt(i) > 0) {
                        extraCharges += restaurantIds.valueAt(i) * cakeItemsPrice;
                        index++;
                    }
                }
                for (int i = 0; i < restaurantIds.size(); i++) {
                    if (restaurantIds.valueAt(i) == 0) {
                        if (index > 0) {
                            extraCharges += extraPrice;
                        } else {
                            // LongSparseArray keeps its keys sorted ascending, so slot 0 is the
                            // lowest restaurant id. With no dessert restaurants every slot has a
                            // zero count, so slot 0 sets the base price and later slots add to it.
                            if (i == 0) {
                                extraCharges = deliveryPrice;
                            } else {
                                extraCharges += extraPrice;
                            }
                        }
                    }
                }
            }

        }
        return extraCharges;
    }

    /**
     * Writes an empty JSON array rather than removing the key, so later reads decode an empty list
     * instead of null.
     */
    public void removeAllCartItems() {
        String json = preferences.getString(Preferences.CART_ITEMS, "");
        Type type = new TypeToken<List<Cart>>() {
        }.getType();
        cartItems = gson.fromJson(json, type);
        if (cartItems == null) {
            cartItems = new ArrayList<>();
        }
        cartItems.clear();
        String mJson = gson.toJson(cartItems);
        prefsEditor.putString(Preferences.CART_ITEMS, mJson);
        prefsEditor.commit();
    }

    /**
     * Same rule as addItemToCart: appends to the static list as last loaded, with no duplicate
     * check, then overwrites the stored favorites.
     */
    public void addToFavorites(Recipe recipe) {
        if (favoriteItems == null) {
            favoriteItems = new ArrayList<>();
        }
        favoriteItems.add(recipe);
        String json = gson.toJson(favoriteItems);
        prefsEditor.putString(Preferences.FAVORITE_ITEMS, json);
        prefsEditor.commit();
    }

    /**
     * Matches by recipe id; returns false when nothing is stored.
     */
    public boolean isFavorite(Recipe recipe) {
        String json = preferences.getString(Preferences.FAVORITE_ITEMS, "");
        Type type = new TypeToken<List<Recipe>>() {
        }.getType();
        favoriteItems = gson.fromJson(json, type);
        if (favoriteItems != null) {
            for (Recipe item : favoriteItems) {
                if (item.getId() == recipe.getId()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes every favorite with the given id, using the same step-back as removeItemFromCart.
     */
    public void removeFromFavorites(Recipe recipe) {
        String json = preferences.getString(Preferences.FAVORITE_ITEMS, "");
        Type type = new TypeToken<List<Recipe>>() {
        }.getType();
        favoriteItems = gson.fromJson(json, type);
        for (int i = 0; i < favoriteItems.size(); i++) {
            if (favoriteItems.get(i).getId() == recipe.getId()) {
                favoriteItems.remove(i--);
            }
        }
        String mJson = gson.toJson(favoriteItems);
        prefsEditor.putString(Preferences.FAVORITE_ITEMS, mJson);
        prefsEditor.commit();
    }

    /**
     * May return null when no favorites were ever saved.
     */
    public List<Recipe> getAllFavorites() {
        String json = preferences.getString(Preferences.FAVORITE_ITEMS, "");
        Type type = new TypeToken<List<Recipe>>() {
        }.getType();
        favoriteItems = gson.fromJson(json, type);
        return favoriteItems;
    }


    /**
     * The login flag is stored under the key "false"; isLoggedIn and getProfile read the same key,
     * so all three must change together.
     */
    public void setLogInStatus(boolean logIn) {
        prefsEditor.putBoolean("false", logIn);
        prefsEditor.commit();
    }

    /**
     * Copies the in-memory profile fields into preferences and marks the user as logged in. The
     * flag is committed first by setLogInStatus, while the profile strings go out with apply.
     */
    public void setProfilePref() {
        setLogInStatus(true);
        prefsEditor.putString("_email_pref", getEmail());
        prefsEditor.putString("_fname_pref", getfName());
        prefsEditor.putString("_lname_pref", getlName());
        prefsEditor.putString("_profilePicture_pref", getImgUrl());
        prefsEditor.putString("_uid_pref", getId());
        prefsEditor.putString("_google_or_facebook_pref", getSource());
        prefsEditor.putString("_user_phone_pref", getPhone());
        prefsEditor.apply();
    }

    /**
     * Updates only name and phone, both in memory and in preferences, and leaves email, id,
     * picture and source as they are.
     */
    public void updateLocalProfile(String fName, String lName, String phone) {
        setfName(fName);
        setlName(lName);
        setPhone(phone);
        prefsEditor.putString("_fname_pref", getfName());
        prefsEditor.putString("_lname_pref", getlName());
        prefsEditor.putString("_user_phone_pref", getPhone());
        prefsEditor.commit();
    }

    public void setPhonePref() {
        prefsEditor.putString("_user_phone_pref", getPhone());
        prefsEditor.commit();
    }

    /**
     * Returns null when the login flag is false. Otherwise it refills the shared Profile from
     * preferences, using empty strings for keys that were never written.
     */
    public Profile getProfile() {
        if (preferences.getBoolean("false", false)) {
            if (loggedInProfile == null) {
                loggedInProfile = new Profile();
            }
            loggedInProfile.setImageUrl(preferences.getString("_profilePicture_pref", ""));
            loggedInProfile.setSource(preferences.getString("_google_or_facebook_pref", ""));
            loggedInProfile.setFirstName(preferences.getString("_fname_pref", ""));
            loggedInProfile.setLastName(preferences.getString("_lname_pref", ""));
            loggedInProfile.setId(preferences.getString("_uid_pref", ""));
            loggedInProfile.setEmail(preferences.getString("_email_pref", ""));
            loggedInProfile.setPhone(preferences.getString("_user_phone_pref", ""));
            return loggedInProfile;
        } else {
            return null;
        }
    }

    public boolean isLoggedIn() {
        return preferences.getBoolean("false", false);
    }

    /**
     * Clears the in-memory fields and overwrites the stored profile keys, then ends the Facebook
     * session through LoginManager.
     */
    public void logOut() {
        setLogInStatus(false);
        setEmail(null);
        setlName(null);
        setfName(null);
        setPhone(null);
        setImgUrl(null);
        setId(null);
        setSource(null);
        prefsEditor.putString("_email_pref", "");
        prefsEditor.putString("_fname_pref", "");
        prefsEditor.putString("_lname_pref", "");
        // The picture key gets the literal "loggedOut" rather than an empty string, unlike the
        // other keys.
        prefsEditor.putString("_profilePicture_pref", "loggedOut");
        prefsEditor.putString("_gender_pref", "");
        prefsEditor.putString("_uid_pref", "");
        prefsEditor.putString("_google_or_facebook_pref", "");
        // Putting null for a string removes the key in SharedPreferences, so a later read returns
        // its default.
        prefsEditor.putString("_user_phone_pref", null);
        prefsEditor.commit();
        //This will log out user from facebook.
        LoginManager.getInstance().logOut();
    }

    /**
     * Restores the in-memory profile fields from preferences, for example after the process
     * restarts, since those fields start out null.
     */
    public void copyPrefsToApp(){
        setImgUrl(preferences.getString("_profilePicture_pref", ""));
        setId(preferences.getString("_uid_pref", ""));
        setfName(preferences.getString("_fname_pref", ""));
        setlName(preferences.getString("_lname_pref", ""));
        setEmail(preferences.getString("_email_pref", ""));
        setSource(preferences.getString("_google_or_facebook_pref", ""));
        setPhone(preferences.getString("_user_phone_pref", ""));
    }

    /**
     * Stores three filter ints; getFilterPrefs exposes them under the keys isVeg, isNonVeg and
     * maxPrice, each defaulting to 1.
     */
    public void setFilerPrefs(int isVeg, int isNonVeg, int maxPrice) {
        prefsEditor.putInt("_is_veg", isVeg);
        prefsEditor.putInt("_is_non_veg", isNonVeg);
        prefsEditor.putInt("_max_price", maxPrice);
        prefsEditor.commit();
    }

    public HashMap<String, Integer> getFilterPrefs() {
        HashMap<String, Integer> filterPrefs = new HashMap<>();
        filterPrefs.put("isVeg", preferences.getInt("_is_veg", 1));
        filterPrefs.put("isNonVeg", preferences.getInt("_is_non_veg", 1));
        filterPrefs.put("maxPrice", preferences.getInt("_max_price", 1));
        return filterPrefs;
    }

    /**
     * Writes back the same defaults the getters use, so a reset and a never-set preference read
     * the same.
     */
    public void resetFiltersAndSort() {
        prefsEditor.putInt("_is_veg", 1);
        prefsEditor.putInt("_is_non_veg", 1);
        prefsEditor.putInt("_max_price", 1);
        prefsEditor.putInt("_sort_value", 0);
        prefsEditor.commit();
    }

    public int getSortValue() {
        return preferences.getInt("_sort_value", 0);
    }

    public void setSortValue(int sortValue) {
        prefsEditor.putInt("_sort_value", sortValue);
        prefsEditor.commit();
    }

    /**
     * Rounds to two decimals: 3.14159 becomes Math.round(314.159) = 314, which divided by 100.0
     * gives 3.14.
     */
    public double getFormattedPrice(double price) {
        return (Math.round(price * 100) / 100.0d);
    }

    public boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both yield false.
        NetworkInfo netInfo = cm != null ? cm.getActiveNetworkInfo() : null;
        return netInfo != null && netInfo.isConnected();
    }

}
