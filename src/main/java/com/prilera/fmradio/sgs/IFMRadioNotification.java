/*
 * Callbacks a listener implements to hear about FM radio events: power, RDS state and data,
 * tuning, scan progress with found frequencies, and earphone plug changes.
 */
package com.prilera.fmradio.sgs;

/**
 * Notificaciones de eventos de la radio FM
 */
public interface IFMRadioNotification
{
    void onOn();
    void onOff();
    void onRDSEnabled();
    void onRDSDisabled();
    void onRDSReceived(long freq, String programName, String text);
    void onTune(long freq);
    void onScanStarted();
    void onScanStopped(long[] results);
    void onScanFinished(long[] results);
    void onChannelFound(long freq);
    void onEarPhoneConnected();
    void onEarPhoneDisconnected();
}
