/*
 * Holds the name, address, rating and coordinates of a check-in spot, built empty or from a Places
 * Place. Two locations are equal when their name and address match.
 */
package drataren.workmates.social.models;

import com.google.android.libraries.places.api.model.Place;

import java.util.Objects;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;

/**
 * A place a post checks in at.
 */
public class SocialLocation extends DetectableChangeEntity {
    public String name;
    public String address;
    public Double rating;
    public Double latitude;
    public Double longitude;

    public SocialLocation() {
    }

    /**
     * Only the name, address and rating are taken from the Place; latitude and longitude stay
     * null.
     */
    public SocialLocation(Place place) {
        name = place.getName();
        address = place.getAddress();
        rating = place.getRating();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof SocialLocation && Objects.equals(name, ((SocialLocation) obj).name)
                && Objects.equals(address, ((SocialLocation) obj).address);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, address);
    }
}
