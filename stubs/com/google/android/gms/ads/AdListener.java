// Stand-in for Google Mobile Ads' AdListener (the SDK is not served here): the banner's events, none of
// which this stand-in raises.
package com.google.android.gms.ads;

/**
 * Unlike the SDK's AdListener, this one has no callbacks.
 */
public abstract class AdListener {
}
