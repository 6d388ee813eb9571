package com.mivorio.dev7644.app410631;

/**
 * Where an ad is shown on a screen.
 */
public class AdConfig {
    public enum Placement {
        CONTENT
    }
}
