/*
 * Maps each call onto shared ReceptorFm state, so seeks and scans walk its station list;
 * isHeadsetPlugged always returns true here.
 */
package receptorfm;

/**
 * Stand-in for the "FMPlayer" system service (a device), with the public methods that
 * FMPlayerWrapperSamsung resolves.
 */
public class FMPlayer extends ReceptorFm {

	public FMPlayer(long... emisorasKhz) {
		super(emisorasKhz);
	}

	public boolean on() {
		encendido = true;
		return true;
	}

	public void off() {
		encendido = false;
	}

	public boolean isOn() {
		return encendido;
	}

	public boolean isScanning() {
		return escaneando;
	}

	public void setBand(int valor) {
		banda = valor;
	}

	public void setChannelSpacing(int valor) {
		paso = valor;
	}

	public void setDEConstant(int valor) {
		deEnfasis = valor;
	}

	public void setSpeakerOn(boolean altavoz) {
		rutaAudio = altavoz;
	}

	public long seekUp() {
		return Buscar(true);
	}

	public long seekDown() {
		return Buscar(false);
	}

	public void scan() {
		Escanear();
	}

	public void cancelScan() {
		escaneando = false;
	}

	public long[] getLastScanResult() {
		return escaneadas.clone();
	}

	public void tune(long khz) {
		frecuenciaKhz = khz;
	}

	public long getCurrentChannel() {
		return frecuenciaKhz;
	}

	public void enableRDS() {
		rds = true;
	}

	public void disableRDS() {
		rds = false;
	}

	public void enableAF() {
		af = true;
	}

	public void disableAF() {
		af = false;
	}

	public boolean isHeadsetPlugged() {
		return true;
	}
}
