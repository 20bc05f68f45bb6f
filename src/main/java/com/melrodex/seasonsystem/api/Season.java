package com.melrodex.seasonsystem.api;

/**
 * The four seasons in calendar order. The ordinal indexes the calendar and goes over the network,
 * so the order must not change.
 */
public enum Season {
    SPRING("Spring", "🌸"),
    SUMMER("Summer", "☀"),
    AUTUMN("Autumn", "🍂"),
    WINTER("Winter", "❄");

    private final String displayName;
    private final String icon;

    Season(String displayName, String icon) {
        this.displayName = displayName;
        this.icon = icon;
    }

    public String displayName() {
        return displayName;
    }

    public String icon() {
        return icon;
    }
}
