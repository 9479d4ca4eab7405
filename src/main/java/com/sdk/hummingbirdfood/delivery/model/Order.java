/*
 * Holds one order with its id, date, status and comment as text, a double total and its item
 * lines. Everything is set through setters, with no checks.
 */
package com.sdk.hummingbirdfood.delivery.model;

import java.util.ArrayList;
import java.util.List;

public class Order {

    private String orderId;
    private String date;
    private double orderTotal;
    private String status;
    private String statusComment;
    /**
     * Never null: an order without items keeps this empty list.
     */
    private List<OrderItem> orderItems = new ArrayList<>();

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public double getOrderTotal() {
        return orderTotal;
    }

    public void setOrderTotal(double orderTotal) {
        this.orderTotal = orderTotal;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusComment() {
        return statusComment;
    }

    public void setStatusComment(String statusComment) {
        this.statusComment = statusComment;
    }

    public List<OrderItem> getOrderItems() {
        // Returns the live list, so adding to it changes this order.
        return orderItems;
    }

    public void setOrderItems(List<OrderItem> orderItems) {
        // Stores the list that is passed in, not a copy, so later changes the caller makes to it
        // show up in the order.
        this.orderItems = orderItems;
    }
}
