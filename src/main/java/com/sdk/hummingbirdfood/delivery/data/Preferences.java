package com.sdk.hummingbirdfood.delivery.data;

/**
 * Keys under which Utils stores its lists in the shared preferences.
 */
public class Preferences {
    public static final String CART_ITEMS = "_cart_items";
    public static final String FAVORITE_ITEMS = "_favorite_items";
}
