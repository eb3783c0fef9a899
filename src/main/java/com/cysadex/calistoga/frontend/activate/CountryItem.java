/*
 * Holds a country name and code; items sort and display by name alone, so two items with the same
 * name compare as equal whatever their codes.
 */
package com.cysadex.calistoga.frontend.activate;

final class CountryItem implements Comparable {
    private String name;
    private CountrySpinner spinner;
    public String code;

    public CountryItem( CountrySpinner spinner, String name, String code ) {
        this.spinner = spinner;
        this.name = name;
        this.code = code;
    }

    public final int compareTo( Object compareWith ) {
        CountryItem compareItem = (CountryItem)compareWith;
        return this.name.compareTo( compareItem.name );
    }

    public final String toString() {
        return this.name;
    }
}
