/*
 * Builds a Category whose third and fourth constructor arguments are fixed to 0 and an empty
 * string.
 */
package com.gardevel.msbooks.models;

public class Subcategory extends Category {

    public Subcategory(int id, String description, String hasChildCategory, int navigationResourceIdentifier) {
        super(id, description, 0, "", hasChildCategory, navigationResourceIdentifier);
    }
}
