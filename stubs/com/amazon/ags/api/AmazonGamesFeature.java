// Stand-in for Amazon GameCircle (not rebuilt): the features a game asks for.
package com.amazon.ags.api;

public enum AmazonGamesFeature {
    Achievements, Leaderboards, Whispersync
}
