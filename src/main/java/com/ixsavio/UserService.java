package com.ixsavio;

import android.content.Context;

public class UserService {

    private static final String URL_APPCONNECTION = "https://www.messaging-service.example/sms/gratis/appconnection";

    /**
     * Sends cmd (the login command when it is empty) for the phone and password. An "[OK]" answer
     * gives the user; any other answer is left in IConstants.GENERAL_MESSAGE_TO_SHOW and gives
     * null. The flag and the caller object are not read.
     */
    public static UserVo loginToIxsaVio(Context ctx, boolean recordar, Object origen,
                                        String tlf, String password, String cmd) {
        if ("".equals(cmd)) {
            cmd = "?cmd=login";
        }
        String respuesta = new CommunicationService().ObtainResponseFromURL(ctx,
                URL_APPCONNECTION + cmd + "&tlf=" + tlf + "&pwd=" + password);
        if (respuesta != null && respuesta.startsWith("[OK]")) {
            return new UserVo(tlf);
        }
        IConstants.GENERAL_MESSAGE_TO_SHOW = respuesta;
        return null;
    }
}
