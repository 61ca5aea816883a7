/*
 * Drives the configuration activity with the extras frmPrincipal's menu passes, over preferences
 * seeded with a known folder and format. The tests check four things. Apply stores the folder and
 * the spinner's format and creates an FmRadioRecorder subfolder. A blank folder falls back to
 * external storage. Cancel stores nothing. The folder picker's result only fills the text field.
 */
package com.prilera.fmradiorecordertest;

import static com.prilera.fmradiorecordertest.ArranqueTest.Pulsar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.lamerman.FileDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The configuration screen and its folder picker. */
@RunWith(RobolectricTestRunner.class)
public class DlgConfiguracionTest {

	/**
	 * Root of the folders the tests create and expect. Musica and Musica/Radio give the picker a
	 * folder to go down into and back up from.
	 */
	private final File almacenamiento = Environment.getExternalStorageDirectory();
	private final File musica = new File(almacenamiento, "Musica");
	private SharedPreferences preferencias;
	private DlgConfiguracion dialogo;

	@Before
	public void abrir() {
		musica.mkdir();
		new File(musica, "Radio").mkdir();
		preferencias = RuntimeEnvironment.getApplication().getSharedPreferences("com.prilera.fmradiorecordertest", 0);
		// Seeded values the screen must show on opening; any change from them proves Apply wrote
		// the preferences.
		preferencias.edit().putString("PATH_GUARDADO", "/sdcard/antes").putInt("FORMATO_AUDIO", 0).commit();
		// frmPrincipal's menu starts it with these extras
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DlgConfiguracion.class)
				.putExtra("START_PATH", almacenamiento.getAbsolutePath()).putExtra("CAN_SELECT_DIR", true).putExtra("SELECTION_MODE", 1);
		dialogo = Robolectric.buildActivity(DlgConfiguracion.class, intent).setup().get();
	}

	private EditText Ruta() {
		return dialogo.findViewById(R.id.txRutaGrabacion);
	}

	@Test
	public void aplicarGuardaCarpetaYFormato() {
		assertEquals("/sdcard/antes", Ruta().getText().toString());
		Spinner formatos = dialogo.findViewById(R.id.cmbFormatosAudio);
		assertEquals(0, formatos.getSelectedItemPosition());
		Ruta().setText(musica.getAbsolutePath());
		formatos.setSelection(1);
		Pulsar(dialogo.findViewById(R.id.btnAplicar));
		assertEquals(musica.getAbsolutePath(), preferencias.getString("PATH_GUARDADO", ""));
		assertEquals(1, preferencias.getInt("FORMATO_AUDIO", -1));
		assertTrue(new File(musica, "FmRadioRecorder").isDirectory());
		assertTrue(dialogo.isFinishing());
	}

	@Test
	public void unaCarpetaEnBlancoEsElAlmacenamiento() {
		// Whitespace only, so the screen must treat it as empty and use the storage root.
		Ruta().setText("  ");
		Pulsar(dialogo.findViewById(R.id.btnAplicar));
		assertEquals(almacenamiento.getAbsolutePath(), preferencias.getString("PATH_GUARDADO", ""));
		assertTrue(new File(almacenamiento, "FmRadioRecorder").isDirectory());
	}

	@Test
	public void cancelarNoGuardaNada() {
		Ruta().setText(musica.getAbsolutePath());
		Pulsar(dialogo.findViewById(R.id.btnCancelar));
		// Still the seeded value, though the field was changed before Cancel.
		assertEquals("/sdcard/antes", preferencias.getString("PATH_GUARDADO", ""));
		assertTrue(dialogo.isFinishing());
	}

	private View Boton(Activity actividad, String texto) {
		// getTouchables walks the whole window, so every touchable Button is a candidate; the
		// first one whose text matches exactly wins.
		for (View vista : actividad.getWindow().getDecorView().getTouchables())
			if (vista instanceof Button && ((Button) vista).getText().toString().equals(texto))
				return vista;
		throw new AssertionError("no button " + texto);
	}

	@Test
	public void eligeCarpetaConElSelector() {
		Pulsar(dialogo.findViewById(R.id.btnBuscaRutaGrabacion));
		Intent pedido = shadowOf(dialogo).getNextStartedActivityForResult().intent;
		assertEquals(FileDialog.class.getName(), pedido.getComponent().getClassName());
		FileDialog selector = Robolectric.buildActivity(FileDialog.class, pedido).setup().get();
		// Goes into Musica, into Radio, then back up with '..', so the selection must be Musica
		// and not the folder last entered.
		Pulsar(Boton(selector, "Musica"));
		Pulsar(Boton(selector, "Radio"));
		Pulsar(Boton(selector, ".."));
		Pulsar(Boton(selector, "Seleccionar"));
		assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
		// The picker's result is handed to the configuration screen by hand, as its
		// onActivityResult would receive it.
		shadowOf(dialogo).receiveResult(pedido, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
		assertEquals(musica.getAbsolutePath(), Ruta().getText().toString());
		// Choosing a folder only fills the field; nothing is saved until Apply.
		assertFalse(preferencias.getString("PATH_GUARDADO", "").equals(musica.getAbsolutePath()));
	}
}
