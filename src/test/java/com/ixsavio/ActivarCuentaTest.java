/*
 * Robolectric tests of the ActivarCuenta activation screen, which talks to an AppConnectionServer
 * started once for the class. Each test sets the IConstants globals the screen reads, builds the
 * screen through open, and fills in the code and clicks. When a result comes from a worker thread,
 * the test pumps the main looper with await. Results are checked through the latest toast, the
 * next started activity, the latest dialog and the views. The IConstants fields are static and
 * carry over between tests.
 */
package com.ixsavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.acmelabs.Twin;
import com.zallatra.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ActivarCuentaTest {

    /**
     * Every test shares this server, so each test registers its own phone: a successful activation
     * removes the phone's pending code, and reusing a number would change later answers.
     */
    private static AppConnectionServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new AppConnectionServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * The phone is set before the activity is built, as login does, because the screen takes it
     * from this static field.
     */
    private static ActivarCuenta open(String tlf) {
        IConstants.NUMERO_TELEFONO_A_ACTIVAR = tlf;
        return Robolectric.buildActivity(ActivarCuenta.class).setup().get();
    }

    private static void confirm(ActivarCuenta activity, String codigo) {
        ((EditText) activity.findViewById(R.id.codigo_activacion)).setText(codigo);
        activity.findViewById(R.id.btn_confirmar_activacion).performClick();
    }

    /** Runs the main looper until the worker thread's result shows. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds; each round idles the main looper so
        // that work the worker thread posted back can run.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A timeout fails the test here instead of letting it go on with no result.
        assertTrue(done.getAsBoolean());
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void rightCodeActivatesAndOpensTwin() throws Exception {
        server.registrar("600000001", "12345");
        IConstants.ACTUAL_PANTALLA_REGISTRO = 3;
        ActivarCuenta activity = open("600000001");
        // The server accepts only exactly "12345", so this passes only if the screen trims the
        // spaces.
        confirm(activity, " 12345 ");

        File data = new File(Environment.getExternalStorageDirectory(), "twin/data");
        // Success both creates twin/data in external storage and shows the success toast, and the
        // test awaits each one separately.
        await(() -> data.isDirectory());
        await(() -> text(R.string.class_activarcuenta_info_acceso_correcto).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Twin.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("", IConstants.NUMERO_TELEFONO_A_ACTIVAR);
        assertEquals(1, IConstants.ACTUAL_PANTALLA_REGISTRO);
    }

    @Test
    public void wrongLengthNoConnectionAndWrongCodeEachGiveTheirMessage() throws Exception {
        server.registrar("600000002", "12345");
        ActivarCuenta activity = open("600000002");

        confirm(activity, "1234");
        // Four digits fail the length check on the device, so the toast is there at once, with no
        // await.
        assertEquals(text(R.string.class_activarcuenta_info_longitud_codigo), ShadowToast.getTextOfLatestToast());

        confirm(activity, "54321");
        // Five digits but not the registered code: the server answers [NOK], and no screen opens.
        await(() -> text(R.string.class_activarcuenta_codigo_incorrecto).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, CheckInternetConnection is false, so even the right code is
        // refused before any request is made.
        shadowOf(cm).setActiveNetworkInfo(null);
        confirm(activity, "12345");
        assertEquals(text(R.string.general_info_problema_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resendAsksFirstAndShowsTheServersAnswer() throws Exception {
        server.registrar("600000003", "12345");
        ActivarCuenta activity = open("600000003");
        // A marker value that the cancelled resend must leave unchanged.
        IConstants.GENERAL_MESSAGE_TO_SHOW = "sin cambios";

        activity.findViewById(R.id.info_reenviar_codigo).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("600000003"));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("sin cambios", IConstants.GENERAL_MESSAGE_TO_SHOW);

        activity.findViewById(R.id.info_reenviar_codigo).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // For a registered phone the server answers [INFO], which the screen shows as the
        // code-sent toast.
        await(() -> text(R.string.class_activarcuenta_info_cod_enviado_ok).equals(ShadowToast.getTextOfLatestToast()));

        // 699999999 is never registered, so the server answers "[ERROR]El teléfono 699999999 no
        // está registrado", and the screen shows that text without the [ERROR] tag in its error
        // layer.
        ActivarCuenta unknown = open("699999999");
        View capa = unknown.findViewById(R.id.capa_mensaje_error);
        unknown.findViewById(R.id.info_reenviar_codigo).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> capa.getVisibility() == View.VISIBLE);
        assertEquals("El teléfono 699999999 no está registrado",
                ((TextView) unknown.findViewById(R.id.mensaje_error)).getText().toString());
    }

    @Test
    public void storedCodeAndSetCodigoActivacionFillTheField() {
        // commit writes synchronously, so the code is stored before setup reads it into the field.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("CODIGO_ACTIVACION", "24680").commit();
        EditText codigo = open("600000004").findViewById(R.id.codigo_activacion);
        assertEquals("24680", codigo.getText().toString());

        // A static call that still reaches the field of the screen that is already open.
        ActivarCuenta.setCodigoActivacion("13579");
        assertEquals("13579", codigo.getText().toString());
    }

    @Test
    public void secondBackPressOpensLogin() {
        ActivarCuenta activity = open("600000005");
        assertEquals(3, IConstants.ACTUAL_PANTALLA_REGISTRO);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // The first back press is not consumed and opens nothing; the second is consumed, opens
        // login and resets the step to 1.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(login.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, IConstants.ACTUAL_PANTALLA_REGISTRO);
    }

    /**
     * NATIVE graphics mode renders real pixels, so getPixel below reads what the canvas drew.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void errorIconAndResendLinkTakeTheAccentColour() {
        ActivarCuenta activity = open("600000006");
        int accent = IConstants.getCOLOR_APP_ACCENT(activity);

        assertEquals(accent, ((TextView) activity.findViewById(R.id.info_reenviar_codigo)).getCurrentTextColor());
        ImageView icon = activity.findViewById(R.id.icon_mensaje_error);
        Bitmap bitmap = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        // The corner shows the accent colour filled in behind the icon; the centre is expected to
        // be covered by the icon's own colour.
        assertEquals(accent, bitmap.getPixel(0, 0));
        assertEquals(0xFF37474F, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }
}
