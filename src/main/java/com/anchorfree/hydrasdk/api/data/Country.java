package com.anchorfree.hydrasdk.api.data;

/**
 * A country the backend offers servers in, by its two-letter code. The empty one stands for "any".
 */
public class Country {
    private String country;

    public Country() {
    }

    public Country(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }
}
