/*
 * Posts a message that carries only a what code to a Handler after the given delay in
 * milliseconds.
 */
package com.caldazo.disney.util;

import android.os.Handler;
import android.os.Message;

public class MessageHelper {

    public static void sendWhatDelayed(Handler handler, int what, long delayMillis) {
        Message message = handler.obtainMessage();
        message.what = what;
        handler.sendMessageDelayed(message, delayMillis);
    }

}
