/*
 * Drives a device FM tuner through an IFmRadioPlayer driver picked in the constructor, and records
 * the broadcast with AudioRecorder. The constructor probes the Samsung2 service, then Samsung,
 * then BroadCom; the first that works sets objFmWrapper and identificadorDeServicio, and gets the
 * default band, spacing and de-emphasis. Nearly every other method delegates to objFmWrapper,
 * which stays null when no driver was found, so RadioDisponible should be checked first.
 * IniciarGrabacion turns the radio off, builds and starts a recorder carrying this class's
 * listeners, then turns the radio back on and retunes.
 */
package com.prilera.fmradio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.widget.Toast;

import com.prilera.fmradio.broadcom.FMPlayerWrapperBroadCom;
import com.prilera.fmradio.enumerados.BandasRadio;
import com.prilera.fmradio.enumerados.ConstantesDE;
import com.prilera.fmradio.enumerados.IdentificadorServicio;
import com.prilera.fmradio.enumerados.SeparacionCanales;
import com.prilera.fmradio.interfaces.IFmRadioPlayer;
import com.prilera.fmradio.samsung.FmRadioPlayerSamsung;
import com.prilera.fmradio.sgs.FMPlayerWrapperSamsung;
import com.prilera.fmradiorecordertest.R;

import java.io.File;
import java.util.ArrayList;

public class FmRadio {
    /**
     * Stream type used for the volume calls in Iniciar and EstablecerEmisora.
     */
    public static final int RADIO_AUDIO_STREAM = 10;
    private boolean siRadioIniciada = false;
    private BandasRadio bandaRadio = BandasRadio.BAND_87500_108000_kHz;
    private SeparacionCanales separacionCanales = SeparacionCanales.CHAN_SPACING_50_kHz;
    private ConstantesDE constanteDE = ConstantesDE.DE_TIME_CONSTANT_50;
    private IdentificadorServicio identificadorDeServicio = IdentificadorServicio.Desconocido;
    private Context contextoEjecucion = null;

    private AudioManager audioManager = null;
    private boolean radioDisponible = false;

    /**
     * Driver found by the constructor; null when every probe failed.
     */
    private IFmRadioPlayer objFmWrapper = null;
    private boolean grabandoEmision = false;
    /**
     * Station last set or sought; IniciarGrabacion tunes it again after restarting the radio.
     */
    private double emisoraActual = 0.0;
    private String ficheroGrabacion = "";
    /**
     * Recorder of the latest session; null until IniciarGrabacion first builds one.
     */
    private AudioRecorder grabador = null;
    private FormatosAudio formatoAudio = FormatosAudio.WAV;

    /**
     * Listeners kept here so they can be attached to each new AudioRecorder.
     */
    private ArrayList<AudioRecorder.ListenerConversion> listenersConversion = new ArrayList<AudioRecorder.ListenerConversion>();
    private ArrayList<AudioRecorder.ListenerGrabacion> listenersGrabacion = new ArrayList<AudioRecorder.ListenerGrabacion>();

    public FmRadio(Context contexto, AudioManager audioMng, FormatosAudio formato) {
        contextoEjecucion = contexto;
        // Buscamos el servicio de audio

        try {
            audioManager = audioMng;
            // Set true so the driver probes below run; the probes reset it when a driver is not
            // usable.
            radioDisponible = true;
            formatoAudio = formato;

        } catch (Exception e1) {
            radioDisponible = false;
        }

        if (radioDisponible) {
            try {
                // Each later probe runs only while radioDisponible is still false, so the first
                // service that works wins.
                if (contextoEjecucion
                        .getSystemService(IdentificadorServicio.Samsung2.value()) != null) {
                    objFmWrapper = new FmRadioPlayerSamsung(contextoEjecucion, contextoEjecucion
                            .getSystemService(IdentificadorServicio.Samsung2.value()));
                    radioDisponible = true;
                    if (radioDisponible)
                        identificadorDeServicio = IdentificadorServicio.Samsung2;
                    else {
                        objFmWrapper = null;
                        radioDisponible = false;
                    }
                } else {
                    objFmWrapper = null;
                    radioDisponible = false;
                }

            } catch (Exception e1) {
                objFmWrapper = null;
                radioDisponible = false;
            }

            if (!radioDisponible) {
                try {
                    if (contextoEjecucion.getSystemService(IdentificadorServicio.Samsung.value()) != null) {
                        objFmWrapper = new FMPlayerWrapperSamsung(contextoEjecucion
                                .getSystemService(IdentificadorServicio.Samsung.value()));
                        radioDisponible = true;
                        identificadorDeServicio = IdentificadorServicio.Samsung;
                    }

                } catch (Exception e1) {
                    objFmWrapper = null;
                    radioDisponible = false;
                }

            }
            if (!radioDisponible) {
                try {
                    objFmWrapper = new FMPlayerWrapperBroadCom(contextoEjecucion,
                            contextoEjecucion.getSystemService(IdentificadorServicio.BroadCom.value()));
                    // The BroadCom driver is kept only when getStatus returns 0; any other status
                    // clears it.
                    radioDisponible = (((FMPlayerWrapperBroadCom) objFmWrapper).getStatus() == 0);
                    if (radioDisponible)
                        identificadorDeServicio = IdentificadorServicio.BroadCom;
                    else {
                        objFmWrapper = null;
                        radioDisponible = false;
                    }
                } catch (Exception e) {
                    objFmWrapper = null;
                    radioDisponible = false;
                }
            }
            // The driver gets the same defaults as the fields, so the getters match the hardware;
            // the spacing uses the same times-10 conversion as
            // SeparacionCanales(SeparacionCanales).
            if (radioDisponible) {
                objFmWrapper.setBand(BandasRadio.BAND_87500_108000_kHz);
                objFmWrapper.setChannelSpacing(SeparacionCanales.CHAN_SPACING_50_kHz.value() * 10);
                objFmWrapper.setDEConstant(ConstantesDE.DE_TIME_CONSTANT_50.value());
            }
        }
    }

