// Stand-in for the Smaato ad SDK's banner sizes.
package com.smaato.soma;

public enum AdDimension {
    DEFAULT, LEADERBOARD, MEDIUMRECTANGLE, SKYSCRAPER
}
