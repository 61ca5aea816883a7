/*
 * Implements IFmRadioPlayer by forwarding calls through reflection to a radio service object
 * passed to the constructor. The constructor looks up the service's methods once and keeps them as
 * Method fields. Each player method then invokes the matching one, swallows any exception and
 * falls back to a fixed default. Power state is kept locally in siOn rather than asked of the
 * service. Scanning state and scan results are not available, and the RDS and AF calls do nothing.
 * Frequencies go to and come from the service as longs in thousandths of the unit used by tune and
 * getCurrentChannel.
 */
package com.prilera.fmradio.samsung;

import android.content.Context;
import android.util.Log;

import com.prilera.fmradio.enumerados.BandasRadio;
import com.prilera.fmradio.enumerados.ConstantesDE;
import com.prilera.fmradio.enumerados.SeparacionCanales;
import com.prilera.fmradio.interfaces.IFmRadioPlayer;

import java.lang.reflect.Method;

/**
 * Wrapper para acceder al player a traves de reflection
 */
public class FmRadioPlayerSamsung implements IFmRadioPlayer
{
	static final String TAG = "com.prilera.fmradiorecorder";
	private Context contextoActual;
	private Class<?> internalServiceClass;
	private boolean siOn = false;
	/**
	 * Target of every invoke call.
	 */
	private Object serviceObject;
	private Method onMethod;
	private Method offMethod;
	private Method isOnMethod;
	private Method setBandMethod;
	private Method setChannelSpacingMethod;
	private Method setDEConstantMethod;
	private Method setSpeakerOnMethod;
	private Method channelUp;
	private Method channelDown;
	private Method scanMethod;
	private Method getLastScanResultMethod;
	private Method tuneMethod;
	private Method getCurrentChannelMethod;
	private Method enableRDSMethod;
	private Method disableRDSMethod;
	private Method enableAFMethod;
	private Method disableAFMethod;
	private Method seekUpMethod;
	private Method seekDownMethod;
	private Method cancelScanMethod;
	private Method scanCancelMethod;
	private Method isScanningMethod;
	private Method isHeadsetPluggedMethod;
	
	public FmRadioPlayerSamsung(Context contexto, Object objetoServicio)
	{
		try
		{
			this.contextoActual = contexto;
			this.serviceObject = objetoServicio;
			// With a null service no lookups happen, so every Method field stays null and each
			// call ends in its catch and returns its default.
			if (serviceObject != null)
			{
				//Todas las llamadas al servicio se hacen a través de reflection.
				internalServiceClass = serviceObject.getClass();
				
				EstablecerMetodosInternos();
			}
		}
		catch (Exception ex)
		{
		}
	}
	private void log(String mensaje)
	{
		Log.d(TAG, mensaje);
	}
	/**
	 * Establecemos todos los delegados a los métodos propios del servicio interno
	 */
	private void EstablecerMetodosInternos()
	{
		// Lookups run in order and stop at the first name or signature the service class lacks.
		// The fields after that one stay null, so their callers quietly return defaults. getMethod
		// only finds public methods whose declared parameter types match exactly.
		try
		{
			onMethod = internalServiceClass.getMethod("init");
			offMethod = internalServiceClass.getMethod("deinit");
			setBandMethod = internalServiceClass.getMethod("setDE", new Class[]{int.class, int.class});
			setChannelSpacingMethod = internalServiceClass.getMethod("setStepSize", new Class[]{int.class});
			setSpeakerOnMethod = internalServiceClass.getMethod("setSoundPath", new Class[]{String.class});
			// Boolean.class, not boolean.class: getMethod matches declared types exactly, so the
			// service's channelUp and channelDown must take wrapper Booleans.
			channelUp = internalServiceClass.getMethod("channelUp", new Class[]{Boolean.class, Boolean.class});
			channelDown=internalServiceClass.getMethod("channelDown", new Class[]{Boolean.class, Boolean.class});
			scanMethod = internalServiceClass.getMethod("search", new Class[]{int.class});
			scanCancelMethod = internalServiceClass.getMethod("searchCancel");
			tuneMethod = internalServiceClass.getMethod("play", new Class[]{long.class});
			getCurrentChannelMethod = internalServiceClass.getMethod("getCurrentChannel");
			disableAFMethod = internalServiceClass.getMethod("disableAf");
			enableAFMethod = internalServiceClass.getMethod("enableAf");
			// This lookup is the one isHeadsetPlugged invokes.
			isHeadsetPluggedMethod = internalServiceClass.getMethod("isSpeakerOn");
		}
	    catch (Exception ex)  
	    { 
	    	log("FMPlayerWrapper - EstablecerMetodosInternos - Excepción de Seguridad: "+ ex.getMessage());
	    }
	}
	/**
	 * siOn records whether the last On() returned without an exception; Off() clears it.
	 */
	@Override
	public boolean On()
	{
		boolean retorno = false;
		try
		{
			onMethod.invoke(serviceObject);
			retorno = true;
		}
		catch(Exception ex)
		{
		}
		siOn = retorno;
		return retorno;
	}	
	@Override
	public void Off()
	{
		try
		{
			offMethod.invoke(serviceObject);
		}
		catch(Exception ex)
		{
		}
		// siOn is cleared even when the deinit call throws.
		siOn = false;
	}
	
	@Override
	public boolean isOn()
	{
		return this.siOn;
	}
	
	@Override
	public boolean isScanning()
	{
		// Scan state is not tracked here, so this always reports false.
		return false;
	}
	
