package com.prilera.fmradio.enumerados;

/**
 * Separación de Canales de la FM
 */
public enum SeparacionCanales
{
	/**
	 * 100KHz
	 */
	CHAN_SPACING_100_kHz
	{
		// value() is the spacing in units of 10 kHz. For example, 100 kHz is 10 and 50 kHz is 5.
		@Override
		public int value() {return 10;}
	},
	/**
	 * 200KHz
	 */
	CHAN_SPACING_200_kHz
	{
		@Override
		public int value() {return 20;}
	},
	/**
	 * 50KHz
	 */
	CHAN_SPACING_50_kHz
	{
		@Override
		public int value() {return 5;}
	};
	public abstract int value();
}
