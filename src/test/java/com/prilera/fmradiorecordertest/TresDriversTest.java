package com.prilera.fmradiorecordertest;

import static com.prilera.fmradiorecordertest.ArranqueTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.prilera.fmradio.FmRadio;
import com.prilera.fmradio.FormatosAudio;
import com.prilera.fmradio.enumerados.BandasRadio;
import com.prilera.fmradio.enumerados.ConstantesDE;
import com.prilera.fmradio.enumerados.IdentificadorServicio;
import com.prilera.fmradio.enumerados.SeparacionCanales;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import receptorfm.ReceptorFm;

/** Start and stop, the wheel, seek, speaker, WAV recording and the other receiver calls on each of the three FM services, each through its own driver. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class TresDriversTest {

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> servicios() {
		// service, driver, speaker path, earphone path, step at 50 kHz, at 100 kHz, de-emphasis at
		// 75 us, step at 200 kHz, RDS and AF reach it, scan results come back, SiEscaneando while
		// scanning
		return Arrays.asList(new Object[][] {
				{ "FmRadioPlayer", IdentificadorServicio.Samsung2, "", "fmradio.prefrences.sound_path.earphone", 16, 0, 64, 0, false, false, false },
				{ "FMPlayer", IdentificadorServicio.Samsung, true, false, 5, 10, 0, 20, true, true, true },
				{ "FmReceiver", IdentificadorServicio.BroadCom, 1, 3, 16, 0, 64, 0, true, false, true } });
	}

	private final String servicio;
	/**
	 * Holds the row's columns after the service name, in row order.
	 */
	private final Object[] esperado;
	private ReceptorFm receptor;
	private frmPrincipal actividad;

	public TresDriversTest(String servicio, IdentificadorServicio driver, Object altavoz, Object auricular, int paso50,
			int paso100, int de75, int paso200, boolean rdsAf, boolean resultados, boolean escaneando) {
		this.servicio = servicio;
		// esperado[0] is the driver, [1] and [2] the audio paths, [3] to [6] the step and
		// de-emphasis values, [7] RDS and AF, [8] scan results and [9] SiEscaneando.
		this.esperado = new Object[] { driver, altavoz, auricular, paso50, paso100, de75, paso200, rdsAf, resultados, escaneando };
	}

	@Before
	public void abrir() {
		// Stations are given in MHz, but the receiver fields hold kHz, so 98.5 is read back as
		// 98500.
		receptor = PrepararTelefono(servicio, 91.4, 98.5, 104.2);
		// setup() takes the activity through create, start and resume, so its views exist before
		// any test looks them up.
		actividad = Robolectric.buildActivity(frmPrincipal.class).setup().get();
	}

	private View Vista(int id) {
		return actividad.findViewById(id);
	}

	private String Dial() {
		return ((TextView) Vista(R.id.txDial)).getText().toString();
	}

	@Test
	public void iniciaDetieneEIniciaDeNuevo() {
		// The same button toggles power, and its icon tells the two states apart.
		Pulsar(Vista(R.id.btnIniciar));
		assertTrue(receptor.encendido);
		assertEquals(108000, receptor.frecuenciaKhz);
		assertEquals(R.drawable.playback_pause, Recurso(Vista(R.id.btnIniciar)));
		Pulsar(Vista(R.id.btnIniciar));
		assertFalse(receptor.encendido);
		assertEquals(R.drawable.playback_start, Recurso(Vista(R.id.btnIniciar)));
		Pulsar(Vista(R.id.btnIniciar));
		assertTrue(receptor.encendido);
		AudioManager audio = (AudioManager) actividad.getSystemService(Context.AUDIO_SERVICE);
		// A new FmRadio built while the receiver is on shows which driver is chosen for this
		// service.
		assertEquals(esperado[0], new FmRadio(actividad, audio, FormatosAudio.WAV).IdentificadorDeServicio());
	}

	@Test
	public void laRuedaSintoniza() throws Exception {
		Pulsar(Vista(R.id.btnIniciar));
		View rueda = Vista(R.id.whTuner);
		long t = SystemClock.uptimeMillis();
		// All three events share one time t; only x changes, from 200 to 310, at y 10.
		rueda.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
		rueda.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 310, 10, 0));
		rueda.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 310, 10, 0));
		// 110 pixels are 10 steps of 50 kHz down from 108.0
		assertEquals(107500, receptor.frecuenciaKhz);
		assertEquals("107.5", Dial());
		// valor is a private field of the view's own class, so it needs reflection and
		// setAccessible to be read.
		Field valor = Vista(R.id.wrDial).getClass().getDeclaredField("valor");
		valor.setAccessible(true);
		assertEquals(195f, valor.getFloat(Vista(R.id.wrDial)), 0f);
	}

	@Test
	public void elSeekSigueALaEmisoraEncontrada() {
		Pulsar(Vista(R.id.btnIniciar));
		Pulsar(Vista(R.id.btnSeekDown));
		Pulsar(Vista(R.id.btnSeekDown));
		assertEquals(98500, receptor.frecuenciaKhz);
		assertEquals("98.5", Dial());
		Pulsar(Vista(R.id.btnSeekUp));
		assertEquals(104200, receptor.frecuenciaKhz);
		assertEquals("104.2", Dial());
		// The station is stored in MHz as a float; the default 0 makes a missing key fail.
		assertEquals(104.2f, actividad.getSharedPreferences("com.prilera.fmradiorecordertest", 0).getFloat("EMISORA_ACTUAL", 0), 0f);
	}

	@Test
	public void cambiaAltavozYAuriculares() {
		Pulsar(Vista(R.id.btnIniciar));
		Pulsar(Vista(R.id.btnAuricular));
		// rutaAudio is an Object, and each service stores its own type there: a String, a Boolean
		// or a boxed int. assertEquals compares by equals, so the boxed column values match.
		assertEquals(esperado[1], receptor.rutaAudio);
		Pulsar(Vista(R.id.btnAuricular));
		assertEquals(esperado[2], receptor.rutaAudio);
	}

	@Test
	public void grabaEnWav() throws Exception {
		Pulsar(Vista(R.id.btnIniciar));
		Dialog dialogo = Grabar(actividad);
		assertEquals("Grabando 108.00 MHz", shadowOf(dialogo).getTitle().toString());
		assertEquals(R.drawable.media_tape_2, Recurso(dialogo.findViewById(R.id.imgGrabadora)));
		Pulsar(dialogo.findViewById(R.id.btnDetenerGrabacion));
		Esperar(() -> UltimoToast("Grabación finalizada"));
		assertFalse(dialogo.isShowing());
		// Stopping the recording leaves the radio on at the same frequency.
		assertTrue(receptor.encendido);
		assertEquals(108000, receptor.frecuenciaKhz);
		File[] wav = Grabaciones(".wav");
		assertEquals(1, wav.length);
		assertTrue(wav[0].getName().startsWith("108.0_"));
		byte[] bytes = Files.readAllBytes(wav[0].toPath());
		// WAV header integers are little-endian, and a ByteBuffer reads big-endian unless told
		// otherwise.
		ByteBuffer cabecera = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", new String(bytes, 0, 4));
		assertEquals(44100, cabecera.getInt(24));
		// Byte rate over sample rate, 176400 / 44100, is 4 bytes per sample frame.
		assertEquals(176400, cabecera.getInt(28));
		// The RIFF size counts everything after its own 8 bytes, and the data size at 40 counts
		// everything after the 44-byte header.
		assertEquals(bytes.length - 8, cabecera.getInt(4));
		assertEquals(bytes.length - 44, cabecera.getInt(40));
		ComprobarMuestras(bytes, 44);
	}

	@Test
	public void lasDemasLlamadasLleganAlReceptor() {
		// FmRadio takes "FmReceiver" only while it is powered
		Pulsar(Vista(R.id.btnIniciar));
		FmRadio radio = new FmRadio(actividad, (AudioManager) actividad.getSystemService(Context.AUDIO_SERVICE), FormatosAudio.WAV);
		// The 50 kHz step value is already in place from the start button, before any
		// SeparacionCanales call.
		assertEquals(esperado[3], receptor.paso);
		radio.SeparacionCanales(SeparacionCanales.CHAN_SPACING_100_kHz);
		assertEquals(esperado[4], receptor.paso);
		radio.ConstanteDE(ConstantesDE.DE_TIME_CONSTANT_75);
		assertEquals(esperado[5], receptor.deEnfasis);
		radio.SeparacionCanales(SeparacionCanales.CHAN_SPACING_200_kHz);
		assertEquals(esperado[6], receptor.paso);
		radio.EstablecerBanda(BandasRadio.BAND_76000_108000_kHz);
		assertEquals(BandasRadio.BAND_76000_108000_kHz.value(), receptor.banda);
		// 88.6 + 0.1 is 88.69999999999999 in floating point
		radio.EstablecerEmisora(88.6 + 0.1);
		// Truncating 88.69999999999999 × 1000 would give 88699, so only rounding gives 88700.
		assertEquals(88700, receptor.frecuenciaKhz);
		radio.ActivarRDS();
		radio.ActivarAF();
		assertEquals(esperado[7], receptor.rds && receptor.af);
		radio.DesactivarAF();
		assertFalse(receptor.af);
		radio.DesactivarRDS();
		assertFalse(receptor.rds);
		assertFalse(radio.SiEscaneando());
		radio.EscanearDial();
		assertTrue(receptor.escaneando);
		assertEquals(esperado[9], radio.SiEscaneando());
		// The cast is needed because esperado is an Object array; results are compared as MHz
		// Doubles in station order.
		assertEquals((Boolean) esperado[8] ? Arrays.asList(91.4, 98.5, 104.2) : Collections.emptyList(), radio.UltimoResultadoEscaneo());
		radio.DetenerEscaneoDial();
		assertFalse(receptor.escaneando);
	}
}
