/*
 * Runs the main screen of an FM radio with recording. It loads the current station, the saved
 * presets, the save path and the audio format from SharedPreferences, builds the FmRadio wrapper,
 * and wires the tuner wheel and buttons to it. Tuning goes through the wheel scroll, the seek
 * buttons, the preset buttons and the previous/next buttons, and each of these updates
 * emisoraActual. The fixed-position paths also persist the station and move the wheel through the
 * same kHz-to-segment formula. Presets are kept sorted ascending, are stored serialized under one
 * preference key, and are redrawn as buttons after every change.
 */
package com.prilera.fmradiorecordertest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.prilera.fmradio.FmRadio;
import com.prilera.fmradio.FormatosAudio;
import com.prilera.widgets.FlowLayout;
import com.prilera.widgets.Wheel;
import com.prilera.widgets.Wheel.OnScrollListener;
import com.prilera.widgets.WheelRadio;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Presets and the current station survive restarts through SharedPreferences, but the radio itself
 * is stopped when the activity is destroyed.
 */
public class frmPrincipal extends Activity {

	
	/**
	 * Set to null when the hardware is unavailable, so onDestroy and the start button check for
	 * null before using it.
	 */
	private FmRadio 					fmWrapper = null;
	private AudioManager 				audioManager;
	/**
	 * Kept sorted ascending after every add or remove, because NavegarDial walks it in order.
	 */
	private ArrayList<Double> 			emisorasGuardadas = new ArrayList<Double>();
	/**
	 * Current station in MHz, rounded to two decimals on most paths; 108 is used when no stored
	 * value exists.
	 */
	private double 						emisoraActual = 108;
	private SharedPreferences 			preferencias = null;
	/**
	 * Preference keys, shared by the reads in onCreate and the writes scattered through the
	 * listeners.
	 */
	private String 						pEmisoraActual = "EMISORA_ACTUAL";
	private String						pEmisorasGuardadas = "EMISORAS_GUARDADAS";
	private String						pPathGuardado = "PATH_GUARDADO";
	private String						pFormatoAudio = "FORMATO_AUDIO";
	/**
	 * Container for preset buttons, created in onCreate and placed inside the scrPresets
	 * ScrollView.
	 */
	private FlowLayout					flPresets = null;
	
	
	
