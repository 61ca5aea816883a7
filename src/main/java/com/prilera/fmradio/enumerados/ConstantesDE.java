package com.prilera.fmradio.enumerados;

/**
 * Constantes para la cuantificación de la DE (de-emphasis)
 */
public enum ConstantesDE 
{
	/**
	 * de-emphasis de 50 µs (Europa, Australia, Japón)
	 */
	DE_TIME_CONSTANT_50
	{
		// 50 µs maps to 1 and 75 µs to 0. setDEConstant(long) relies on 1 meaning 50 µs.
		@Override
		public int value() {return 1;}
	},
	/**
	 * de-emphasis de 75 µs (USA, Korea)
	 */
	DE_TIME_CONSTANT_75
	{
		@Override
		public int value() {return 0;}
	};
	public abstract int value();
}
