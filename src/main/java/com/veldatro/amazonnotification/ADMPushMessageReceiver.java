package com.veldatro.amazonnotification;

import com.amazon.device.messaging.ADMMessageReceiver;

/**
 * This class is responsible to receive broadcast intents from ADM.
 */
public class ADMPushMessageReceiver extends ADMMessageReceiver {

    public ADMPushMessageReceiver() {
        super(ADMPushMessageHandler.class);
    }

}
