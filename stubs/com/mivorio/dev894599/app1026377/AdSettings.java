/*
 * Stand-in for the ad service's settings: the ad placements that the screens ask for.
 */
package com.mivorio.dev894599.app1026377;

public final class AdSettings {

    private AdSettings() {
    }

    public enum Placement {
        CONTENT
    }
}
