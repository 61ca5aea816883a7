/*
 * Settings screen for the recording folder and the audio format, both kept in the app's private
 * shared preferences. On open it fills the fields from the stored values or from defaults. The
 * folder button launches FileDialog, and the path it chooses comes back through onActivityResult
 * into the text field only. Apply validates both values, saves them, makes sure a FmRadioRecorder
 * subfolder exists under the path, and closes. Cancel closes without saving.
 */
package com.prilera.fmradiorecordertest;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.lamerman.FileDialog;
import com.prilera.fmradio.FormatosAudio;

import java.io.File;

/**
 * Dialogo de configuración de opciones para la aplicación FMRadioRecorder
 */
public class DlgConfiguracion  extends Activity
{
    /**
     * Request code for FileDialog; onActivityResult checks the result against this same value.
     */
    private int SELECT_DIR = 0;
    private SharedPreferences preferencias = null;
    /**
     * Preference keys shared by the reading in onCreate and the writing in Apply.
     */
    private String pPathGuardado ="PATH_GUARDADO"; 
    private String pFormatoAudio = "FORMATO_AUDIO"; 


    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Any exception while building the screen is swallowed, which can leave later buttons
        // without listeners.
        try
        {
            setContentView(R.layout.dlgconfiguracion);
            //Preferencias de la aplicación        
            preferencias = getSharedPreferences(getString(R.string.app_namespace), MODE_PRIVATE);
            
            EditText txPath = (EditText) findViewById(R.id.txRutaGrabacion);
            Spinner  sFormatoAudio= (Spinner) findViewById(R.id.cmbFormatosAudio);
            
            txPath.setText(preferencias.getString(pPathGuardado, Environment.getExternalStorageDirectory().getAbsolutePath()));
            // The stored integer is a spinner position whose default is the WAV ordinal, so the
            // spinner entries must follow the enum order for the default to select WAV.
            sFormatoAudio.setSelection(preferencias.getInt(pFormatoAudio, FormatosAudio.WAV.ordinal()));
            
            // Selector de Ruta --> onClick
            Button btnPathGrabacion = (Button) findViewById(R.id.btnBuscaRutaGrabacion);
            btnPathGrabacion.setOnClickListener(new View.OnClickListener() {

                public void onClick(View arg0) {
					Intent intent = new Intent(DlgConfiguracion.this, FileDialog.class);
					// Forwards whatever extras this activity was started with on to FileDialog.
					Bundle bundle = getIntent().getExtras();
                    intent.putExtras(bundle);
                    startActivityForResult(intent, SELECT_DIR );					
                }
            });

            //Aplicar
            Button btnAplicar = (Button) findViewById(R.id.btnAplicar);
            Button btnCancelar = (Button) findViewById(R.id.btnCancelar);
            btnAplicar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    SharedPreferences.Editor edtPref=preferencias.edit();
                    
                    EditText txPath = (EditText) findViewById(R.id.txRutaGrabacion);
                    Spinner  sFormatoAudio= (Spinner) findViewById(R.id.cmbFormatosAudio);
                    String path = txPath.getText().toString();
                    // A blank or whitespace-only path falls back to the external storage root.
                    if (path.trim().equals("")) path = Environment.getExternalStorageDirectory().getAbsolutePath();
                    int idxFA = sFormatoAudio.getSelectedItemPosition();
                    // -1 means no spinner selection, which is stored as the WAV ordinal.
                    if (idxFA == -1) idxFA = FormatosAudio.WAV.ordinal();
                    edtPref.putString(pPathGuardado, path); 
                    edtPref.putInt(pFormatoAudio, idxFA);
                    // The commit must come before the folder check below, because that check reads
                    // the path back from the preferences. mkdirs also creates the chosen path.
                    edtPref.commit();
                    //Creo la carpeta si no existe
                    if (!new File(preferencias.getString(pPathGuardado, Environment.getExternalStorageDirectory().getAbsolutePath()) + "/FmRadioRecorder/").exists())
                        new File(preferencias.getString(pPathGuardado, Environment.getExternalStorageDirectory().getAbsolutePath()) + "/FmRadioRecorder/").mkdirs();

                    // Closing here returns to the caller with the preferences already committed.
                    finish();
                }
            });
            //Cancelar
            btnCancelar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    finish();
                }
            });
        }
        catch(Exception ex)
        {
        
        }
    }
    
    /**
     * Acts only on a successful result for SELECT_DIR. The chosen path lands in the text field and
     * is saved only if Apply is pressed afterwards.
     */
    public synchronized void onActivityResult(final int requestCode, int resultCode, final Intent data) { 
    	if (resultCode == Activity.RESULT_OK) 
    		{
	        	if (requestCode == SELECT_DIR)
	        	{
	        		String filePath = data.getStringExtra("RESULT_PATH");
	        		EditText txRutaGrabacion = (EditText) findViewById(R.id.txRutaGrabacion);
	        		txRutaGrabacion.setText(filePath);
	        		Toast.makeText(this, filePath, Toast.LENGTH_LONG).show();
	        	}
	        	
			} 
    	}
}
