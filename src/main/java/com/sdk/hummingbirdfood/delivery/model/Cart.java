package com.sdk.hummingbirdfood.delivery.model;

/**
 * One cart row: an item and how many of it are ordered.
 */
public class Cart {

    private Recipe cartRecipe;
    private int quantity;

    public Cart(Recipe cartRecipe, int quantity) {
        this.cartRecipe = cartRecipe;
        this.quantity = quantity;
    }

    public Recipe getCartRecipe() {
        return cartRecipe;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
