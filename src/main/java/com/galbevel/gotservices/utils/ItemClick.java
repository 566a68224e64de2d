/*
 * Holds only listener interfaces, each with one method, that adapters call with the tapped row's
 * data and its position.
 */
package com.galbevel.gotservices.utils;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The listeners through which the list adapters report a tapped row to their screen.
 */
public final class ItemClick {

    /**
     * Private, so the holder is never instantiated.
     */
    private ItemClick() {
    }

    /** A row of a list of JSON items (slots, transactions) was tapped. */
    public interface OnItemClickListener {
        void onItemClick(JSONObject item, int position);
    }

    /** A suggestion of a searchable field (a place) was picked. */
    public interface OnItemClickListenerSpinner {
        void onItemClick(HashMap<String, String> item, int position);
    }
}
