/*
 * Runs the account activation screen: the user types a 5-character code, and a worker thread sends
 * it with the phone number to the activation server. On acceptance it logs in through UserService
 * and opens Twin. Worker threads report back by sending Messages to handler, whose arg1 picks the
 * reaction: 1 success, 2 code rejected, 3 login failed, 10 show server text in the inline error
 * panel, 101 code re-sent. A link asks the server to re-send the code through the same login call
 * with a re-send command and reads the result from IConstants.GENERAL_MESSAGE_TO_SHOW. Static
 * fields carry state between threads and across screen instances.
 */
package com.ixsavio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.acmelabs.Twin;
import com.zallatra.R;

import java.io.File;

public class ActivarCuenta extends AppCompatActivity {

    /**
     * Phone number being activated, copied trimmed from IConstants.NUMERO_TELEFONO_A_ACTIVAR in
     * onCreate and read by both worker threads when they build their requests.
     */
    static String CURRENT_TELEFONO = "";
    /**
     * Despite the name, holds the trimmed activation code the user typed; it is reassigned on each
     * confirm tap before the request is built.
     */
    static String CURRENT_PASSWORD = "";
    /**
     * Static so setCodigoActivacion can reach the live code box from outside the instance; it is
     * set in onCreate and released in onDestroy.
     */
    private static EditText codigo;
    /**
     * Counts back presses across onKeyDown calls; being static, the count survives when this
     * screen is recreated.
     */
    private static int NUM_KEY_BACK = 0;
    /**
     * Error text chosen by the worker thread just before it sends arg1 2 or 3, then read by
     * handler on the UI thread.
     */
    static String MENSAJE_ERROR = "";

    /**
     * Together with capa_mensaje_error this is the inline error panel, hidden on each tap and made
     * visible only by message 10.
     */
    private TextView mensaje_error;
    private LinearLayout capa_mensaje_error;

