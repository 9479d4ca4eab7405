/*
 * Checks that the main screen fills its banners, category row and item row from the test server.
 * It also checks that tapping the first category or the first item starts the matching details
 * screen, carrying that object as a parcelable extra.
 */
package com.sdk.hummingbirdfood.delivery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sdk.hummingbirdfood.delivery.model.Category;
import com.sdk.hummingbirdfood.delivery.model.Recipe;

import java.util.Arrays;

import org.junit.Test;

public class HomeTest extends AppTest {

    @Test
    public void homeShowsTheServersBannersCategoriesAndItems() {
        ActivityMain activity = start(ActivityMain.class, null);
        View decor = activity.getWindow().getDecorView();
        // Reads every shown TextView in the window, so the banner, category and item texts are
        // found wherever they sit.
        waitFor(() -> texts(decor).containsAll(Arrays.asList(
                "Pizza week", "Pizza", "Burgers", "Red Velvet Cake", "420.0")));
    }

    @Test
    public void tapsOpenTheCategoryAndTheItem() {
        ActivityMain activity = start(ActivityMain.class, null);
        RecyclerView categories = activity.findViewById(R.id.categoriesRecyclerView);
        RecyclerView items = activity.findViewById(R.id.itemsRecyclerView);
        waitFor(() -> categories.getChildCount() > 0 && items.getChildCount() > 0);

        categories.getChildAt(0).performClick();
        // getNextStartedActivity removes the intent it returns, so the later call sees the item
        // screen's intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityCategoryDetails.class.getName(), intent.getComponent().getClassName());
        assertEquals("Pizza", ((Category) intent.getParcelableExtra(ActivityCategoryDetails.EXTRA_OBJCT)).getName());

        items.getChildAt(0).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityRecipeDetails.class.getName(), intent.getComponent().getClassName());
        assertEquals("Red Velvet Cake", ((Recipe) intent.getParcelableExtra(ActivityRecipeDetails.EXTRA_OBJCT)).getName());
    }
}
