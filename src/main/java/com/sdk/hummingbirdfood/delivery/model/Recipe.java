/*
 * Holds one menu item: price, stock, minimum quantity, veg flag, badge text, photo list, and
 * possibly its restaurant and category. The parcel constructor reads in the same order that
 * writeToParcel writes. The nested Restaurant and Category go through readParcelable with their
 * own class loaders, so both of those classes must stay Parcelable. HomeFragment fills only some
 * fields from the menu reply; the others keep their defaults of zero or null.
 */
package com.sdk.hummingbirdfood.delivery.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu item. It travels through Intents as a Parcelable and is stored with the cart and the
 * favorites by Gson.
 */
public class Recipe implements Parcelable {

    private int id;
    private String name;
    private int categoryId;
    private double price;
    private String description;
    private int quantity;
    private int minimumQuantity;
    private int isNonVeg;
    private String type;
    /**
     * Starts as an empty list, so a new item has no photos rather than null; setPhoto and the
     * parcel constructor replace it.
     */
    private List<String> photo = new ArrayList<>();
    private Restaurant itemRestaurant;
    private Category itemCategory;

    public Recipe() {
    }

    protected Recipe(Parcel in) {
        id = in.readInt();
        name = in.readString();
        categoryId = in.readInt();
        price = in.readDouble();
        description = in.readString();
        quantity = in.readInt();
        minimumQuantity = in.readInt();
        isNonVeg = in.readInt();
        type = in.readString();
        // createStringArrayList returns null when a null list was written, so an item sent with a
        // null photo list arrives with null, not an empty list.
        photo = in.createStringArrayList();
        // writeParcelable writes a null restaurant or category as null, and readParcelable reads
        // it back as null.
        itemRestaurant = in.readParcelable(Restaurant.class.getClassLoader());
        itemCategory = in.readParcelable(Category.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(categoryId);
        dest.writeDouble(price);
        dest.writeString(description);
        dest.writeInt(quantity);
        dest.writeInt(minimumQuantity);
        dest.writeInt(isNonVeg);
        dest.writeString(type);
        dest.writeStringList(photo);
        // The flags are passed on, so the nested objects write themselves under the same rules.
        dest.writeParcelable(itemRestaurant, flags);
        dest.writeParcelable(itemCategory, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Recipe> CREATOR = new Creator<Recipe>() {
        @Override
        public Recipe createFromParcel(Parcel in) {
            return new Recipe(in);
        }

        @Override
        public Recipe[] newArray(int size) {
            return new Recipe[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The stock: how many can be ordered.
     */
    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getMinimumQuantity() {
        return minimumQuantity;
    }

    public void setMinimumQuantity(int minimumQuantity) {
        this.minimumQuantity = minimumQuantity;
    }

    /**
     * 1 for non-veg, 0 for veg.
     */
    public int getIsNonVeg() {
        return isNonVeg;
    }

    public void setIsNonVeg(int isNonVeg) {
        this.isNonVeg = isNonVeg;
    }

    /**
     * The badge text shown on the item.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<String> getPhoto() {
        return photo;
    }

    /**
     * Stores the list that is passed in, not a copy.
     */
    public void setPhoto(List<String> photo) {
        this.photo = photo;
    }

    public Restaurant getItemRestaurant() {
        return itemRestaurant;
    }

    public void setItemRestaurant(Restaurant itemRestaurant) {
        this.itemRestaurant = itemRestaurant;
    }

    public Category getItemCategory() {
        return itemCategory;
    }

    public void setItemCategory(Category itemCategory) {
        this.itemCategory = itemCategory;
    }
}
