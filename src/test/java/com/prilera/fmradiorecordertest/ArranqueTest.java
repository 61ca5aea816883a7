package com.prilera.fmradiorecordertest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.FileOutputStream;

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
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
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
		});
		return receptor;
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