	@Override
	public void setBand(BandasRadio band)
	{
		try
		{
			// The first argument 0 sets the band, to band.value(). setDEConstant calls the same
			// method with 1 as its first argument.
			setBandMethod.invoke(serviceObject, new Object[]{0, band.value()});
		}
		catch(Exception e)
		{
		}
	}
	@Override
	public void setChannelSpacing(int nuevaSeparacion)
	{
		// 100 and 200 map to their spacing. Any other value maps to 50 kHz.
		SeparacionCanales canal = nuevaSeparacion == 200 ? SeparacionCanales.CHAN_SPACING_200_kHz : nuevaSeparacion == 100 ? SeparacionCanales.CHAN_SPACING_100_kHz : SeparacionCanales.CHAN_SPACING_50_kHz;
		setChannelSpacing(canal);
	}
	/**
	 * Establece la separación entre emisoras
	 * @param nuevaSeparacion Valor con la nueva separación
	 */
	public void setChannelSpacing(SeparacionCanales nuevaSeparacion)

	{
		try
		{
			// Both 100 and 200 kHz send the same value to setStepSize; only 50 kHz sends a
			// different one.
			switch (nuevaSeparacion)
			{
				case CHAN_SPACING_50_kHz:
					setChannelSpacingMethod.invoke(serviceObject, new Object[]{16});
					break;
				case CHAN_SPACING_100_kHz:
				case CHAN_SPACING_200_kHz:
					setChannelSpacingMethod.invoke(serviceObject, new Object[]{0});
					break;
			}
		}
		catch(Exception e)
		{
		}
	}
	@Override
	public void setDEConstant(long nuevaConstanteDE)
	{
		// Only 1 selects 50; any other value, such as 0 or 2, selects 75.
		ConstantesDE constante = nuevaConstanteDE == 1 ? ConstantesDE.DE_TIME_CONSTANT_50 : ConstantesDE.DE_TIME_CONSTANT_75;
		setDEConstant(constante);
	}
	
	/**
	 * Establece la constante de énfasis
	 * @param nuevaConstanteDE Valor con la nueva constante
	 */
	public void setDEConstant(ConstantesDE nuevaConstanteDE)
	{
		try
		{
			switch(nuevaConstanteDE)
			{
				case DE_TIME_CONSTANT_50:
					setBandMethod.invoke(serviceObject, new Object[]{1, 0});
					break;
				case DE_TIME_CONSTANT_75:
					setBandMethod.invoke(serviceObject, new Object[]{1, 64});
					break;
			}
		}
		catch(Exception e)
		{
		}
	}
	
	
	@Override
	public void setSpeakerOn(boolean mode)
	{
		try
		{
			// true passes an empty string and false passes the earphone sound-path preference
			// string.
			setSpeakerOnMethod.invoke(serviceObject, mode ? "" : "fmradio.prefrences.sound_path.earphone");
		} catch(Exception e)
		{
		}
	}
	@Override
	public long seekUp()
	{
		// Returned if the step or the read-back fails. On success the result is the service's
		// current channel in thousandths, for example 98500.
		long retorno = 87500;
		try
		{
			channelUp.invoke(serviceObject, new Object[]{false,false});
			// The channel is read after the step, so the value returned is where the service ended
			// up.
			retorno = (long)getCurrentChannelMethod.invoke(serviceObject);
		}
		catch(Exception e)
		{
			
		}
		return retorno;
	}

	@Override
	public long seekDown()
	{
		// On failure this returns 108000, the opposite end from seekUp's 87500.
		long retorno = 108000;
		try
		{
			channelDown.invoke(serviceObject, new Object[]{false,false});
			retorno = (long)getCurrentChannelMethod.invoke(serviceObject);
		}
		catch(Exception e)
		{
			
		}
		return retorno;
	}
	@Override
	public void scan()
	{
		try
		{
			scanMethod.invoke(serviceObject, new Object[]{0x082});
		}
		catch(Exception e)
		{
			
		}
	}
	@Override
	public void stopScan()
	{
		try
		{
			scanCancelMethod.invoke(serviceObject);
		}
		catch(Exception e)
		{
			
		}
	}
	@Override
	public void tune(double freq)
	{
		// Math.round on a double yields a long, which matches the long parameter the play lookup
		// asked for.
		try
		{
			// The frequency goes to the service in thousandths, rounded: 98.5 becomes 98500.
			tuneMethod.invoke(serviceObject, new Object[]{Math.round(freq*1000)});
		}
		catch(Exception e)
		{
			
		}
	}
	@Override
	public double[] getLastScanResult() {
		//No hay resultados de búsqueda disponibles
		double[] retorno = new double[0];
		return retorno;
	}
	@Override
	public double getCurrentChannel()
	{
		double retorno = 87.5;
		try
		{
			// Converts the service's thousandths back, so 98500 becomes 98.5. The 87.5 default
			// stays if the read fails.
			retorno = ((long)getCurrentChannelMethod.invoke(serviceObject)) / 1000.0;
		}
		catch(Exception e)
		{
			
		}
		return retorno;
	}
	/**
	 * The RDS and AF requests below are accepted and ignored.
	 */
	@Override
	public void disableRDS()
	{
		//No RDS
	}
	@Override
	public void enableRDS()
	{
		//No RDS
	}
	@Override
	public void disableAF()
	{
		//No AF
	}
	@Override
	public void enableAF()
	{
		//No AF
	}
	@Override
	public boolean isHeadsetPlugged()
	{
		boolean retorno = false;
		try
		{
			// Returns the service's isSpeakerOn result, or false if the call throws or the lookup
			// never happened.
			retorno = (boolean)isHeadsetPluggedMethod.invoke(serviceObject);
		}
		catch(Exception e)
		{
			
		}
		return retorno;
	}

}
