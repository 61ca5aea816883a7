package receptorfm;

import java.util.Arrays;

/**
 * Stand-in for a phone's FM receiver, which is a device: the state that the three service
 * stand-ins (FmRadioPlayer, FMPlayer, FmReceiver) keep, and the stations on the air that seek and
 * scan look through. Frequencies are in kHz. The public fields let a test read the receiver.
 */
public abstract class ReceptorFm {

	public boolean encendido = false;
	public long frecuenciaKhz = 87500;
	public int banda = -1;
	public int paso = -1;
	public int deEnfasis = -1;
	public Object rutaAudio = null;
	public boolean rds = false;
	public boolean af = false;
	public boolean escaneando = false;
	public long[] escaneadas = new long[0];
	private final long[] emisorasEnElAire;

	protected ReceptorFm(long... emisorasKhz) {
		emisorasEnElAire = emisorasKhz.clone();
		Arrays.sort(emisorasEnElAire);
	}

	/**
	 * Moves to the next station on the air above or below the current frequency; with none there,
	 * stays where it is. Returns the frequency it is on.
	 */
	protected long Buscar(boolean arriba) {
		for (int i = 0; i < emisorasEnElAire.length; i++) {
			long emisora = emisorasEnElAire[arriba ? i : emisorasEnElAire.length - 1 - i];
			if (arriba ? emisora > frecuenciaKhz : emisora < frecuenciaKhz) {
				frecuenciaKhz = emisora;
				break;
			}
		}
		return frecuenciaKhz;
	}

	/**
	 * Sweeps the band and keeps every station on the air that it finds.
	 */
	protected void Escanear() {
		escaneando = true;
		escaneadas = emisorasEnElAire.clone();
	}

	/**
	 * The two services that share one call for band and de-emphasis: the first argument 0 sets the
	 * band, 1 the de-emphasis.
	 */
	protected void Region(int tipo, int valor) {
		if (tipo == 0)
			banda = valor;
		else if (tipo == 1)
			deEnfasis = valor;
	}
}
