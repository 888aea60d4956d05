/*
 * Holds only the user-type enum that TrackerConfig reports.
 */
package com.jalravia.core;

public class User {
    public enum Type {
        FREE,
        ELITE
    }
}
