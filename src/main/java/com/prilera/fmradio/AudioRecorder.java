package com.prilera.fmradio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventListener;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Records one session on its own thread: captures 16-bit stereo PCM into a temporary file in the
 * recording folder, then renames it to the final path and notifies listeners. A Thread starts only
 * once, so each instance records once.
 */
public class AudioRecorder extends Thread {
    public interface ListenerConversion extends EventListener {
        void ProcesoConversion(EvtConversion evento);
    }

    public interface ListenerGrabacion extends EventListener {
        void EstadoGrabacion(EvtGrabacion evento);
    }

    public class EvtConversion {
        private double porcentaje = 0f;

        public EvtConversion(double porce) {
            this.porcentaje = porce;
        }

        public double Porcentaje() {
            return this.porcentaje;

        }
    }

    public class EvtGrabacion {
        private boolean grabando = false;
        private boolean grabacionCancelada = false;

        private boolean grabacionConError = false;

        /**
         * Arguments are recording, errors, cancelled, which is not the order the fields are
         * declared in.
         */
        public EvtGrabacion(boolean siGrabando, boolean siErrores,
                boolean siCancelada) {
            this.grabando = siGrabando;
            this.grabacionCancelada = siCancelada;
            this.grabacionConError = siErrores;
        }

        public boolean Grabando() {
            return grabando;
        }

        public boolean GrabacionCancelada() {
            return grabacionCancelada;
        }

        public boolean GrabacionConErrores() {
            return grabacionConError;
        }
    }

    private final static int BUFFER_VORBIS = 1024;

    private Date fechaInicio;

    private AudioRecord grabacion = null;

    private Context contexto = null;
    private boolean grabando = false;
    private volatile boolean siGrabando = false;
    private String pathFichero = "";
    private String ficheroTemporal = "fmRadioRecorder.raw";
    private String pathGrabacion = "";

    private int origenSonido = MediaRecorder.AudioSource.VOICE_DOWNLINK;
    private int tamBuffer = 0;
    private FormatosAudio formatoAudio = FormatosAudio.WAV;
    private volatile boolean siCancelarGrabacion = false;
    private ArrayList<Byte> bufferGrabacion = new ArrayList<Byte>();
    private int posicionBufferGrabacion = 0;
    /**
     * Single permit: run takes it before the capture loop, and it is returned on the error path or
     * by FinConversion.
     */
    private Semaphore finGrabacion = new Semaphore(1);
    private Semaphore semaforoVorbis = new Semaphore(1);
    private boolean enConversion = false;

    /**
     * Listeners are called from the recording thread, not from the thread that registered them.
     */
    private ArrayList<ListenerConversion> listenersConversion = new ArrayList<AudioRecorder.ListenerConversion>();
    private ArrayList<ListenerGrabacion> listenersGrabacion = new ArrayList<AudioRecorder.ListenerGrabacion>();

