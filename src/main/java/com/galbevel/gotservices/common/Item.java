/*
 * Stores a name plus string attributes in a LinkedHashMap, so iteration keeps first-insertion
 * order. The int overload stores the decimal text, and readers get a read-only view.
 */
package com.galbevel.gotservices.common;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named bag of attributes, kept in the order they were set. The request headers are built in
 * one (APIConstants.getReqHeaders) and HTTPPostTask sends each attribute as a header.
 */
public class Item {

    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<>();

    public Item(String name) {
        this.name = name;
    }

    /**
     * Sets an attribute; setting a name again replaces its value.
     */
    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, int value) {
        setAttribute(key, String.valueOf(value));
    }

    /**
     * The attributes in the order they were first set. The map can't be changed.
     */
    public Map<String, String> getAttributes() {
        // The view is live, so later setAttribute calls show through it.
        return Collections.unmodifiableMap(attributes);
    }

    @Override
    public String toString() {
        // Example: name "hdr" with attribute a=1 prints as "hdr{a=1}".
        return name + attributes;
    }
}
