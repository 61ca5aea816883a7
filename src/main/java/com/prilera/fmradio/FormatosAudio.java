package com.prilera.fmradio;

/**
 * Enumerado con los formatos de audio obtenidos de los objetos
 * AudioRecorder y FmRadio
 */
public enum FormatosAudio {
    /**
     * PCM keeps the raw samples; WAV writes a 44-byte header before them.
     */
    PCM, WAV
}
