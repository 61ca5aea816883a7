/*
 * Runs frmPrincipal against a fake receiver registered as FMPlayer, with stations at 91.4, 98.5
 * and 104.2 MHz, plus ArranqueTest's wired headset and scripted microphone. Preset tests seed the
 * saved list through ObjectSerializer before opening, press Start, and read the list back the same
 * way. Recording tests open the recording dialog, then count toasts to check that each recording's
 * end is announced exactly once. The receiver's frecuenciaKhz and encendido fields show its state
 * after the app's calls.
 */
package com.prilera.fmradiorecordertest;

import static com.prilera.fmradiorecordertest.ArranqueTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioRecord;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import receptorfm.ReceptorFm;

/** What frmPrincipal does, on the "FMPlayer" service. */
@RunWith(RobolectricTestRunner.class)
public class FrmPrincipalTest {

	private ReceptorFm receptor;
	private ActivityController<frmPrincipal> controlador;
	private frmPrincipal actividad;

	@Before
	public void prepararTelefono() {
		// Runs before each test, so the service, headset and microphone exist before any Abrir.
		receptor = PrepararTelefono("FMPlayer", 91.4, 98.5, 104.2);
	}

	private SharedPreferences Preferencias() {
		// The preferences file and key names the app uses. Each test starts from a fresh
		// Robolectric application, so only what a test writes is there.
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.prilera.fmradiorecordertest", 0);
	}

	private void Abrir() {
		controlador = Robolectric.buildActivity(frmPrincipal.class).setup();
		actividad = controlador.get();
	}

	/** Opens the app with these presets saved, and plays. */
	private void AbrirConPresets(Double... emisoras) throws Exception {
		// Stored the way the app stores its presets: a serialized ArrayList of Double, which
		// Guardadas later reads back and compares with a List.
		Preferencias().edit().putString("EMISORAS_GUARDADAS", ObjectSerializer.serialize(new ArrayList<>(Arrays.asList(emisoras)))).commit();
		Abrir();
		Pulsar(R.id.btnIniciar);
	}

	private void Pulsar(int id) {
		ArranqueTest.Pulsar(actividad.findViewById(id));
	}

	private ViewGroup Presets() {
		// The presets live in the scroll view's only child, one button per preset.
		return (ViewGroup) ((ScrollView) actividad.findViewById(R.id.scrPresets)).getChildAt(0);
	}

	private Object Guardadas() throws Exception {
		return ObjectSerializer.deserialize(Preferencias().getString("EMISORAS_GUARDADAS", ""));
	}

	private String Dial() {
		return ((TextView) actividad.findViewById(R.id.txDial)).getText().toString();
	}

	@Test
	public void sinAuricularesAvisaYCierra() {
		((android.media.AudioManager) RuntimeEnvironment.getApplication().getSystemService("audio")).setWiredHeadsetOn(false);
		Abrir();
		AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
		// Without a headset an alert appears, and the activity keeps running until its neutral
		// button is pressed.
		assertEquals(actividad.getString(R.string.error_sin_auriculares), shadowOf(alerta).getMessage().toString());
		assertFalse(actividad.isFinishing());
		ArranqueTest.Pulsar(alerta.getButton(DialogInterface.BUTTON_NEUTRAL));
		assertTrue(actividad.isFinishing());
	}

	@Test
	public void guardaLaEmisoraUnaVezYOrdenada() throws Exception {
		AbrirConPresets(104.2);
		Pulsar(R.id.btnSeekDown);
		Pulsar(R.id.btnSeekDown);
		Pulsar(R.id.btnGuardarEmisora);
		assertEquals(actividad.getString(R.string.emisoraGuardada), ShadowToast.getTextOfLatestToast());
		// A second save of the same station must not add a duplicate.
		Pulsar(R.id.btnGuardarEmisora);
		// The list is saved in ascending order with 98.5 first, and the preset buttons follow the
		// same order.
		assertEquals(Arrays.asList(98.5, 104.2), Guardadas());
		assertEquals(2, Presets().getChildCount());
		assertEquals("98.5", ((Button) Presets().getChildAt(0)).getText().toString());
	}