    /**
     * Does nothing while no activation screen is open, because codigo is only held from onCreate
     * to onDestroy.
     */
    public static void setCodigoActivacion(String newcodigo) {
        if (ActivarCuenta.codigo != null) {
            ActivarCuenta.codigo.setText(newcodigo);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Stores 3 in IConstants.ACTUAL_PANTALLA_REGISTRO each time this screen comes to the
        // front; a successful activation or the double back press sets it to 1.
        IConstants.ACTUAL_PANTALLA_REGISTRO = 3;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilsService.CONFIGURA_IDIOMA_LOCAL(getBaseContext());
        setContentView(R.layout.activacion);
        // NUMERO_TELEFONO_A_ACTIVAR must be non-null here, or trim throws.
        CURRENT_TELEFONO = IConstants.NUMERO_TELEFONO_A_ACTIVAR.trim();

        codigo = findViewById(R.id.codigo_activacion);

        //refresco codigo de activacion
        String current_codigo_activacion = login.getCODIGO_ACTIVACION(getApplication());
        // The box is prefilled only with a non-null, non-empty stored code; otherwise it keeps the
        // layout's default text.
        if (current_codigo_activacion != null) {
            if (!"".equalsIgnoreCase(current_codigo_activacion)) {
                codigo.setText(current_codigo_activacion);
            }
        }

        Button buttonLogin = findViewById(R.id.btn_confirmar_activacion);
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Clears any earlier inline error before a new attempt.
                capa_mensaje_error.setVisibility(View.GONE);
                // Connectivity is checked first; without it only a notice is shown and no request
                // is made.
                boolean estado_internet = UtilsService
                        .CheckInternetConnection(getApplication());
                if (estado_internet) {
                    CURRENT_PASSWORD = codigo.getText().toString().trim();
                    // The code must be exactly 5 characters after trimming: " 12345 " passes as
                    // "12345", while "1234" or "123456" gets the length notice. The length test
                    // alone already rules out the empty case.
                    if (CURRENT_PASSWORD != null
                            && !"".equalsIgnoreCase(CURRENT_PASSWORD)
                            && CURRENT_PASSWORD.length() == 5) {
                            // The progress dialog stays up until the worker thread dismisses it in
                            // whichever of its three outcomes it reaches.
                            final ProgressDialog mydialog = ProgressDialog.show(ActivarCuenta.this, "", getResources().getString(R.string.class_activarcuenta_info_accediento_a_twin));
                            // The network call runs off the UI thread; every screen update goes
                            // back through handler.
                            Thread receptionThread = new Thread(
                                    new Runnable() {
                                        public void run() {
                                            CommunicationService twinServer = new CommunicationService();
                                            // The phone number and code are concatenated into the
                                            // query string of the activation request.
                                            String respuesta_from_server = twinServer
                                                    .ObtainResponseFromURL(
                                                            getApplication(),
                                                            "https://www.messaging-service.example/sms/gratis/appconnection?cmd=activarusuario&tlf="
                                                                    + CURRENT_TELEFONO
                                                                    + "&act="
                                                                    + CURRENT_PASSWORD);


                                            // Any response other than null, empty or "[NOK]"
                                            // (case-insensitive) counts as accepted. The trimmed
                                            // response is then passed as the password to
                                            // loginToIxsaVio.
                                            if (respuesta_from_server != null && !"".equalsIgnoreCase(respuesta_from_server) && !"[NOK]".equalsIgnoreCase(respuesta_from_server)) {

                                                // The server's accepted answer is used as the
                                                // credential for the real login; a null user means
                                                // that login failed and leads to message 3.
                                                UserVo currentuser = UserService.loginToIxsaVio(getApplicationContext(),
                                                        true,
                                                        null,
                                                        CURRENT_TELEFONO,
                                                        respuesta_from_server.trim(),
                                                        "");
                                                if (currentuser != null) {
                                                    mydialog.dismiss();

                                                    // arg1 1 makes handler show the access-granted
                                                    // notice.
                                                    Message msg2 = new Message();
                                                    msg2.arg1 = 1;
                                                    handler.sendMessage(msg2);

                                                    // Shared state is reset before Twin starts so the
                                                    // next screens read the post-activation values;
                                                    // emptying NUMERO_TELEFONO_A_ACTIVAR means a later
                                                    // onCreate here starts with an empty phone number.
                                                    IConstants.PESTAÑA_MOSTRAR_LOGIN = 1;
                                                    IConstants.RESPONDER_MENSAJE = false;
                                                    IConstants.ACTUAL_PANTALLA_REGISTRO = 1;
                                                    IConstants.NUMERO_TELEFONO_A_ACTIVAR = "";

                                                    // Twin is opened and this screen finished, so back
                                                    // does not return to activation.
                                                    Intent i = new Intent(getApplicationContext(), Twin.class);
                                                    startActivity(i);
                                                    finish();
                                                    try {
                                                        // Creates twin/data under external storage if it is
                                                        // absent; activation has already succeeded at this
                                                        // point, so a failure here changes nothing shown to
                                                        // the user.
                                                        File directoriotwin = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                                                                "twin/data");
                                                        if (directoriotwin != null) {
                                                            if (!directoriotwin.exists()) {
                                                                directoriotwin.mkdirs();
                                                            }
                                                        }

                                                    } catch (Exception ex) {
                                                    }

                                                } else {
                                                    mydialog.dismiss();
                                                    // Set before sending so handler displays this text
                                                    // for arg1 3.
                                                    MENSAJE_ERROR = getResources().getString(R.string.class_activarcuenta_error_activando_usuario);
                                                    Message msg2 = new Message();
                                                    msg2.arg1 = 3;
                                                    handler.sendMessage(msg2);
                                                }
                                            } else {
                                                mydialog.dismiss();
                                                // Reached for a null, empty or "[NOK]" response;
                                                // handler shows this text for arg1 2.
                                                MENSAJE_ERROR = getResources().getString(R.string.class_activarcuenta_codigo_incorrecto);
                                                Message msg2 = new Message();
                                                msg2.arg1 = 2;
                                                handler.sendMessage(msg2);
                                            }


                                        }
                                    });
                            receptionThread.start();


                    } else {
                            // Shown when the trimmed code is not exactly 5 characters long.
                            UtilsService
                                    .mostrar_ok_usuario_largo(
                                            ActivarCuenta.this,
                                            "",
                                            getResources().getString(R.string.class_activarcuenta_info_longitud_codigo));
                    }


                } else {
                    // Shown when there is no connection; nothing is sent.
                    UtilsService
                            .mostrar_info_usuario_largo(
                                    ActivarCuenta.this,
                                    "",
                                    getResources().getString(R.string.general_info_problema_internet));

                }

            }
        });

        TextView recordar = findViewById(R.id.info_reenviar_codigo);
        recordar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the inline error before the re-send dialog opens.
                capa_mensaje_error.setVisibility(View.GONE);
                doLinkVolverRecibirCodigo(view);
            }
        });


        // The panel starts empty and hidden; only message 10 can make it visible.
        mensaje_error = findViewById(R.id.mensaje_error);
        mensaje_error.setText("");
        capa_mensaje_error = findViewById(R.id.capa_mensaje_error);
        capa_mensaje_error.setVisibility(View.GONE);


        ImageView icon_mensaje_error = findViewById(R.id.icon_mensaje_error);
        // The error icon is drawn on the app accent colour, the same colour applied to the re-send
        // link below.
        Bitmap twinbitmap = UtilsService.getImageWithCOLOR_BACKGROUND(getApplication(),
                R.drawable.twincontacto, IConstants.getCOLOR_APP_ACCENT(getApplication()));

        icon_mensaje_error.setImageBitmap(twinbitmap);


        TextView info_reenviar_codigo = findViewById(R.id.info_reenviar_codigo);
        info_reenviar_codigo.setTextColor(IConstants.getCOLOR_APP_ACCENT(getApplication()));
    }

    /**
     * Created by the no-argument constructor while the activity is constructed, so it binds to the
     * UI thread's looper and handleMessage runs there, where views may be touched.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Each arg1 value is tested separately; a value matching none of them does nothing.
            if (msg.arg1 == 1) {
                UtilsService
                        .mostrar_ok_usuario_largo(
                                ActivarCuenta.this,
                                "",
                                getResources().getString(R.string.class_activarcuenta_info_acceso_correcto));


            }
            // Messages 2 and 3 are displayed the same way and differ only in the MENSAJE_ERROR
            // text set by the sender.
            if (msg.arg1 == 2) {
                UtilsService
                        .mostrar_info_usuario_largo(getApplication(),
                                "", MENSAJE_ERROR);
            }
            if (msg.arg1 == 3) {
                UtilsService
                        .mostrar_info_usuario_largo(getApplication(),
                                "", MENSAJE_ERROR);
            }



            // Message 10 shows whatever the re-send call left in GENERAL_MESSAGE_TO_SHOW, with
            // null treated as empty.
            if (msg.arg1 == 10) {
                String mensaje_mostrar = IConstants.GENERAL_MESSAGE_TO_SHOW;
                if (mensaje_mostrar == null) {
                    mensaje_mostrar = "";
                }
                // Strips the status tags: for example "[ERROR]ERROR PASSWORD INCORRECTO" becomes
                // "ERROR PASSWORD INCORRECTO", which the branch below replaces with the
                // VolverEnviarCodigoLogin string.
                mensaje_mostrar = mensaje_mostrar.replace("[INFO]", "").replace("[ERROR]", "")
                        .replace("[NO_ACTIVE]", "").replace("[USER_PENDIENTE_ACTIVACION]", "").replace("[OK]", "");

                // An empty or single-space result hides the panel instead of showing a blank box.
                if ("".equalsIgnoreCase(mensaje_mostrar) || " ".equalsIgnoreCase(mensaje_mostrar)) {
                    capa_mensaje_error.setVisibility(View.GONE);
                    mensaje_error.setText("");

                } else {
                    capa_mensaje_error.setVisibility(View.VISIBLE);
                    if ("ERROR PASSWORD INCORRECTO".equalsIgnoreCase(mensaje_mostrar)) {
                        mensaje_error.setText(R.string.VolverEnviarCodigoLogin);
                    } else {
                        mensaje_error.setText(mensaje_mostrar);
                    }
                }
            }


            // Message 101 confirms that the server reported the code as sent.
            if (msg.arg1 == 101) {
                UtilsService
                        .mostrar_ok_usuario_largo(
                                ActivarCuenta.this,
                                "",
                                getResources().getString(R.string.class_activarcuenta_info_cod_enviado_ok));

            }


        }
    };



    /**
     * Asks for confirmation in a dialog that names the phone number; the positive button starts a
     * worker that calls loginToIxsaVio with an empty password and the re-send command as its last
     * argument, then routes on the text that call leaves in GENERAL_MESSAGE_TO_SHOW.
     */
    private void doLinkVolverRecibirCodigo(View view) {

        // Keeps the dialog text from showing "null" when no phone number is set.
        if (CURRENT_TELEFONO == null) {
            CURRENT_TELEFONO = "";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(
                view.getContext());
        builder.setTitle(getResources().getString(R.string.class_activarcuenta_title_enviar_recordatorio_password));
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setMessage(
                getResources().getString(
                        R.string.class_activarcuenta_enviar_password_1)
                        + CURRENT_TELEFONO
                        + getResources().getString(
                        R.string.class_activarcuenta_enviar_password_2))
                .setPositiveButton(
                        getResources().getString(

                                R.string.general_boton_enviar),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                final ProgressDialog mydialog = ProgressDialog
                                        .show(ActivarCuenta.this,
                                                "",
                                                getResources()
                                                        .getString(
                                                                R.string.class_activarcuenta_enviando_password));
                                Thread receptionThread = new Thread(
                                        new Runnable() {
                                            public void run() {


                                                // Cleared before the call so that only text written
                                                // by this call is examined afterwards.
                                                IConstants.GENERAL_MESSAGE_TO_SHOW = "";
                                                UserService
                                                        .loginToIxsaVio(
                                                                getApplicationContext(),
                                                                true,
                                                                null,
                                                                CURRENT_TELEFONO,
                                                                "",
                                                                "?cmd=reenviarpassword&from=2");

                                                mydialog.dismiss();
                                                // Text containing "[INFO]" means the code was sent
                                                // (101); anything else, including empty text, goes
                                                // to 10, which hides the panel when the stripped
                                                // text is blank.
                                                if (IConstants.GENERAL_MESSAGE_TO_SHOW != null &&
                                                        IConstants.GENERAL_MESSAGE_TO_SHOW.contains("[INFO]")) {
                                                    Message msg2 = new Message();
                                                    msg2.arg1 = 101;
                                                    handler.sendMessage(msg2);

                                                } else {
                                                    Message msg2 = new Message();
                                                    msg2.arg1 = 10;
                                                    handler.sendMessage(msg2);
                                                }


                                            }
                                        });
                                receptionThread.start();

                            }
                        })
                .setNegativeButton(
                        getResources().getString(

                                R.string.general_boton_cancelar),
                        new DialogInterface.OnClickListener() {
                            // Cancel only closes the dialog; nothing is sent.
                            public void onClick(DialogInterface dialog,
                                                int id) {

                            }
                        }).create().show();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the field only if it still holds this screen's view, not a newer screen's.
        if (codigo == findViewById(R.id.codigo_activacion)) {
            codigo = null;
        }
    }

    // A second back press returns to the login screen.
    public boolean onKeyDown(int iKeyCode, KeyEvent event) {

        // Trace: the first back press raises the count from 0 to 1 and returns false, so the event
        // is passed on; the second raises it to 2, resets it to 0, opens login and consumes the
        // event. Keys other than back are always passed on.
        boolean evento_consumido = true;
        if (iKeyCode == KeyEvent.KEYCODE_BACK) {
            // Back was pressed.
            NUM_KEY_BACK++;
            if (NUM_KEY_BACK > 1) {
                NUM_KEY_BACK = 0;
                Intent i = new Intent(getApplication(), login.class);
                // Registration state goes back to 1 before login starts; this activity itself is
                // not finished here.
                IConstants.ACTUAL_PANTALLA_REGISTRO = 1;
                startActivity(i);
            } else {
                evento_consumido = false;
            }
        } else {
            evento_consumido = false;
        }
        return evento_consumido;

    }


}
