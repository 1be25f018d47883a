/*
 * Stand-in for the ad request that the app hands to AdView (ad services are not rebuilt here).
 */
package com.google.ads;

public final class c {
}
