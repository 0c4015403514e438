/*
 * Plain holder for a company's name and location, where a location pairs an address with
 * geographic coordinates.
 */
package drataren.workmates.company.models;

public class Company {
    public String name;
    public CompanyLocation location;

    public Company(String name, CompanyLocation location) {
        this.name = name;
        this.location = location;
    }

    public static final class CompanyLocation {
        public String address;
        public CompanyGeoCoordinates geoCoordinates;

        public CompanyLocation(String address, CompanyGeoCoordinates geoCoordinates) {
            this.address = address;
            this.geoCoordinates = geoCoordinates;
        }
    }

    public static final class CompanyGeoCoordinates {
        public float longitude;
        public float latitude;

        /**
         * Takes latitude before longitude, the reverse of the field order, so check the argument
         * order at call sites.
         */
        public CompanyGeoCoordinates(float latitude, float longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }
}