    public boolean RadioDisponible() {
        return radioDisponible;
    }

    public IdentificadorServicio IdentificadorDeServicio() {
        return identificadorDeServicio;
    }

    public FormatosAudio FormatoAudio() {
        return this.formatoAudio;
    }

    public FormatosAudio FormatoAudio(FormatosAudio nuevoFormato) {
        this.formatoAudio = nuevoFormato;
        return this.formatoAudio;
    }

    public void Iniciar() {
        // Se detiene cualquier funcionamiento anterior
        Detener();
        // Detener above has already stopped any recording and turned the radio off, so this starts
        // from the off state.
        objFmWrapper.On();
        // Sets the stream's volume to the level it already has, so the level does not change.
        audioManager.setStreamVolume(RADIO_AUDIO_STREAM,
                audioManager.getStreamVolume(RADIO_AUDIO_STREAM),
                AudioManager.FLAG_PLAY_SOUND);

    }

    public void Detener() {
        if (grabandoEmision)
            DetenerGrabacion();
        objFmWrapper.Off();
    }

    public boolean SiRadioIniciada() {
        // Read from the driver on every call, so the field only caches the last answer.
        siRadioIniciada = objFmWrapper.isOn();
        return siRadioIniciada;
    }

    public boolean SiEscaneando() {
        return objFmWrapper.isScanning();
    }

    public void EstablecerBanda(BandasRadio nuevaBanda) {
        bandaRadio = nuevaBanda;
        objFmWrapper.setBand(bandaRadio);
    }

    public SeparacionCanales SeparacionCanales() {
        return separacionCanales;
    }

    public SeparacionCanales SeparacionCanales(
            SeparacionCanales nuevaSeparacion) {
        this.separacionCanales = nuevaSeparacion;
        // The drivers take the spacing in kHz; value() is in units of 10 kHz.
        objFmWrapper.setChannelSpacing(nuevaSeparacion.value() * 10);
        return separacionCanales;
    }

    public ConstantesDE ConstanteDE() {
        return constanteDE;
    }

    public ConstantesDE ConstanteDE(ConstantesDE nuevaConstanteDE) {
        this.constanteDE = nuevaConstanteDE;
        objFmWrapper.setDEConstant(this.constanteDE.value());
        return constanteDE;
    }

    public void ActivarAltavozExterno(boolean activar) {
        objFmWrapper.setSpeakerOn(activar);
    }

    public double AvanzarDial() {
        // For Samsung2 and BroadCom the seek result is divided by 1000, e.g. 98500 gives 98.5; for
        // Samsung the driver's current channel is read instead.
        long vl = objFmWrapper.seekUp();
        // For unknown services the stored station is left unchanged and returned.
        switch (identificadorDeServicio) {
        case Samsung:
            emisoraActual = objFmWrapper.getCurrentChannel();
            break;
        case Samsung2:
        case BroadCom:
            emisoraActual = vl / 1000.0;
            break;
        default:
            break;
        }
        return emisoraActual;
    }

    public double RetrocederDial() {
        // Same mapping as AvanzarDial, seeking downwards.
        long vl = objFmWrapper.seekDown();
        switch (identificadorDeServicio) {
        case Samsung:
            emisoraActual = objFmWrapper.getCurrentChannel();
            break;
        case Samsung2:
        case BroadCom:
            emisoraActual = vl / 1000.0;
            break;
        default:
            break;
        }
        return emisoraActual;
    }

    public void EscanearDial() {
        objFmWrapper.scan();
    }

    public ArrayList<Double> UltimoResultadoEscaneo() {
        ArrayList<Double> retorno = new ArrayList<Double>();
        // A null result from the driver yields an empty list, not null.
        double[] res = objFmWrapper.getLastScanResult();
        if (res != null) {
            for (double dial : res) {
                retorno.add(dial);
            }
        }
        return retorno;
    }

