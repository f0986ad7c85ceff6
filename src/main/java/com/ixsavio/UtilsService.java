/*
 * Static helpers for the screens: forcing resources to the device locale, checking for a connected
 * network, showing long toasts, and drawing a drawable over a solid colour. Each helper takes the
 * Context it works on.
 */
package com.ixsavio;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.util.Locale;

public class UtilsService {

    /** Shows the resources of ctx in the device's language. */
    public static void CONFIGURA_IDIOMA_LOCAL(Context ctx) {
        Resources res = ctx.getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(Locale.getDefault());
        // updateConfiguration changes ctx's Resources in place, so strings loaded afterwards
        // follow Locale.getDefault().
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public static boolean CheckInternetConnection(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no default network, getActiveNetworkInfo gives null, which counts here as offline.
        return info != null && info.isConnected();
    }

    public static void mostrar_ok_usuario_largo(Context ctx, String titulo, String mensaje) {
        mostrar_info_usuario_largo(ctx, titulo, mensaje);
    }

    /** A long toast: the title, when there is one, goes before the message. */
    public static void mostrar_info_usuario_largo(Context ctx, String titulo, String mensaje) {
        // Only an empty title is left out: title "" with message "Hecho" shows "Hecho", while
        // title "Aviso" shows "Aviso" with "Hecho" on the next line.
        String texto = "".equals(titulo) ? mensaje : titulo + "\n" + mensaje;
        Toast.makeText(ctx, texto, Toast.LENGTH_LONG).show();
    }

    /** The drawable drawn over a square filled with color. */
    public static Bitmap getImageWithCOLOR_BACKGROUND(Context ctx, int drawable, int color) {
        Bitmap imagen = BitmapFactory.decodeResource(ctx.getResources(), drawable);
        Bitmap resultado = Bitmap.createBitmap(imagen.getWidth(), imagen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultado);
        // Filling before drawing puts the colour under the drawable, so it shows wherever the
        // drawable is transparent.
        canvas.drawColor(color);
        canvas.drawBitmap(imagen, 0, 0, null);
        return resultado;
    }
}
