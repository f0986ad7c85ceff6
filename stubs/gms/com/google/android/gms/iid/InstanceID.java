/*
 * Stand-in for Google's push service (not served here): the instance id, with the members the app
 * calls. The token is made on this device and kept in its preferences.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private final SharedPreferences preferencias;

    private InstanceID(Context context) {
        preferencias = context.getSharedPreferences("instance_id", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /** The same token each time for a sender and scope on this device. */
    public String getToken(String sender, String scope, Bundle extras) throws IOException {
        String clave = sender + "|" + scope;
        String token = preferencias.getString(clave, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferencias.edit().putString(clave, token).commit();
        }
        return token;
    }
}
