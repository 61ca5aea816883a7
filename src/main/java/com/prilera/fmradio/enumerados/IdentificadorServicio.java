/*
 * Lists four driver kinds. Each pairs a value() string with a display label from toString(), so
 * printing a constant shows the label rather than its name.
 */
package com.prilera.fmradio.enumerados;

public enum IdentificadorServicio 
{
	Desconocido
	{
		@Override
		public String value() {return "Desconocido";}
		@Override
		public String toString() {return "Driver Desconocido";}
	},
	Samsung
	{
		@Override
		public String value() {return "FMPlayer";}
		@Override
		public String toString() {return "Driver Samsung S/S+/Player/Y/R";}
	},
	Samsung2
	{
		@Override
		public String value() {return "FmRadioPlayer";}
		@Override
		public String toString() {return "Driver Samsung Galaxy Ace/Y TV/Mini";}
	},
	BroadCom
	{
		@Override
		public String value() {return "FmReceiver";}
		@Override
		public String toString() {return "Driver BroadCom";}
	};
	/**
	 * Every constant must supply value(); only Desconocido returns its own name.
	 */
	public abstract String value();
}