    public AudioRecorder(Context ctx, String pathBase, String fichero,
            int origenSonido, FormatosAudio formato) {
        this.origenSonido = origenSonido;
        this.contexto = ctx;
        this.formatoAudio = formato;
        pathFichero = pathBase + "/" + fichero;
        this.bufferGrabacion = new ArrayList<Byte>();
        // Encontramos el tamaño adecuado para nuestro buffer
        tamBuffer = AudioRecord
                .getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO,
                        AudioFormat.ENCODING_PCM_16BIT);
        // pathBase is the folder for both the temporary and the final file; mkdir creates only the
        // last level, so its parent must already exist.
        pathGrabacion = pathBase;
        File fPathGrabacion = new File(pathGrabacion);
        if (!fPathGrabacion.exists()) {
            fPathGrabacion.mkdir();
        }
    }

    public synchronized void addListenerConversion(ListenerConversion l) {
        listenersConversion.add(l);
    }

    public synchronized void removeListenerConversion(ListenerConversion l) {
        listenersConversion.remove(l);
    }

    public synchronized void addListenerGrabacion(ListenerGrabacion l) {
        listenersGrabacion.add(l);
    }

    public synchronized void removeListenerGrabacion(ListenerGrabacion l) {
        listenersGrabacion.remove(l);
    }

    /**
     * Deletes any leftover temporary file, so every session writes into a new file.
     */
    private File FicheroTemporal() {
        File retorno = new File(pathGrabacion + "/" + ficheroTemporal);
        if (retorno.exists())
            retorno.delete();
        retorno = new File(pathGrabacion + "/" + ficheroTemporal);
        return retorno;
    }

    /**
     * This function generates the header of the wave file based on the total
     * audio len, total length, sample rate, number of channels and byte rate.
     * With actualizar, it is written again over the start of the file.
     **/
    private void WriteWaveFileHeader(FileOutputStream out,
            long totalAudioLen, long totalDataLen, long longSampleRate,
            int channels, long byteRate, boolean actualizar) throws IOException {
        // Fields are little-endian as RIFF requires. For example, 44100 Hz is 0x0000AC44, stored
        // as 44 AC 00 00.
        byte[] header = new byte[44];
        if (actualizar)
            out.getChannel().position(0);

        header[0] = 'R'; // RIFF
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        header[4] = (byte) (totalDataLen & 0xff);
        header[5] = (byte) (totalDataLen >> 8 & 0xff);
        header[6] = (byte) (totalDataLen >> 16 & 0xff);
        header[7] = (byte) (totalDataLen >> 24 & 0xff);

        header[8] = 'W'; // WAVE
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';
        header[12] = 'f'; // 'fmt '
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';
        header[16] = 16; // 4 bytes: size of 'fmt ' chunk
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        header[20] = 1; // format = 1
        header[21] = 0;
        header[22] = (byte) channels;
        header[23] = 0;
        header[24] = (byte) (longSampleRate & 0xffL);
        header[25] = (byte) (longSampleRate >> 8 & 0xffL);
        header[26] = (byte) (longSampleRate >> 16 & 0xffL);
        header[27] = (byte) (longSampleRate >> 24 & 0xffL);
        // byteRate is rate × channels × 2 bytes; 44100 Hz stereo gives 176400 = 0x0002B110, stored
        // as 10 B1 02 00.
        header[28] = (byte) (byteRate & 0xffL);
        header[29] = (byte) (byteRate >> 8 & 0xffL);
        header[30] = (byte) (byteRate >> 16 & 0xffL);
        header[31] = (byte) (byteRate >> 24 & 0xffL);
        // Block align (4) and bits per sample (16) are fixed, so the header matches only 16-bit
        // stereo data.
        header[32] = 2 * 16 / 8; // block align
        header[33] = 0;
        header[34] = 16; // bits per sample
        header[35] = 0;
        header[36] = 'd';
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        header[40] = (byte) (totalAudioLen & 0xff);
        header[41] = (byte) (totalAudioLen >> 8 & 0xff);
        header[42] = (byte) (totalAudioLen >> 16 & 0xff);
        header[43] = (byte) (totalAudioLen >> 24 & 0xff);
        out.write(header, 0, 44);
    }

    /**
     * It starts the recording of the raw PCM data
     */
    public void IniciarGrabacion() {
        // Creamos el objeto AudioRecord
        grabacion = new AudioRecord(origenSonido, 44100,
                AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                tamBuffer * 2);
        // Comenzamos la grabación
        grabacion.startRecording();
        // Both flags come from the recorder's real state; if it did not start, run skips the
        // capture loop.
        grabando = (grabacion.getState() == AudioRecord.STATE_INITIALIZED && grabacion
                .getRecordingState() == AudioRecord.RECORDSTATE_RECORDING);
        siGrabando = grabando;
        fechaInicio = new Date();
        // Runs run() on this thread; calling IniciarGrabacion twice throws
        // IllegalThreadStateException.
        start();
    }

    /** It stop recording the audio capture */
    public void DetenerGrabacion() {
        // Only clears the flag; the loop ends after the current read returns, and closing and
        // renaming happen on the recording thread afterwards.
        if (grabacion != null && siGrabando) {
            siGrabando = false;
        }
    }

    /** It cancels the record session */
    public void CancelarGrabacion() {
        // The cancel flag makes run skip the rename and delete the temporary file instead.
        if (grabacion != null && siGrabando) {
            siGrabando = false;
            siCancelarGrabacion = true;
        }
    }

    /**
     * Indicates if the recorded capture its running
     * 
     * @return true if the recorded capture its running, else false
     */
    public boolean Grabando() {
        return grabando;
    }

    @Override
    public void run() {
        // Creamos el fichero donde se almacenara el sonido
        File filename = FicheroTemporal();
        FileOutputStream os = null;
        android.os.Process
                .setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
        // A Looper may be prepared once per thread; run executes once per instance.
        Looper.prepare();
        // The header's rate and byte rate are those of the capture set in IniciarGrabacion.
        long longSampleRate = 44100;
        int channels = 2;
        long byteRate = longSampleRate * 16
                * channels / 8;

        // If the file cannot be opened, os stays null and the whole capture block is skipped; the
        // recorder is then let go and listeners get the error event.
        try {
            os = new FileOutputStream(filename);
        } catch (Exception e) {
            // Si hay error se cancela la grabación.
            grabando = false;
        }
        // Only WAV gets a header. With os null the write throws, and that is caught here.
        try {
            if (this.formatoAudio == FormatosAudio.WAV) {
                WriteWaveFileHeader(os, tamBuffer, tamBuffer + 36,
                        longSampleRate, channels, byteRate, false);
            }
        } catch (Exception e) {
            grabando = false;
        }

        if (os != null) {
            boolean error = false;
            try {
                // Takes the only permit of this instance.
                finGrabacion.acquire();
            } catch (InterruptedException ex) {
                Logger.getLogger(AudioRecorder.class.getName()).log(
                        Level.SEVERE, null, ex);
            }
            // Bloque de grabación de datos.
            while (siGrabando && !error && !siCancelarGrabacion) {
                // A new array is used for every read. read returns a byte count or a negative
                // error code.
                byte[] data = new byte[tamBuffer];
                // Obtenemos del buffer de grabación los datos al fichero
                int read = grabacion.read(data, 0, tamBuffer);
                // Si hay datos que grabar los computamos y almacenamos en el
                // fichero de grabación.
                if (AudioRecord.ERROR_INVALID_OPERATION == read) {
                    // An invalid-operation read leaves a marker file in the recording folder and
                    // ends the loop, even if writing the marker fails.
                    FileOutputStream fsErr;
                    try {
                        fsErr = new FileOutputStream(pathGrabacion
                                + "/ErrorFile_InvalidOperation");
                        fsErr.write("Error Invalid Operation".getBytes());
                        fsErr.close();
                        error = true;
                    } catch (FileNotFoundException ex) {
                        Logger.getLogger(AudioRecorder.class.getName()).log(
                                Level.SEVERE, null, ex);
                        error = true;
                    } catch (IOException ex) {
                        Logger.getLogger(AudioRecorder.class.getName()).log(
                                Level.SEVERE, null, ex);
                        error = true;
                    }
                } else {
                    try {
                        // Writes only the bytes that read returned.
                        if (read > 0)
                            os.write(data, 0, read);
                    } catch (IOException e) {
                        error = true;
                        Logger.getLogger(AudioRecorder.class.getName()).log(
                                Level.SEVERE, null, e);
                        break;
                    }
                }
            }
            // The capture is over, however it ended.
            grabando = false;
            // Error exit: the file is closed, the recorder released and the permit returned before
            // listeners are notified once; no rename takes place.
            if (error) {
                try {
                    os.close();
                } catch (IOException ex) {
                    Logger.getLogger(AudioRecorder.class.getName()).log(
                            Level.SEVERE, null, ex);
                }
                grabacion.stop();
                grabacion.release();
                grabacion = null;
                finGrabacion.release();
                synchronized (this) {
                    EvtGrabacion evt = new EvtGrabacion(false, true, false);
                    for (ListenerGrabacion lg : listenersGrabacion) {
                        lg.EstadoGrabacion(evt);
                    }
                    return;
                }
            }
            // The stream is closed before the rename, so all buffered data is in the file first.
            try {
                if (!siCancelarGrabacion && formatoAudio == FormatosAudio.WAV) {
                    // The header now gets the real lengths of what was captured.
                    long tamFichero = os.getChannel().size();
                    WriteWaveFileHeader(os, tamFichero - 44, tamFichero - 8,
                            longSampleRate, channels, byteRate, true);
                }
                os.close();
                grabacion.stop();
                grabacion.release();
                grabacion = null;
                if (!siCancelarGrabacion) {
                    if (formatoAudio == FormatosAudio.PCM) {
                        // Renombramos el fichero temporal al fichero final
                        File ficheroTemp = new File(pathGrabacion + "/"
                                + ficheroTemporal);
                        ficheroTemp.renameTo(new File(pathFichero));
                        ficheroTemp = FicheroTemporal();
                        ficheroTemp.renameTo(new File(pathFichero));
                    } else if (formatoAudio == FormatosAudio.WAV) {
                        // Renombramos el fichero de raw a wav
                        File ficheroTemp = new File(pathGrabacion + "/"
                                + ficheroTemporal);
                        // For WAV the temporary file already begins with its header, brought up
                        // to date above, so renaming it is enough.
                        ficheroTemp.renameTo(new File(pathFichero));
                    }

                } else {
                    filename.delete();
                    // On cancel, listeners get only this event.
                    synchronized (this) {
                        EvtGrabacion evt = new EvtGrabacion(false, false, true);
                        for (ListenerGrabacion lg : listenersGrabacion) {
                            lg.EstadoGrabacion(evt);
                        }
                        return;
                    }
                }
                // Every other exit after the close ends with this event, with all flags false.
                synchronized (this) {
                    EvtGrabacion evt = new EvtGrabacion(false, false, false);
                    for (ListenerGrabacion lg : listenersGrabacion) {
                        lg.EstadoGrabacion(evt);
                    }
                    return;
                }
            } catch (IOException e) {
                // A failed close is reported with the same all-false event.
                synchronized (this) {
                    EvtGrabacion evt = new EvtGrabacion(false, false, false);
                    for (ListenerGrabacion lg : listenersGrabacion) {
                        lg.EstadoGrabacion(evt);
                    }
                    return;
                }
            }
        } else {
            grabacion.stop();
            grabacion.release();
            grabacion = null;
            synchronized (this) {
                EvtGrabacion evt = new EvtGrabacion(false, true, false);
                for (ListenerGrabacion lg : listenersGrabacion) {
                    lg.EstadoGrabacion(evt);
                }
            }
        }
    }

    public boolean EnConversion() {
        return enConversion;
    }

    /**
     * Returns the permit taken by run. Each call adds a permit, even beyond the initial one.
     */
    public boolean FinConversion() {
        finGrabacion.release();
        return enConversion;
    }

}
