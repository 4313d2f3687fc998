/*
 * The networks an ad can name; NONE makes MainActivity create no banner.
 */
package com.ixdalio.android.ad.common;

public enum AdNetwork {
    NONE, ADINCUBE, SMAATO, LEADBOLT, DFP
}
