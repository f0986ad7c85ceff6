/*
 * Follows start-up: the launcher opens login, login starts RegistrationIntentService, and the
 * activate button carries the typed phone to ActivarCuenta.
 */
package com.ixsavio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.jalnelin.RegistrationIntentService;
import com.zallatra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void launcherOpensLoginWhichStartsRegistrationAndOpensActivationForThePhone() {
        // The launch intent comes from the manifest of package com.zallatra, so this also checks
        // the launcher entry.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zallatra");
        assertEquals(login.class.getName(), launch.getComponent().getClassName());

        login activity = Robolectric.buildActivity(login.class, launch).setup().get();
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());

        ((EditText) activity.findViewById(R.id.telefono)).setText("600111222");
        activity.findViewById(R.id.btn_activar).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivarCuenta.class.getName(), next.getComponent().getClassName());
        // The phone travels through the static IConstants field, not the intent, and ActivarCuenta
        // must be built before CURRENT_TELEFONO holds it.
        Robolectric.buildActivity(ActivarCuenta.class, next).setup();
        assertEquals("600111222", ActivarCuenta.CURRENT_TELEFONO);
    }
}
