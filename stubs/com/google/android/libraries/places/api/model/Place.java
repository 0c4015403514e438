// Stand-in for Google Places' Place: the fields the app asks for.
package com.google.android.libraries.places.api.model;

public final class Place {
    public enum Field {
        ID, NAME, RATING, LAT_LNG, ADDRESS
    }

    private final String id;
    private final String name;
    private final String address;
    private final Double rating;

    /**
     * Unlike the Places SDK, which builds a Place with Place.builder(), this stub takes its fields
     * directly.
     */
    public Place(String id, String name, String address, Double rating) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.rating = rating;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public Double getRating() {
        return rating;
    }
}
