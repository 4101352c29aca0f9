package com.google.ads;

/**
 * Stand-in for an AdMob ad request.
 */
public class AdRequest {
}
