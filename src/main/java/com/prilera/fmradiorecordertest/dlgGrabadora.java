package com.prilera.fmradiorecordertest;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appnext.appnextsdk.Appnext;
import com.prilera.fmradio.AudioRecorder;
import com.prilera.fmradio.FmRadio;

import java.text.DecimalFormat;

/**
 * Clase contenedora del interfaz de usuario de la grabadora
 * 
 */
public class dlgGrabadora extends Dialog {
	/**
	 * Gestionador de tareas del hilo de la actualización del temporizador de
	 * grabación
	 */
	private Handler hndTimer = new Handler();
	/**
	 * Número de segundos de grabación
	 */
	private int segundos = 0;
	/**
	 * Indica si se está cancelando o bien deteniendo
	 */
	private boolean siCancelando = true;

	/**
	 * Temporizador de actualización
	 */
	private Runnable exeTimerGrabacion = new Runnable() {
		@Override
		public void run() {
			/* Si no es el final de la grabación, programar el siguiente evento */
			if (!finalizandoGrabacion) {
				TextView txTimer = (TextView) findViewById(R.id.txMinutosGrabacion);
				ImageView imgGrabadora = (ImageView) findViewById(R.id.imgGrabadora);
				segundos++;
				String segundero = "";
				try {
					int minutos = segundos / 60;
					int segs = segundos % 60;
					// Six tape frames cycle once per second; at 125 seconds the label reads 2:05
					// and frame index 5 shows media_tape_6.
					int imgGrab = segs % 6;
					switch (imgGrab) {
					case 0:
						imgGrabadora.setBackgroundResource(R.drawable.media_tape_1);
						break;
					case 1:
						imgGrabadora.setBackgroundResource(R.drawable.media_tape_2);
						break;
					case 2:
						imgGrabadora.setBackgroundResource(R.drawable.media_tape_3);
						break;
					case 3:
						imgGrabadora.setBackgroundResource(R.drawable.media_tape_4);
						break;
					case 4:
						imgGrabadora.setBackgroundResource(R.drawable.media_tape_5);
						break;
					case 5:
						imgGrabadora.setBackgroundResource(R.drawable.media_tape_6);
						break;
					}

					// The "00" pattern pads to two digits, so 125 seconds gives "02:05"; 6000
					// seconds gives "100:00".
					DecimalFormat intF = new DecimalFormat("00");
					segundero = intF.format(minutos) + ":" + intF.format(segs);
				} catch (Exception ex) {
				}
				// If formatting throws, segundero stays empty and the label is blanked.
				txTimer.setText(segundero);
				// Removing any pending tick before posting the next keeps only one tick queued, so
				// the counter advances once per second even when the runnable is also posted from
				// onShow.
				hndTimer.removeCallbacks(exeTimerGrabacion);
				hndTimer.postDelayed(exeTimerGrabacion, 1000);
			}
		}
	};
	/**
	 * Fichero con la ruta donde se encuentra grabada la transmisión
	 */
	private String ficheroGrabacion = "";
	/**
	 * Sintonizador
	 */
	private FmRadio sintonizador = null;
	/**
	 * Contexto de la ventana de diálogo
	 */
	private Context contextoActual = null;
	
	/**
	 * Porcentaje de conversión
	 */
	private double porcentajeRecodificacion = 0;

	/**
	 * Hilo de título
	 */
	private Handler hndTitulo = new Handler();

	/**
	 * Indica si se está finalizando la grabación
	 */
	private boolean finalizandoGrabacion = false;
	
	/**
	 * Anuncio
	 */
	private Appnext appnext;

	/**
	 * Listeners que este diálogo añade al sintonizador
	 */
	private AudioRecorder.ListenerConversion listenerConversion;
	private AudioRecorder.ListenerGrabacion listenerGrabacion;

