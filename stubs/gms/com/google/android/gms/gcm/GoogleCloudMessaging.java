/*
 * Stand-in for Google's push service (not served here): only the scope the app asks tokens for.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
