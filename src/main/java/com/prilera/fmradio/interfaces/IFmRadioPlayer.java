/*
 * Declares the controls a radio driver wrapper offers: power, band, spacing and de-emphasis setup,
 * tuning, seeking and scanning, RDS and alternative frequencies, and speaker and headset checks.
 */
package com.prilera.fmradio.interfaces;

import com.prilera.fmradio.enumerados.BandasRadio;

public interface IFmRadioPlayer 
{
    public boolean On();
    public void Off();
    public boolean isOn();
    public boolean isScanning();
    public void setBand(BandasRadio band);
    /**
     * Implementations map the plain number themselves. The BroadCom wrapper takes 200 or 100 as
     * that spacing and anything else as 50 kHz.
     */
    public void setChannelSpacing(int nuevaSeparacion);
    public void setDEConstant(long nuevaConstanteDE);
    public void setSpeakerOn(boolean mode);
    public long seekUp();
    public long seekDown();
    public void scan();
    public void stopScan();
    public void tune(double freq);
    public double[] getLastScanResult();
    public double getCurrentChannel();
    public void enableRDS();
    public void disableRDS();
    public void enableAF();
    public void disableAF();
    public boolean isHeadsetPlugged();
}
