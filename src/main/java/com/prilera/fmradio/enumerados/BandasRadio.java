package com.prilera.fmradio.enumerados;

/**
 * Posibles bandas de sintonización de la Radio
 */
public enum BandasRadio 
{
	/**
	 * Banda Europea y Japonesa (76000 - 108000kHz)
	 */
	BAND_76000_108000_kHz
	{
		// value() does not follow declaration order, so ordinal() cannot stand in for it. The
		// order 2, 3, 1 maps to the bands as listed.
		@Override
		public int value() {return 2;}
	},
	/**
	 *Banda Japonesa (76000 - 90000kHz)
	 */
	BAND_76000_90000_kHz
	{
		@Override
		public int value() {return 3;}
	},
	/**
	 * Banda de los USA (87500 - 108000kHz)
	 */
	BAND_87500_108000_kHz
	{
		@Override
		public int value() {return 1;}
	},
	/**
	 * value() is 10 for this constant, which names a stream rather than a frequency range.
	 */
	RADIO_AUDIO_STREAM
	{
		@Override
		public int value() {return 10;}
	};
	/**
	 * Valor devuelto para cada una de las banda
	 * @return Indicador de la Banda
	 */
	public abstract int value();
}
