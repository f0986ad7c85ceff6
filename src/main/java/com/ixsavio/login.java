package com.ixsavio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.jalnelin.RegistrationIntentService;
import com.zallatra.R;

/**
 * Start screen: takes the phone whose account is to be activated and opens ActivarCuenta.
 */
public class login extends AppCompatActivity {

    /** The activation code stored for this device, or "" when there is none. */
    public static String getCODIGO_ACTIVACION(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("CODIGO_ACTIVACION", "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        startService(new Intent(this, RegistrationIntentService.class));

        final EditText telefono = findViewById(R.id.telefono);
        findViewById(R.id.btn_activar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                IConstants.NUMERO_TELEFONO_A_ACTIVAR = telefono.getText().toString();
                startActivity(new Intent(login.this, ActivarCuenta.class));
            }
        });
    }
}
