package com.sdk.hummingbirdfood.delivery.model;

/**
 * One item of an order. The values come from the API as text.
 */
public class OrderItem {

    private String orderMenuId;
    private String orderId;
    private String menuId;
    private String name;
    private String quantity;
    private String price;
    private String subtotal;
    private String locationName;

    public void setOrderMenuId(String orderMenuId) {
        this.orderMenuId = orderMenuId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSubtotal(String subtotal) {
        this.subtotal = subtotal;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    /**
     * The line an order shows for this item, for example "2 x Veg Biryani (Spice Route) 360".
     */
    @Override
    public String toString() {
        return quantity + " x " + name + " (" + locationName + ") " + subtotal;
    }
}
