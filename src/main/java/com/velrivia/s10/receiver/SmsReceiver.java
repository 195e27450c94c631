/*
 * Decodes incoming SMS broadcasts and passes each message body containing "S10" to one static
 * SmsListener. That listener must be registered through setListener before messages arrive, or
 * matching messages are dropped.
 */
package com.velrivia.s10.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class SmsReceiver extends BroadcastReceiver {
    /**
     * Static, so a listener set once is seen by every receiver instance the system creates. While
     * it is null, matching messages go nowhere.
     */
    public static SmsListener listener;

    public static void setListener(SmsListener listener) {
        SmsReceiver.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Object[] smsPdus = (Object[]) bundle.get("pdus");
            if (smsPdus != null && smsPdus.length > 0) {
                // Each PDU is decoded and tested on its own, so a text split over several PDUs is
                // checked and forwarded piece by piece.
                for (Object smsPdu : smsPdus) {
                    SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) smsPdu);
                    String messageBody = smsMessage.getMessageBody();

                    if (messageBody.contains("S10")) {
                        if (listener != null) {
                            listener.onSmsReceived(messageBody);
                        }
                    }
                }
            }
        }
    }
}
