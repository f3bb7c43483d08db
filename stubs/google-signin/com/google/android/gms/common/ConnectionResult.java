package com.google.android.gms.common;

/**
 * Stand-in for the result of a failed Google Play services connection. The GoogleApiClient
 * stand-in never fails to connect, so none is ever made.
 */
public class ConnectionResult {
}
