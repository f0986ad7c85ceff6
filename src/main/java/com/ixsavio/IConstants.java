package com.ixsavio;

import android.content.Context;
import android.preference.PreferenceManager;

import com.zallatra.R;

/**
 * Globals shared by the registration screens, and the settings kept in the app's preferences.
 */
public class IConstants {

    /** Phone entered at login, whose account ActivarCuenta activates. */
    public static String NUMERO_TELEFONO_A_ACTIVAR = "";
    /** Current registration step: 1 login, 3 activation. */
    public static int ACTUAL_PANTALLA_REGISTRO = 1;
    public static int PESTAÑA_MOSTRAR_LOGIN = 1;
    public static boolean RESPONDER_MENSAJE = false;
    /** Last message of the server that the user should see, with its status tag. */
    public static String GENERAL_MESSAGE_TO_SHOW = "";

    public static int getCOLOR_APP_ACCENT(Context ctx) {
        return ctx.getResources().getColor(R.color.color_app_accent, ctx.getTheme());
    }

    /** Stores the push token of this device. */
    public static void setAPP_KEY(Context ctx, String key) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("APP_KEY", key).apply();
    }
}