    public void DetenerEscaneoDial() {
        objFmWrapper.stopScan();
    }

    public void EstablecerEmisora(double emisora) {
        // Stored before tuning so a later recording start can tune the same station again.
        emisoraActual = emisora;
        objFmWrapper.tune(emisora);
        audioManager.setStreamVolume(RADIO_AUDIO_STREAM,
                audioManager.getStreamVolume(RADIO_AUDIO_STREAM),
                AudioManager.FLAG_PLAY_SOUND);

    }

    public double EmisoraActual() {
        return emisoraActual;
    }

    public void ActivarRDS() {
        objFmWrapper.enableRDS();
    }

    public void DesactivarRDS() {
        objFmWrapper.disableRDS();
    }

    public void ActivarAF() {
        objFmWrapper.enableAF();
    }

    public void DesactivarAF() {
        objFmWrapper.disableAF();
    }

    public boolean AuricularesConectados() {
        boolean retorno = false;

        if (audioManager != null)
            retorno = audioManager.isWiredHeadsetOn();

        return retorno;
    }

    /**
     * Listeners reach only recorders created by a later IniciarGrabacion; a recorder already
     * running is not given them.
     */
    public void addListenerConversion(AudioRecorder.ListenerConversion cl) {
        listenersConversion.add(cl);
    }

    public void addListenerGrabacion(AudioRecorder.ListenerGrabacion cl) {
        listenersGrabacion.add(cl);
    }

    public void removeListenerConversion(AudioRecorder.ListenerConversion cl) {
        listenersConversion.remove(cl);
    }

    public void removeListenerGrabacion(AudioRecorder.ListenerGrabacion cl) {
        listenersGrabacion.remove(cl);
    }

    public void IniciarGrabacion(String fichero) {
        // Does nothing unless the radio is on and no recording is active.
        if (SiRadioIniciada() && !grabandoEmision) {
            try {
                // grabandoEmision is false here, so Detener only switches the radio off before
                // capture starts.
                this.Detener();
                // Appends the extension for the format, e.g. "rec/a" with WAV becomes "rec/a.wav",
                // which is then split into directory and file name for AudioRecorder.
                String s = fichero
                        + (formatoAudio == FormatosAudio.PCM ? ".pcm" : formatoAudio == FormatosAudio.WAV ? ".wav"
                                : ".ogg");
                grabador = new AudioRecorder(contextoEjecucion, new File(s).getParent(),
                        new File(s).getName(), MediaRecorder.AudioSource.MIC, formatoAudio);
                for (AudioRecorder.ListenerConversion lc : listenersConversion)
                    grabador.addListenerConversion(lc);
                for (AudioRecorder.ListenerGrabacion lc : listenersGrabacion)
                    grabador.addListenerGrabacion(lc);

                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        audioManager.getStreamVolume(AudioManager.STREAM_MUSIC),
                        AudioManager.FLAG_PLAY_SOUND);
                // The recorder thread starts here; the radio is then switched back on and retuned,
                // since Iniciar calls Detener and Off.
                grabador.IniciarGrabacion();
                Iniciar();
                EstablecerEmisora(emisoraActual);

                Toast.makeText(contextoEjecucion, R.string.grabacionIniciada, Toast.LENGTH_LONG)
                        .show();
                // These are set only after every step succeeded, so an exception leaves the state
                // as not recording.
                grabandoEmision = true;
                ficheroGrabacion = s;

            } catch (Exception ex) {
                if (ex != null) {
                    Toast.makeText(contextoEjecucion, R.string.grabacionNoIniciada,
                            Toast.LENGTH_LONG).show();
                    grabandoEmision = false;
                    ficheroGrabacion = "";
                    // A recorder that already started is not left capturing.
                    if (grabador != null)
                        grabador.CancelarGrabacion();
                    grabador = null;
                }
            }
        }
    }

    public boolean EstadoGrabacion() {
        return grabandoEmision;
    }

    /**
     * Only clears the recorder's recording flag; its thread ends the capture, renames the file and
     * sends the final event to the listeners later. The returned string is always empty.
     */
    public String DetenerGrabacion() {
        String retorno = "";
        if (grabador != null && grabandoEmision) {
            try {
                grabador.DetenerGrabacion();
                grabandoEmision = false;
            } catch (Exception ex) {
            }
        }
        return retorno;
    }

    /**
     * The recorder's thread then deletes the temporary file and sends listeners the cancel event
     * instead of renaming.
     */
    public void CancelarGrabacion() {
        if (grabador != null && grabandoEmision) {
            try {
                grabador.CancelarGrabacion();
                grabandoEmision = false;
            } catch (Exception ex) {
            }
        }
    }

    public boolean EnConversion() {
        // Dereferences grabador, so a recording must have been started first.
        return grabador.EnConversion();
    }

    public boolean FinConversion() {
        // Gives the recorder's semaphore a permit back and reports the conversion flag.
        return grabador.FinConversion();
    }

}
