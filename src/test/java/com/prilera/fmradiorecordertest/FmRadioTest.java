/*
 * Checks how FmRadio picks a receiver service from those registered with the application, and how
 * AudioRecorder ends a recording it cannot make. Each test builds its own FmRadio or
 * AudioRecorder. The recorder test waits up to ten seconds on a queue that the recorder's listener
 * fills.
 */
package com.prilera.fmradiorecordertest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Environment;

import com.prilera.fmradio.AudioRecorder;
import com.prilera.fmradio.FmRadio;
import com.prilera.fmradio.FormatosAudio;
import com.prilera.fmradio.enumerados.IdentificadorServicio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import receptorfm.ReceptorFm;

/** How FmRadio finds its receiver, and the recorder's error exits. */
@RunWith(RobolectricTestRunner.class)
public class FmRadioTest {

	private final Application aplicacion = RuntimeEnvironment.getApplication();

	private FmRadio Radio() {
		// A new FmRadio per call, so each query probes the services registered at that moment.
		return new FmRadio(aplicacion, (AudioManager) aplicacion.getSystemService(Context.AUDIO_SERVICE), FormatosAudio.WAV);
	}

	@Test
	public void sinReceptorAvisaYCierra() {
		frmPrincipal actividad = Robolectric.buildActivity(frmPrincipal.class).setup().get();
		// No receiver service was registered, so startup shows errorNoCompatible and finishes.
		assertEquals(actividad.getString(R.string.errorNoCompatible), ShadowToast.getTextOfLatestToast());
		assertTrue(actividad.isFinishing());
	}

	@Test
	public void sondeaSamsung2SamsungYBroadComEnEseOrden() {
		ReceptorFm broadcom = ArranqueTest.PrepararTelefono("FmReceiver");
		// With the receiver reporting itself off, the radio counts as unavailable.
		broadcom.encendido = false;
		assertFalse(Radio().RadioDisponible());
		broadcom.encendido = true;
		assertEquals(IdentificadorServicio.BroadCom, Radio().IdentificadorDeServicio());
		// Each PrepararTelefono adds another service name beside the earlier ones. The later
		// asserts therefore show FmRadioPlayer checked before FMPlayer, and FMPlayer before
		// FmReceiver.
		ArranqueTest.PrepararTelefono("FMPlayer");
		assertEquals(IdentificadorServicio.Samsung, Radio().IdentificadorDeServicio());
		ArranqueTest.PrepararTelefono("FmRadioPlayer");
		assertEquals(IdentificadorServicio.Samsung2, Radio().IdentificadorDeServicio());
	}

	@Test
	public void unErrorDeLecturaOSinFicheroSeAvisaComoError() throws Exception {
		ArranqueTest.RomperMicrofono();
		String carpeta = Environment.getExternalStorageDirectory().getAbsolutePath();
		AudioRecorder grabador = new AudioRecorder(aplicacion, carpeta, "x.wav", MediaRecorder.AudioSource.MIC, FormatosAudio.WAV);
		// Capacity 4 is enough for the two recorders' events; eventos::add would throw if the
		// queue filled up.
		BlockingQueue<AudioRecorder.EvtGrabacion> eventos = new ArrayBlockingQueue<>(4);
		grabador.addListenerGrabacion(eventos::add);
		grabador.IniciarGrabacion();
		// poll returns null after ten seconds with no event, and the next line then fails with
		// NullPointerException.
		AudioRecorder.EvtGrabacion evento = eventos.poll(10, TimeUnit.SECONDS);
		assertTrue(evento.GrabacionConErrores());
		assertFalse(evento.GrabacionCancelada() || evento.Grabando() || grabador.Grabando());
		// The failed read leaves an ErrorFile_InvalidOperation file in the folder and no x.wav.
		assertTrue(new File(carpeta, "ErrorFile_InvalidOperation").exists());
		assertFalse(new File(carpeta, "x.wav").exists());
		// Its folder cannot be made under a file, so the temporary file does not open
		AudioRecorder sinCarpeta = new AudioRecorder(aplicacion, carpeta + "/ErrorFile_InvalidOperation/FmRadioRecorder", "y.wav", MediaRecorder.AudioSource.MIC, FormatosAudio.WAV);
		sinCarpeta.addListenerGrabacion(eventos::add);
		sinCarpeta.IniciarGrabacion();
		assertTrue(eventos.poll(10, TimeUnit.SECONDS).GrabacionConErrores());
	}
}
