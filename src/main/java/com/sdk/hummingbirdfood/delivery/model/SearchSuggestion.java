package com.sdk.hummingbirdfood.delivery.model;

/**
 * One entry of predictive_search's "search_results", mapped by Gson.
 */
public class SearchSuggestion {

    private String result;

    public String getResult() {
        return result;
    }
}
