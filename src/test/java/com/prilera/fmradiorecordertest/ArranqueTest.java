package com.prilera.fmradiorecordertest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import receptorfm.FMPlayer;
import receptorfm.FmRadioPlayer;
import receptorfm.FmReceiver;
import receptorfm.ReceptorFm;

/**
 * The start: does the host's part (an FM service, a wired headset, a microphone) and opens
 * frmPrincipal, saving a screenshot to target/. Settings: -Dfmradio.servicio=FmRadioPlayer, FMPlayer
 * or FmReceiver (the default); -Dfmradio.emisoras=MHz,MHz,... the stations on the air.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArranqueTest {

	/** Bytes the microphone delivers: byte i of every read is (byte) i. */
	static byte Muestra(int i) {
		return (byte) i;
	}

	/** The microphone the app last read from. */
	static AudioRecord microfono;

	/** Registers the receiver stand-in under its service name, plugs in a headset and a microphone. */
	static ReceptorFm PrepararTelefono(String servicio, double... emisorasMhz) {
		long[] khz = new long[emisorasMhz.length];
		for (int i = 0; i < khz.length; i++)
			khz[i] = Math.round(emisorasMhz[i] * 1000);
		ReceptorFm receptor = servicio.equals("FmRadioPlayer") ? new FmRadioPlayer(khz)
				: servicio.equals("FMPlayer") ? new FMPlayer(khz) : new FmReceiver(khz);
		android.app.Application aplicacion = RuntimeEnvironment.getApplication();
		((ShadowContextImpl) Shadow.extract(aplicacion.getBaseContext())).setSystemService(servicio, receptor);
		((AudioManager) aplicacion.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
		// 44100 Hz, 16-bit stereo: 176.4 bytes a millisecond, as a real microphone delivers them.
		ShadowAudioRecord.AudioRecordSource fuente = new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] datos, int desde, int cuantos, boolean bloquear) {
				for (int i = 0; i < cuantos; i++)
					datos[desde + i] = Muestra(i);
				try {
					Thread.sleep(cuantos * 10L / 1764);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return cuantos;
			}
		};
		ShadowAudioRecord.setSourceProvider(grabador -> {
			microfono = grabador;
			return fuente;
		});
		return receptor;
	}

	/** From now on every read of the microphone fails with ERROR_INVALID_OPERATION. */
	static void RomperMicrofono() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] datos, int desde, int cuantos, boolean bloquear) {
				return AudioRecord.ERROR_INVALID_OPERATION;
			}
		});
	}

	/** Clicks a view and runs what the click posted. */
	static void Pulsar(View vista) {
		vista.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Waits, at most ten seconds, for what another thread does; runs the main looper meanwhile. */
	static void Esperar(BooleanSupplier condicion) throws InterruptedException {
		for (int i = 0; i < 1000 && !condicion.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(condicion.getAsBoolean());
		ShadowLooper.idleMainLooper();
	}

	static boolean UltimoToast(String comienzo) {
		return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(comienzo);
	}

	/** Opens the recording dialog on a playing radio and lets it record for a few buffers. */
	static Dialog Grabar(Activity actividad) throws InterruptedException {
		Pulsar(actividad.findViewById(R.id.btnGrabacion));
		Dialog dialogo = ShadowDialog.getLatestDialog();
		TextView minutos = dialogo.findViewById(R.id.txMinutosGrabacion);
		Esperar(() -> minutos.getText().toString().equals("00:01"));
		assertTrue(UltimoToast("Grabación iniciada"));
		Thread.sleep(300);
		return dialogo;
	}

	static File[] Grabaciones(String extension) {
		File[] ficheros = new File(Environment.getExternalStorageDirectory(), "FmRadioRecorder").listFiles((d, n) -> n.endsWith(extension));
		return ficheros == null ? new File[0] : ficheros;
	}

	/** The recorded bytes from desde on are the microphone's, read by read. */
	static void ComprobarMuestras(byte[] fichero, int desde) {
		assertTrue(fichero.length > desde && (fichero.length - desde) % 22050 == 0);
		for (int i = desde; i < fichero.length; i++)
			assertEquals(Muestra((i - desde) % 22050), fichero[i]);
	}

	static int Recurso(View vista) {
		return shadowOf(vista.getBackground()).getCreatedFromResId();
	}

	@Test
	public void arrancaConLaRadioDetenida() throws Exception {
		String servicio = System.getProperty("fmradio.servicio", "FmReceiver");
		String[] emisoras = System.getProperty("fmradio.emisoras", "88.6,91.4,98.5,104.2").split(",");
		double[] mhz = new double[emisoras.length];
		for (int i = 0; i < mhz.length; i++)
			mhz[i] = Double.parseDouble(emisoras[i].trim());
		ReceptorFm receptor = PrepararTelefono(servicio, mhz);

		frmPrincipal actividad = Robolectric.buildActivity(frmPrincipal.class).setup().get();

		View ventana = actividad.getWindow().getDecorView();
		Bitmap captura = Bitmap.createBitmap(ventana.getWidth(), ventana.getHeight(), Bitmap.Config.ARGB_8888);
		ventana.draw(new Canvas(captura));
		try (FileOutputStream salida = new FileOutputStream("target/frmPrincipal-" + servicio + ".png")) {
			captura.compress(Bitmap.CompressFormat.PNG, 100, salida);
		}
		assertFalse(actividad.isFinishing());
		assertFalse("Detener ran", receptor.encendido);
		for (java.lang.reflect.Field campo : R.id.class.getFields()) {
			int id = campo.getInt(null);
			if (actividad.findViewById(id) != null)
				assertEquals(campo.getName(), actividad.getResources().getResourceEntryName(id));
		}
	}
}