	/**
	 * Rebuilds one button per saved station, so it is called after every change to
	 * emisorasGuardadas.
	 */
	private void CargarDialesGuardados() {
		
		// Clears the old buttons first; without this, each reload would append a duplicate row of
		// presets.
		flPresets.removeAllViews();
		
		for(final double dial: emisorasGuardadas) {
			
			
			Button btnDial = new Button(frmPrincipal.this);
			
			FlowLayout.LayoutParams lytBtn = new FlowLayout.LayoutParams(10, 10);
			btnDial.setLayoutParams(lytBtn);
			btnDial.setBackgroundResource(R.drawable.cassete);
			// The tag holds the station rounded to two decimals, for example 95.4999 becomes
			// rint(9549.99)/100 = 95.5; the click handler parses it back from the tag.
			btnDial.setTag(Math.rint(dial * 100) / 100);
			btnDial.setText(String.valueOf(Math.rint(dial * 100) / 100));
			btnDial.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			btnDial.setGravity(Gravity.BOTTOM + Gravity.CENTER_HORIZONTAL);
			btnDial.setTextSize(14);
			btnDial.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					// Preset buttons only tune while the radio is running; otherwise the click
					// does nothing.
					if(fmWrapper.SiRadioIniciada()) {

						emisoraActual = Math.rint(Double.parseDouble(arg0.getTag().toString()) * 100) / 100;
						SharedPreferences.Editor edPref = preferencias.edit();
						edPref.putFloat(pEmisoraActual, (float)emisoraActual);
						edPref.commit();
						
						Wheel whTuner = (Wheel) findViewById(R.id.whTuner);
						fmWrapper.EstablecerEmisora(emisoraActual);
						int anchoRueda = whTuner.getRealWidth();
						int factorTamRueda = whTuner.getWheelScaleFactor();
						int limiteSuperiorRueda = anchoRueda * factorTamRueda;
						int limiteInferiorRueda = limiteSuperiorRueda * -1;
						// Maps the station to a wheel segment in 50 kHz steps: 108.0 gives 108000,
						// so segment 410, and 87.5 gives 410 - 20500/50 = 0. The wheel offset is
						// then segment*11 shifted left by realWidth*scaleFactor.
						int dialKhz = (int)(emisoraActual * 1000);
						int segmento = 410 - ((108000 - dialKhz) / 50);
						whTuner.OriginalDeltaX((segmento * 11) + limiteInferiorRueda);

					}
				}
			});
			flPresets.addView(btnDial);
			
		}
	}
	
	/**
	 * Converts a wheel position back to a frequency, the inverse of the segment formula used
	 * elsewhere. A roundValue of -205 gives 87.5 and 205 gives 87.5 + 410*0.05 = 108.0. It updates
	 * the radio and the label but does not store the station in preferences.
	 */
	private void MetodoScroll(WheelRadio whrDial, float value, int roundValue) {
		
		double dial = 87.5;
		int valorPositivo = roundValue + 205;
		dial = dial + (valorPositivo * 0.05);
		// The dial widget follows the wheel even when the radio is off; only tuning and the label
		// wait for a running radio.
		whrDial.setValue(value);
		
		if(fmWrapper.SiRadioIniciada()) {
			
			fmWrapper.EstablecerEmisora(dial);
			emisoraActual = dial;
			TextView txDial = (TextView) findViewById(R.id.txDial);
			
			txDial.setText(String.valueOf(dial));
			
		}

	}
	
	/**
	 * Jumps to the next or previous preset, relying on emisorasGuardadas being sorted. With
	 * presets [88.0, 95.5, 101.2] and the current station 95.5, ascending gives 101.2 and
	 * descending gives 88.0. When no preset lies in that direction, the station stays unchanged.
	 */
	private void NavegarDial(boolean ascendente) {
		
		double dialNavegado = emisoraActual;
		
		for(double dial: emisorasGuardadas) {
			if(ascendente) {
				
				// Ascending takes the first preset above the current station and stops there.
				if(Math.rint(dial * 100) / 100 > emisoraActual) {
					dialNavegado = Math.rint(dial * 100) / 100;
					break;
				}
				
			} else {
				
				// Descending keeps overwriting with each smaller preset and stops at the first one
				// that is not smaller, so the last value kept is the nearest lower one.
				if(Math.rint(dial * 100) / 100 < emisoraActual) {
					dialNavegado = Math.rint(dial * 100) / 100;
				} else {
					break;
				}
			}
		}
		
		Wheel whTuner = (Wheel) findViewById(R.id.whTuner);
		// The station is persisted and the wheel is repositioned even when no preset was found,
		// which then simply restores the current position.
		emisoraActual = Math.rint(dialNavegado * 100) / 100;
		
		SharedPreferences.Editor edPref = preferencias.edit();
		edPref.putFloat(pEmisoraActual, (float)emisoraActual);
		edPref.commit();
		
		fmWrapper.EstablecerEmisora(emisoraActual);
		int anchoRueda = whTuner.getRealWidth();
		int factorTamRueda = whTuner.getWheelScaleFactor();
		int limiteSuperiorRueda = anchoRueda * factorTamRueda;
		int limiteInferiorRueda = limiteSuperiorRueda * -1;
		int dialKhz = (int)(emisoraActual * 1000);
		int segmento = 410 - ((108000 - dialKhz) / 50);
		
		whTuner.OriginalDeltaX((segmento * 11) + limiteInferiorRueda);
	}
	
	/**
	 * Deletes the current station from the presets after confirmation, but only when the station
	 * exactly equals a saved value; otherwise it does nothing.
	 */
	private void EliminarDial() {
		
		try {
			
			if(emisorasGuardadas.contains(emisoraActual)) {
				
				new AlertDialog.Builder(frmPrincipal.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.TituloAtencion)
				.setMessage(R.string.confirmarBorrado)
				.setPositiveButton(R.string.TxSi, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
						// Double.valueOf forces the remove(Object) overload; a primitive argument
						// could not pick remove(int) by index, but boxing makes the intent
						// explicit.
						emisorasGuardadas.remove(Double.valueOf(emisoraActual));
						Collections.sort(emisorasGuardadas);
						
						try{
							
								SharedPreferences.Editor edPrefs = preferencias.edit();
								// The whole list is re-serialized into one string; if
								// serialization throws, the in-memory list is still changed and
								// the buttons are still redrawn.
								edPrefs.putString(pEmisorasGuardadas, ObjectSerializer.serialize(emisorasGuardadas));
								edPrefs.commit();

						} catch(IOException ioex) {
							
						}
		        		
						
						CargarDialesGuardados();
						
					}
				})
				.setNegativeButton(R.string.TxNo, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface arg0, int arg1) {

						

					}
				}).show();
				
				
			}
			
		} catch(Exception ex) {
			
		}
		
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Portrait is locked before anything is built.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		emisorasGuardadas = new ArrayList<Double>();
		preferencias = getSharedPreferences(getString(R.string.app_namespace), MODE_PRIVATE);
		

		if(preferencias.contains(pEmisoraActual)) {
			
			// Stored as a float, so it is rounded back to two decimals to undo float widening
			// noise, for example 95.5f becomes 95.5.
			emisoraActual = Math.rint( ((double) preferencias.getFloat(pEmisoraActual, 108f)) * 100) / 100;
			
		}
		
		if(preferencias.contains(pEmisorasGuardadas)) {
			
			String emisorasSerializadas = preferencias.getString(pEmisorasGuardadas, "");
			
			// An empty or failed deserialization leaves the empty list created above, so presets
			// start empty rather than crashing.
			if(!emisorasSerializadas.equals("")) {
				
				try{
					emisorasGuardadas = (ArrayList<Double>) ObjectSerializer.deserialize(emisorasSerializadas);
				} catch(Exception ioex) {
				}
			}
			
		}
		
		// Seeds defaults on first run: the save path becomes external storage root and the format
		// becomes the WAV ordinal.
		if(!preferencias.contains(pPathGuardado)) {
			
			SharedPreferences.Editor edtPref = preferencias.edit();
			edtPref.putString(pPathGuardado, Environment.getExternalStorageDirectory().getAbsolutePath());
			edtPref.commit();

		}
		
		if(!preferencias.contains(pFormatoAudio)) {
			
			SharedPreferences.Editor edtPref = preferencias.edit();
			edtPref.putInt(pFormatoAudio, FormatosAudio.WAV.ordinal());
			edtPref.commit();

		}
		
		
		// Ensures the FmRadioRecorder subfolder exists under the save path, because recordings are
		// written there.
		if(!(new File(preferencias.getString(pPathGuardado, Environment.getExternalStorageDirectory().getAbsolutePath()) + "/FmRadioRecorder/").exists())) {

			(new File(preferencias.getString(pPathGuardado, Environment.getExternalStorageDirectory().getAbsolutePath()) + "/FmRadioRecorder/")).mkdir();
		}
		
		audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		// Hardware volume keys then control the radio's audio stream instead of the default one.
		setVolumeControlStream(FmRadio.RADIO_AUDIO_STREAM);
		
		
		FormatosAudio formato;
		
		// The format is stored as an enum ordinal; PCM selects PCM, and any other value, including
		// unknown ones, falls back to WAV.
		if(preferencias.getInt(pFormatoAudio, FormatosAudio.WAV.ordinal()) == FormatosAudio.PCM.ordinal()) {

			formato = FormatosAudio.PCM;
			
		} else if(preferencias.getInt(pFormatoAudio, FormatosAudio.WAV.ordinal()) == FormatosAudio.WAV.ordinal()) {

			formato = FormatosAudio.WAV;
			
		} else {
			
			formato = FormatosAudio.WAV;
		}
		
		fmWrapper = new FmRadio(this, audioManager, formato);
		
		// When no radio is available, the activity returns before setContentView, so no view or
		// listener is ever created.
		if(!fmWrapper.RadioDisponible()) {
			
			fmWrapper = null;
			
			Toast.makeText(this, R.string.errorNoCompatible, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		
		// Without headphones, the dialog's only button finishes the activity, but setup below
		// still runs while the dialog is shown.
		if(!fmWrapper.AuricularesConectados()) {
			
			new AlertDialog.Builder(frmPrincipal.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.TituloAtencion)
				.setMessage(R.string.error_sin_auriculares)
				.setNeutralButton(R.string.txAceptar, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						finish();
						
					}
				}).show();
			
			
		} else {
			
			// With headphones present, the radio is put in a stopped state, so the start button
			// shows the play icon at launch.
			fmWrapper.Detener();
		}
        
        setContentView(R.layout.main);
        
        // The FlowLayout is made in code and added to the ScrollView, after setContentView has
        // inflated the layout.
        flPresets = new FlowLayout(this);
        flPresets.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        ((ScrollView)this.findViewById(R.id.scrPresets)).addView(flPresets);
        
        CargarDialesGuardados();
        
        final Wheel whTuner = (Wheel) findViewById(R.id.whTuner);
        final WheelRadio whrDial = (WheelRadio) findViewById(R.id.wrDial);
        // All three scroll phases run the same conversion, so tuning follows the finger
        // continuously.
        whTuner.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStarted(Wheel view, float value, int roundValue) {
								
				MetodoScroll(whrDial, value, roundValue);
				
				
			}

			@Override
			public void onScroll(Wheel view, float value, int roundValue) {
				
				MetodoScroll(whrDial, value, roundValue);

				
			}

			@Override
			public void onScrollFinished(Wheel view, float value, int roundValue) {

				MetodoScroll(whrDial, value, roundValue);
			}
        	
		});
        
        Button btnIniciar = (Button) findViewById(R.id.btnIniciar);
        btnIniciar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// The toggle relies on the current radio state: stop and show play, or start, tune
				// to the remembered station and realign the wheel.
				if(fmWrapper!=null) {
					
					if(fmWrapper.SiRadioIniciada()) {
						fmWrapper.Detener();
						((Button)arg0).setBackgroundResource(R.drawable.playback_start);
						
					} else {
						fmWrapper.Iniciar();
						
						fmWrapper.EstablecerEmisora(emisoraActual);
						int anchoRueda = whTuner.getRealWidth();
						int factorTamRueda = whTuner.getWheelScaleFactor();
						int limiteSuperiorRueda = anchoRueda * factorTamRueda;
						int limiteInferiorRueda = limiteSuperiorRueda * -1;
						int dialKhz = (int)(emisoraActual * 1000);
						int segmento = 410 - ((108000 - dialKhz) / 50);
						
						whTuner.OriginalDeltaX((segmento * 11) + limiteInferiorRueda);
						
						// Checked again after Iniciar, so the pause icon appears only if the start
						// actually took effect.
						if(fmWrapper.SiRadioIniciada()) {
							((Button)arg0).setBackgroundResource(R.drawable.playback_pause);
						}
					}
					
				}
			}
		});
        
        
        
        Button btnSeekDown = (Button) findViewById(R.id.btnSeekDown);
        Button btnAnterior = (Button) findViewById(R.id.btnAnterior);
        Button btnGrabacion = (Button) findViewById(R.id.btnGrabacion);
        Button btnSiguiente = (Button) findViewById(R.id.btnSiguiente);
        Button btnSeekUp = (Button) findViewById(R.id.btnSeekUp);
        
        // Seek buttons let FmRadio choose the next station, then read it back to update the wheel
        // and state.
        btnSeekDown.setOnClickListener(new OnClickListener() {
 
			@Override
			public void onClick(View arg0) {
				
				//Seek hacia abajo
				if(fmWrapper.SiRadioIniciada()) {
					
					//Navegar el dial
					fmWrapper.RetrocederDial();
					
					//Obtener el dial actual y cargarlo en el visual
					double dial = fmWrapper.EmisoraActual();
										
					int anchoRueda = whTuner.getRealWidth();
					int factorTamRueda = whTuner.getWheelScaleFactor();
					int limiteSuperiorRueda = anchoRueda * factorTamRueda;
					int limiteInferiorRueda = limiteSuperiorRueda * -1;
					int dialKhz = (int)(dial * 1000);
					int segmento = 410 - ((108000 - dialKhz) / 50);

					// emisoraActual is rounded, while the preference stores the unrounded float;
					// onCreate rounds it on the next load.
					emisoraActual = Math.rint(dial * 100) / 100;
					
					SharedPreferences.Editor edPref = preferencias.edit();
					edPref.putFloat(pEmisoraActual, (float)dial);
					edPref.commit();
					
					whTuner.OriginalDeltaX((segmento * 11) + limiteInferiorRueda);

				}
			}
        });
        btnAnterior.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				if(fmWrapper.SiRadioIniciada()) {
					
					NavegarDial(false);
					
				}
			}
		});
        // Recording opens a dialog only while the radio is running, and any exception is
        // swallowed.
        btnGrabacion.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				try {
					//Ventana de diálogo para iniciar/detener la grabación según corresponda
					
					if(fmWrapper.SiRadioIniciada()) {
						  
							// Preferences are re-read here because the configuration activity may
							// have changed the path or format.
							preferencias = getSharedPreferences(getString(R.string.app_namespace), MODE_PRIVATE);
							// The file name is the save folder, then the station rounded to two
							// decimals, then an underscore, then a yyyyMMdd_HHmmss timestamp, with
							// no extension added here; for example 95.5 gives a name starting
							// 95.5_.
							String fichero = preferencias.getString(pPathGuardado, Environment.getExternalStorageDirectory().getAbsolutePath()) + "/FmRadioRecorder/" + String.valueOf((Math.rint(emisoraActual * 100) / 100))  + "_" + (new SimpleDateFormat("yyyyMMdd_HHmmss")).format(new Date());
							
							FormatosAudio audio;
							
							if(preferencias.getInt(pFormatoAudio, FormatosAudio.WAV.ordinal()) == FormatosAudio.PCM.ordinal()) {

								audio = FormatosAudio.PCM;
								
							} else if(preferencias.getInt(pFormatoAudio, FormatosAudio.WAV.ordinal()) == FormatosAudio.WAV.ordinal()) {

								audio = FormatosAudio.WAV;
								
							} else {
								
								audio = FormatosAudio.WAV;
							}
							
							// The format is pushed to the wrapper before the dialog is built, so
							// the dialog records with the current choice.
							fmWrapper.FormatoAudio(audio);
							
							dlgGrabadora dlgGrab = new dlgGrabadora(frmPrincipal.this, fmWrapper, fichero);
							dlgGrab.show();
				
					}

				} catch(Exception ex) {
				}
				
				
			}
		});
        btnSiguiente.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				
				//Siguiente guardado
				if(fmWrapper.SiRadioIniciada()) {
					
					NavegarDial(true);
					
				}
			}
		});
        btnSeekUp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				//Seek hacia arriba
				if(fmWrapper.SiRadioIniciada()) {
					
					//Navegar el dial
					fmWrapper.AvanzarDial();
										
					//Obtener el dial actual y cargarlo en el visual
					double dial = fmWrapper.EmisoraActual();
					
					int anchoRueda = whTuner.getRealWidth();
					int factorTamRueda = whTuner.getWheelScaleFactor();
					int limiteSuperiorRueda = anchoRueda * factorTamRueda;
					int limiteInferiorRueda = limiteSuperiorRueda * -1;
					int dialKhz = (int)(dial * 1000);
					int segmento = 410 - ((108000 - dialKhz) / 50);
					
					emisoraActual = Math.rint(dial * 100) / 100;
					
					SharedPreferences.Editor edPref = preferencias.edit();
					edPref.putFloat(pEmisoraActual, (float)dial);
					edPref.commit();
					
					whTuner.OriginalDeltaX((segmento * 11) + limiteInferiorRueda);
					
				}
			}
		});
       
        
        Button btnAuricular = (Button) findViewById(R.id.btnAuricular);
        Button btnGuardarEmisora = (Button) findViewById(R.id.btnGuardarEmisora);
        Button btnEliminarDial = (Button) findViewById(R.id.btnEliminarDial);
        Button btnFinalizar = (Button) findViewById(R.id.btnFinalizar);
        
        btnAuricular.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				if(fmWrapper.SiRadioIniciada()) {

					// The toggle's checked state chooses the external speaker; while the radio is
					// stopped, clicks are ignored but the toggle still flips.
					fmWrapper.ActivarAltavozExterno(((ToggleButton)arg0).isChecked());
					
				}
			}
		});
        btnGuardarEmisora.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				// The exact-match check keeps duplicates out, and sorting right after keeps the
				// order NavegarDial depends on.
				if(!emisorasGuardadas.contains(emisoraActual)) {
					
					emisorasGuardadas.add(emisoraActual);
					Collections.sort(emisorasGuardadas);
					
					try{
						
						SharedPreferences.Editor edPrefs = preferencias.edit();
						edPrefs.putString(pEmisorasGuardadas, ObjectSerializer.serialize(emisorasGuardadas));
						edPrefs.commit();

						Toast.makeText(frmPrincipal.this, R.string.emisoraGuardada, Toast.LENGTH_LONG).show();
					} catch(IOException ioex) {
						
					}
	        		
					
					CargarDialesGuardados();
					
					
				} 
				
			}
		});
        
        btnEliminarDial.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				EliminarDial();
			}
		});
        
        btnFinalizar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				
			}
		});
        


  	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Adds a single icon-only item that opens configuration.
		MenuItem mnu = menu.add("");
		mnu.setIcon(R.drawable.configure);
		mnu.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem arg0) {
								
				
				
				// Configuration is allowed only while the radio is stopped; otherwise a warning
				// dialog is shown.
				if(!fmWrapper.SiRadioIniciada()) {
					
					Intent intent = new Intent(frmPrincipal.this, DlgConfiguracion.class);
					
					// These extras are passed to DlgConfiguration, starting its browsing at
					// external storage and allowing a directory to be chosen.
					intent.putExtra("START_PATH", Environment.getExternalStorageDirectory().getAbsolutePath());
					intent.putExtra("CAN_SELECT_DIR", true);
					intent.putExtra("SELECTION_MODE", 1);
					
					startActivity(intent);
					
				} else {
					
					AlertDialog dialogo = new AlertDialog.Builder(frmPrincipal.this)
					.setTitle(R.string.TituloAtencion)
					.setMessage(R.string.errorNoCfgRadioIniciada)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setNeutralButton(R.string.txAceptar, null).create();
					
					dialogo.show();
					
				}
				
				
				
				return true;
			}
		});
		
		return super.onCreateOptionsMenu(menu);
		
	}


	@Override
	protected void onDestroy() {

		// The null check covers the case where onCreate dropped fmWrapper when the radio was
		// unavailable.
		if(fmWrapper!=null) {
			if(fmWrapper.SiRadioIniciada()) {
				fmWrapper.Detener();
			}
		}

		super.onDestroy();

	}
	
	
}
