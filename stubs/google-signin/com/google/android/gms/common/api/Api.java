package com.google.android.gms.common.api;

/**
 * Stand-in for a Google API a GoogleApiClient can be built with; O is the type of its options.
 */
public final class Api<O> {
}
