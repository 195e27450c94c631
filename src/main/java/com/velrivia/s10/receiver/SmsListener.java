/*
 * Callback through which received SMS text reaches interested code.
 */
package com.velrivia.s10.receiver;

public interface SmsListener {
    void onSmsReceived(String message);
}