	/**
	 * Constructor de la clase
	 * @param contexto Contexto asociado a la actividad
	 * @param emisora Sintonizador de FM
	 * @param fichero Fichero de salida de la grabación
	 */
	public dlgGrabadora(Context contexto, FmRadio emisora, String fichero) {
		super(contexto);
		/* Establecemos el contexto de la ventana de diálogo */
		contextoActual = contexto;
		/* Establecemos la vista usada */
		setContentView(R.layout.dlggrabador);
		/* Sintonizador y fichero de grabación */
		sintonizador = emisora;
		ficheroGrabacion = fichero;		
		/* Título de la ventana de diálogo */
		setTitle(String.format(contexto.getString(R.string.tituloGrabacion),
				emisora.EmisoraActual()));
		/* Indicamos el identificador asignado a la cuenta de Appnext */
		try {
			//Obtenemos una referencia al objeto
			appnext = new Appnext(contexto);
			//Establecemos nuestro APPID (IMPORTANTE!)
			appnext.setAppID("APPNEXT_APP_ID");
		}catch(Exception ex){
			// A failed ad setup leaves appnext null; every later use checks for null first.
			appnext= null;
		}
		
		/* Listener de conversión */
		sintonizador
				.addListenerConversion(listenerConversion = new AudioRecorder.ListenerConversion() {
					@Override
					public void ProcesoConversion(
							final AudioRecorder.EvtConversion evt) {
						try {
							// Posting to hndTitulo runs setTitle on the looper of the thread that
							// built the dialog, whatever thread delivers the conversion event.
							hndTitulo.post(new Runnable() {
								@Override
								public void run() {
									// The percent sign is appended after formatting, so 42 ends
									// the title as "42%".
									setTitle(String.format(contextoActual.getString(R.string.ConviertiendoAOGG), evt.Porcentaje()) + "%");
								}
							});
						}catch(Exception ex){								
						}
					}
				});
		/* Listener de grabación */
		sintonizador
				.addListenerGrabacion(listenerGrabacion = new AudioRecorder.ListenerGrabacion() {
					@Override
					public void EstadoGrabacion(final AudioRecorder.EvtGrabacion evt) {
						// A finished, cancelled or failed recording closes the dialog; events that
						// are still recording are ignored here.
						if (!evt.Grabando() && !evt.GrabacionCancelada()
								&& !evt.GrabacionConErrores()) {
							try {
								// The tuner is restarted on the same station before closing;
								// failures are swallowed so the dialog still closes.
								sintonizador.Iniciar();
								sintonizador
										.EstablecerEmisora(sintonizador
												.EmisoraActual());
							} catch (Exception ex) {
							}
							dismiss();
							if (appnext != null) {								
								try {
									//Visualizamos el AppnextBubble
									if(!appnext.isBubbleVisible()) {
										appnext.showBubble();
									}else{
										appnext.hideBubble();
									}								
								}catch(Exception ex){									
								}
							}
							Toast.makeText(
									contextoActual,
									contextoActual
											.getString(
													R.string.grabacionFinalizada,
													fichero),
									Toast.LENGTH_LONG).show();
						} else if (!evt.Grabando()
								&& (evt.GrabacionCancelada()
								|| evt.GrabacionConErrores())) {
							try {
								sintonizador.Iniciar();
								sintonizador
										.EstablecerEmisora(sintonizador
												.EmisoraActual());
							} catch (Exception ex) {
							}
							dismiss();
							if (appnext != null) {
								
								try {
									//Visualizamos el AppnextBubble
									if(!appnext.isBubbleVisible()) {
										appnext.showBubble();
									}else{
										appnext.hideBubble();
									}
								}catch(Exception ex){									
								}
							}
							Toast.makeText(
									contextoActual,
									contextoActual
											.getString(
													evt.GrabacionConErrores() ? R.string.grabacionConErrores : R.string.grabacionCancelada,
													fichero),
									Toast.LENGTH_LONG).show();
						}
					}
				});

		/* Botones de acción */
		Button btnDetener = (Button) findViewById(R.id.btnDetenerGrabacion);
		Button btnCancelar = (Button) findViewById(R.id.btnCancelarGrabacion);
		btnDetener.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				siCancelando = false;
				// Only this flag stops the timer from rescheduling itself, on its next tick.
				finalizandoGrabacion = true;
				sintonizador.DetenerGrabacion();
			}
		});
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				try {
					siCancelando = true;
					sintonizador.CancelarGrabacion();
				} catch (Exception ex) {
				}
			}
		});
		/* Indicamos que queremos interceptar el inicio del dialog */
		setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface arg0) {
				// Recording starts on a worker thread so onShow returns at once; the tick is
				// posted to hndTimer, whose looper is the one of the thread that built the dialog.
				Thread thrGrab = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Looper.prepare();
							sintonizador.IniciarGrabacion(ficheroGrabacion);
							// A recording that did not start leaves nothing to time or stop.
							if (!sintonizador.EstadoGrabacion()) {
								dismiss();
								return;
							}
							hndTimer.removeCallbacks(exeTimerGrabacion);
							hndTimer.post(exeTimerGrabacion);
						} catch (Exception e) {
						}
					}
				});
				thrGrab.start();
			}
		});
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				// Later recordings must not reach this dialog. The running recorder keeps its own
				// copy of the listeners, so this recording's end still does.
				sintonizador.removeListenerConversion(listenerConversion);
				sintonizador.removeListenerGrabacion(listenerGrabacion);
				// However the dialog closes, its timer stops rescheduling itself.
				finalizandoGrabacion = true;
			}
		});
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				// Closing the dialog with back or an outside touch also cancels the recording.
				sintonizador.CancelarGrabacion();
				try {
					if (appnext != null){
						//Visualizamos el AppnextBubble
						if(!appnext.isBubbleVisible()) {
							appnext.showBubble();
						}else{
							appnext.hideBubble();
						}
					}
				}catch(Exception ex){
				}
			}
		});
	}
}
