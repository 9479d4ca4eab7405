/*
 * Holds one category and carries it between components as a Parcelable; HomeFragment passes one to
 * ActivityCategoryDetails.navigate. The parcel constructor reads the fields in exactly the order
 * writeToParcel writes them: a long, three strings, then two ints. Adding or moving a field needs
 * the same change in both. CREATOR is what Parcel uses to rebuild instances and arrays.
 */
package com.sdk.hummingbirdfood.delivery.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Category implements Parcelable {

    private long id;
    private String name;
    private String photo;
    private String description;
    private int recipes;
    private int dessert;

    public Category() {
    }

    /**
     * Each read takes the next value in the stream, so a mismatch with writeToParcel shifts every
     * value that follows.
     */
    protected Category(Parcel in) {
        id = in.readLong();
        name = in.readString();
        photo = in.readString();
        description = in.readString();
        recipes = in.readInt();
        dessert = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(photo);
        dest.writeString(description);
        dest.writeInt(recipes);
        dest.writeInt(dessert);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel contains no file descriptors.
        return 0;
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * How many items the category holds.
     */
    public int getRecipes() {
        return recipes;
    }

    public void setRecipes(int recipes) {
        this.recipes = recipes;
    }

    /**
     * 1 for a dessert category, whose items are delivered at the cake price.
     */
    public int isDessert() {
        return dessert;
    }

    public void setDessert(int dessert) {
        this.dessert = dessert;
    }
}