	@Test
	public void elPresetSintonizaYLasFilasCrecen() throws Exception {
		// Eight presets are more than one row of buttons holds here, so the last one wraps below
		// the first and the container grows to include it.
		AbrirConPresets(88.0, 89.0, 90.0, 91.0, 92.0, 93.0, 94.0, 98.5);
		View primero = Presets().getChildAt(0);
		View ultimo = Presets().getChildAt(7);
		assertTrue(ultimo.getTop() > primero.getTop());
		assertTrue(Presets().getHeight() > ultimo.getTop());
		ArranqueTest.Pulsar(ultimo);
		assertEquals(98500, receptor.frecuenciaKhz);
		assertEquals("98.5", Dial());
	}

	@Test
	public void navegaEntrePresetsHastaLosExtremos() throws Exception {
		AbrirConPresets(91.4, 98.5, 104.2);
		Pulsar(R.id.btnSiguiente);
		// From startup, Next is expected to reach 108000 kHz and Previous then the top preset.
		// Further Previous presses stop at the lowest preset, 91400, and do not wrap.
		assertEquals(108000, receptor.frecuenciaKhz);
		Pulsar(R.id.btnAnterior);
		assertEquals(104200, receptor.frecuenciaKhz);
		Pulsar(R.id.btnAnterior);
		Pulsar(R.id.btnAnterior);
		Pulsar(R.id.btnAnterior);
		assertEquals(91400, receptor.frecuenciaKhz);
		Pulsar(R.id.btnSiguiente);
		assertEquals(98500, receptor.frecuenciaKhz);
		assertEquals("98.5", Dial());
	}

