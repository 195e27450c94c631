/*
 * Holds one shared connection flag and message; setStatus stores both, then calls the single
 * registered StatusListener, from which listeners can read them back through isConnected and
 * getMessage.
 */
package com.velrivia.s10.utils;

public class SyncStatus {
    // singleton
    private static SyncStatus instance;

    private boolean connected;
    private String message;

    public static SyncStatus getInstance() {
        if (instance == null) {
            instance = new SyncStatus();
        }
        return instance;
    }

    private StatusListener listener;
    private SyncStatus(){

    }

    private void notifyListener(){
        listener.onStatusChanged();
    }

    public interface StatusListener{
        void onStatusChanged();
    }

    public String getMessage() {
        return message;
    }

    /**
     * Only one listener is kept: a new one replaces the previous, and null stops notifications
     * because setStatus checks for it.
     */
    public void setListener(StatusListener listener){
        this.listener = listener;
    }

    public void setStatus(boolean connected,String message) {
        this.connected = connected;
        this.message = message;
        if(listener != null){
            notifyListener();
        }
    }

    public boolean isConnected() {
        return connected;
    }
}
