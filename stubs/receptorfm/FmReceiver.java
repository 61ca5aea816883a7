package receptorfm;

/**
 * Stand-in for the "FmReceiver" system service (a device), with the public methods that
 * FMPlayerWrapperBroadCom resolves. It starts powered: getStatus() is 0 while powered, 130 while
 * scanning, 1 after turnOffRadio.
 */
public class FmReceiver extends ReceptorFm {

	public FmReceiver(long... emisorasKhz) {
		super(emisorasKhz);
		encendido = true;
	}

	public int turnOnRadio() {
		encendido = true;
		return 1;
	}

	public void turnOffRadio() {
		encendido = false;
	}

	public int getStatus() {
		return escaneando ? 130 : encendido ? 0 : 1;
	}

	public boolean isScanning() {
		return escaneando;
	}

	public void setWorldRegion(int tipo, int valor) {
		Region(tipo, valor);
	}

	public void setStepSize(int valor) {
		paso = valor;
	}

	public void setAudioPath(int ruta) {
		rutaAudio = ruta;
	}

	/**
	 * 129 seeks up, 0 down and 130 scans; returns the frequency it ends on.
	 */
	public long seekStation(int modo, int opciones) {
		if (modo == 130)
			Escanear();
		else
			Buscar(modo == 129);
		return frecuenciaKhz;
	}

	public void seekStationAbort() {
		escaneando = false;
	}

	public void tuneRadio(int khz) {
		frecuenciaKhz = khz;
	}

	public int getCurrentChannel() {
		return (int) frecuenciaKhz;
	}

	public void setRdsMode(int modo, int tipos, int af, int reservado) {
		rds = modo != 0;
		this.af = af == 1;
	}

	public void disableAF() {
		af = false;
	}

	public void enableAF() {
		af = true;
	}

	public long[] getLastScanResult() {
		return escaneadas.clone();
	}

	public boolean isHeadsetPlugged() {
		return true;
	}
}