	@Test
	public void eliminaElPresetSoloConSi() throws Exception {
		AbrirConPresets(91.4, 98.5);
		Pulsar(R.id.btnAnterior);
		Pulsar(R.id.btnEliminarDial);
		// The negative answer keeps both presets; only the positive one removes 98.5.
		ArranqueTest.Pulsar(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
		assertEquals(Arrays.asList(91.4, 98.5), Guardadas());
		Pulsar(R.id.btnEliminarDial);
		ArranqueTest.Pulsar(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(Arrays.asList(91.4), Guardadas());
		assertEquals(1, Presets().getChildCount());
	}

	/** Stops the recording; its end shows exactly one toast, only that of the dialog that started it. */
	private void Detener(Dialog dialogo) throws Exception {
		int avisos = ShadowToast.shownToastCount();
		ArranqueTest.Pulsar(dialogo.findViewById(R.id.btnDetenerGrabacion));
		UnAviso(avisos, "Grabación finalizada");
	}

	private void UnAviso(int antes, String aviso) throws Exception {
		Esperar(() -> UltimoToast(aviso));
		// Waits a little longer and runs the looper, so any second, unwanted toast would show
		// before the count is checked.
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		assertEquals(antes + 1, ShadowToast.shownToastCount());
	}

	@Test
	public void grabaEnPcmYCadaGrabacionAvisaSoloASuDialogo() throws Exception {
		// Format 0 must produce raw .pcm files.
		Preferencias().edit().putInt("FORMATO_AUDIO", 0).commit();
		Abrir();
		Pulsar(R.id.btnIniciar);
		Detener(Grabar(actividad));
		// A name holds the second the recording starts in
		Thread.sleep(1000);
		Detener(Grabar(actividad));
		File[] pcm = Grabaciones(".pcm");
		// Sorted by name, the second recording is expected at index 1, and the latest toast must
		// name it.
		Arrays.sort(pcm);
		assertEquals(2, pcm.length);
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(pcm[1].getName().replace(".pcm", "")));
		// Offset 0 means the file holds only microphone bytes, with no header before them.
		ComprobarMuestras(Files.readAllBytes(pcm[1].toPath()), 0);
	}

	/** The dialog is closed and its timer stopped, the radio plays on, the microphone is let go. */
	private void ComprobarCerrado(Dialog dialogo, int avisos, String aviso) throws Exception {
		UnAviso(avisos, aviso);
		assertFalse(dialogo.isShowing());
		TextView minutos = dialogo.findViewById(R.id.txMinutosGrabacion);
		String visto = minutos.getText().toString();
		// Three seconds of looper time must not change the timer text, which shows the dialog's
		// timer was stopped.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(visto, minutos.getText().toString());
		assertTrue(receptor.encendido);
		// The app released the AudioRecord it last read from.
		assertEquals(AudioRecord.STATE_UNINITIALIZED, microfono.getState());
	}

	/** Only the earlier recordings stay in the folder. */
	private void ComprobarCancelada(Dialog dialogo, int avisos, String... anteriores) throws Exception {
		ComprobarCerrado(dialogo, avisos, "Grabación cancelada");
		ArrayList<String> quedan = new ArrayList<>();
		// An empty suffix lists every file in the recordings folder.
		for (File fichero : Grabaciones(""))
			quedan.add(fichero.getName());
		assertEquals(Arrays.asList(anteriores), quedan);
	}

	@Test
	public void cancelarNoDejaGrabacion() throws Exception {
		Abrir();
		Pulsar(R.id.btnIniciar);
		Detener(Grabar(actividad));
		String anterior = Grabaciones(".wav")[0].getName();
		Dialog dialogo = Grabar(actividad);
		int avisos = ShadowToast.shownToastCount();
		ArranqueTest.Pulsar(dialogo.findViewById(R.id.btnCancelarGrabacion));
		ComprobarCancelada(dialogo, avisos, anterior);
	}

	@Test
	public void atrasCancelaLaGrabacion() throws Exception {
		Abrir();
		Pulsar(R.id.btnIniciar);
		Dialog dialogo = Grabar(actividad);
		int avisos = ShadowToast.shownToastCount();
		// Back on the dialog cancels like the Cancel button, leaving no file at all.
		dialogo.onBackPressed();
		ComprobarCancelada(dialogo, avisos);
	}

	@Test
	public void unErrorAlGrabarCierraElDialogo() throws Exception {
		Abrir();
		Pulsar(R.id.btnIniciar);
		Dialog dialogo = Grabar(actividad);
		int avisos = ShadowToast.shownToastCount();
		// The microphone breaks mid-recording; the failure must close the dialog while the radio
		// keeps playing.
		RomperMicrofono();
		ComprobarCerrado(dialogo, avisos, "La grabación falló");
	}

	private void PulsarMenu() {
		RoboMenu menu = new RoboMenu(actividad);
		// The activity fills a RoboMenu, and its first item is the one that opens the
		// configuration.
		actividad.onCreateOptionsMenu(menu);
		((RoboMenuItem) menu.getItem(0)).click();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void laConfiguracionSoloSeAbreDetenida() {
		Abrir();
		PulsarMenu();
		Intent abierta = shadowOf(actividad).getNextStartedActivity();
		assertEquals(DlgConfiguracion.class.getName(), abierta.getComponent().getClassName());
		assertTrue(abierta.getBooleanExtra("CAN_SELECT_DIR", false));
		Pulsar(R.id.btnIniciar);
		PulsarMenu();
		assertEquals(actividad.getString(R.string.errorNoCfgRadioIniciada),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// While the radio plays, the menu shows the alert and starts nothing.
		assertEquals(null, shadowOf(actividad).getNextStartedActivity());
	}

	@Test
	public void finalizarCierraYDetieneLaRadio() {
		Abrir();
		Pulsar(R.id.btnIniciar);
		Pulsar(R.id.btnFinalizar);
		assertTrue(actividad.isFinishing());
		// Finalizar only finishes the activity; the receiver is turned off when the activity is
		// destroyed.
		assertTrue(receptor.encendido);
		controlador.pause().stop().destroy();
		assertFalse(receptor.encendido);
	}

	@Test
	public void recuerdaLaEmisoraYLosPresets() {
		Abrir();
		Pulsar(R.id.btnIniciar);
		Pulsar(R.id.btnSeekDown);
		Pulsar(R.id.btnGuardarEmisora);
		Pulsar(R.id.btnSeekDown);
		controlador.pause().stop().destroy();
		Abrir();
		assertEquals(1, Presets().getChildCount());
		// After a restart the saved preset is back, and Start tunes to the station last heard,
		// 98.5, not to the preset.
		assertEquals("104.2", ((Button) Presets().getChildAt(0)).getText().toString());
		Pulsar(R.id.btnIniciar);
		assertEquals(98500, receptor.frecuenciaKhz);
	}
}
