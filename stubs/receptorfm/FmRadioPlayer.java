/*
 * Maps calls onto shared ReceptorFm state; channelUp, channelDown and search ignore their
 * arguments.
 */
package receptorfm;

/**
 * Stand-in for the "FmRadioPlayer" system service (a device), with the public methods that
 * FmRadioPlayerSamsung resolves.
 */
public class FmRadioPlayer extends ReceptorFm {

	public FmRadioPlayer(long... emisorasKhz) {
		super(emisorasKhz);
	}

	public void init() {
		encendido = true;
	}

	public void deinit() {
		encendido = false;
	}

	public void setDE(int tipo, int valor) {
		Region(tipo, valor);
	}

	public void setStepSize(int valor) {
		paso = valor;
	}

	public void setSoundPath(String ruta) {
		rutaAudio = ruta;
	}

	public void channelUp(Boolean a, Boolean b) {
		Buscar(true);
	}

	public void channelDown(Boolean a, Boolean b) {
		Buscar(false);
	}

	public void search(int modo) {
		Escanear();
	}

	public void searchCancel() {
		escaneando = false;
	}

	public void play(long khz) {
		frecuenciaKhz = khz;
	}

	public long getCurrentChannel() {
		return frecuenciaKhz;
	}

	public void disableAf() {
		af = false;
	}

	public void enableAf() {
		af = true;
	}

	public boolean isSpeakerOn() {
		return "".equals(rutaAudio);
	}
}
