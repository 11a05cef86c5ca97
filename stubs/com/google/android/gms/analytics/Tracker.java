// Stand-in for Google's analytics Tracker, which is not served here: a plain object that sends nothing.
package com.google.android.gms.analytics;

/**
 * Has none of the real Tracker's methods, such as send or set.
 */
public class Tracker {
}
