/*
 * Adapts a service object, reached only through reflection, to the IFmRadioPlayer interface. The
 * constructor looks up each delegate by name once. Every interface call then goes through Invocar,
 * which swallows any failure and returns null. Callers therefore never see an exception: boolean
 * queries turn a null or non-Boolean answer into false, frequency queries fall back to fixed
 * values, and commands do nothing. Frequencies are converted between the interface's MHz doubles
 * and the service's kHz longs on the way in and out.
 */
package com.prilera.fmradio.sgs;

import android.util.Log;

import com.prilera.fmradio.enumerados.BandasRadio;
import com.prilera.fmradio.enumerados.ConstantesDE;
import com.prilera.fmradio.enumerados.SeparacionCanales;
import com.prilera.fmradio.interfaces.IFmRadioPlayer;

import java.lang.reflect.Method;

/**
 * Wrapper para acceder al servicio "FMPlayer" a traves de reflection. Las frecuencias viajan al
 * servicio en kHz como long; las que devuelve se dan en MHz.
 */
public class FMPlayerWrapperSamsung implements IFmRadioPlayer
{
	/**
	 * Log tag for the one message the constructor writes when a lookup fails.
	 */
	static final String TAG = "com.prilera.fmradiorecorder";
	/**
	 * Target of every reflective call; the Method fields below belong to this object's class.
	 */
	private Object serviceObject;
	private Method onMethod;
	private Method offMethod;
	private Method isOnMethod;
	private Method isScanningMethod;
	private Method setBandMethod;
	private Method setChannelSpacingMethod;
	private Method setDEConstantMethod;
	private Method setSpeakerOnMethod;
	private Method seekUpMethod;
	private Method seekDownMethod;
	private Method scanMethod;
	private Method cancelScanMethod;
	private Method getLastScanResultMethod;
	private Method tuneMethod;
	private Method getCurrentChannelMethod;
	private Method enableRDSMethod;
	private Method disableRDSMethod;
	private Method enableAFMethod;
	private Method disableAFMethod;
	private Method isHeadsetPluggedMethod;

	/**
	 * Los delegados se resuelven una vez; el primer nombre que falta deja sin resolver los
	 * siguientes, y sus llamadas devuelven el valor por defecto.
	 */
	public FMPlayerWrapperSamsung(Object objetoServicio)
	{
		serviceObject = objetoServicio;
		try
		{
			// getMethod finds public methods, inherited ones included, with exactly these
			// parameter types. A null service object makes getClass throw, and the catch below
			// absorbs that too, leaving every delegate null.
			Class<?> internalServiceClass = serviceObject.getClass();
			onMethod = internalServiceClass.getMethod("on");
			offMethod = internalServiceClass.getMethod("off");
			isOnMethod = internalServiceClass.getMethod("isOn");
			isScanningMethod = internalServiceClass.getMethod("isScanning");
			setBandMethod = internalServiceClass.getMethod("setBand", int.class);
			setChannelSpacingMethod = internalServiceClass.getMethod("setChannelSpacing", int.class);
			setDEConstantMethod = internalServiceClass.getMethod("setDEConstant", int.class);
			setSpeakerOnMethod = internalServiceClass.getMethod("setSpeakerOn", boolean.class);
			seekUpMethod = internalServiceClass.getMethod("seekUp");
			seekDownMethod = internalServiceClass.getMethod("seekDown");
			scanMethod = internalServiceClass.getMethod("scan");
			cancelScanMethod = internalServiceClass.getMethod("cancelScan");
			getLastScanResultMethod = internalServiceClass.getMethod("getLastScanResult");
			tuneMethod = internalServiceClass.getMethod("tune", long.class);
			getCurrentChannelMethod = internalServiceClass.getMethod("getCurrentChannel");
			enableRDSMethod = internalServiceClass.getMethod("enableRDS");
			disableRDSMethod = internalServiceClass.getMethod("disableRDS");
			enableAFMethod = internalServiceClass.getMethod("enableAF");
			disableAFMethod = internalServiceClass.getMethod("disableAF");
			isHeadsetPluggedMethod = internalServiceClass.getMethod("isHeadsetPlugged");
		}
		catch (Exception ex)
		{
			// Only the message is logged. The wrapper is still built, and calls to unresolved
			// delegates later fail quietly inside Invocar.
			Log.d(TAG, "FMPlayerWrapperSamsung - Excepción de Seguridad: " + ex.getMessage());
		}
	}

	/**
	 * Invoca el método en el servicio; si falla devuelve null
	 */
	private Object Invocar(Method metodo, Object... argumentos)
	{
		try
		{
			// A null Method throws NullPointerException here, and exceptions raised by the service
			// arrive wrapped in InvocationTargetException; the catch turns both into null.
			return metodo.invoke(serviceObject, argumentos);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	@Override
	public boolean On()
	{
		// Boolean.TRUE.equals is false for null, so a failed or missing call reads as the radio
		// not turning on.
		return Boolean.TRUE.equals(Invocar(onMethod));
	}

	@Override
	public void Off()
	{
		Invocar(offMethod);
	}

	@Override
	public boolean isOn()
	{
		return Boolean.TRUE.equals(Invocar(isOnMethod));
	}

	@Override
	public boolean isScanning()
	{
		return Boolean.TRUE.equals(Invocar(isScanningMethod));
	}

	@Override
	public void setBand(BandasRadio band)
	{
		Invocar(setBandMethod, band.value());
	}

	@Override
	public void setChannelSpacing(int nuevaSeparacion)
	{
		// Como en los otros drivers, 100 y 200 son su separación; cualquier otro valor es 50 kHz.
		SeparacionCanales canal = nuevaSeparacion == 200 ? SeparacionCanales.CHAN_SPACING_200_kHz : nuevaSeparacion == 100 ? SeparacionCanales.CHAN_SPACING_100_kHz : SeparacionCanales.CHAN_SPACING_50_kHz;
		Invocar(setChannelSpacingMethod, canal.value());
	}

	@Override
	public void setDEConstant(long nuevaConstanteDE)
	{
		// Only 1 selects the 50 constant; 0, 2 or any other value selects 75.
		ConstantesDE constante = nuevaConstanteDE == 1 ? ConstantesDE.DE_TIME_CONSTANT_50 : ConstantesDE.DE_TIME_CONSTANT_75;
		Invocar(setDEConstantMethod, constante.value());
	}

	@Override
	public void setSpeakerOn(boolean mode)
	{
		Invocar(setSpeakerOnMethod, mode);
	}

	@Override
	public long seekUp()
	{
		Object khz = Invocar(seekUpMethod);
		// The service answers in kHz. With no Long answer this returns the low end, 87500 kHz, and
		// seekDown below falls back to the high end, 108000.
		return khz instanceof Long ? (Long) khz : 87500;
	}

	@Override
	public long seekDown()
	{
		Object khz = Invocar(seekDownMethod);
		return khz instanceof Long ? (Long) khz : 108000;
	}

	@Override
	public void scan()
	{
		Invocar(scanMethod);
	}

	@Override
	public void stopScan()
	{
		Invocar(cancelScanMethod);
	}

	@Override
	public void tune(double freq)
	{
		// Converts MHz to kHz, so 98.5 becomes 98500. Rounding instead of casting keeps a product
		// that lands just under a whole number, as binary doubles can, from losing 1 kHz.
		Invocar(tuneMethod, Math.round(freq * 1000));
	}

	/**
	 * Frecuencias del último escaneo en MHz; vacío si no hay
	 */
	@Override
	public double[] getLastScanResult()
	{
		Object resultado = Invocar(getLastScanResultMethod);
		// Anything but a long[], null included, yields an empty array, so callers get a
		// zero-length result and never null.
		long[] khz = resultado instanceof long[] ? (long[]) resultado : new long[0];
		double[] retorno = new double[khz.length];
		for (int i = 0; i < khz.length; i++)
			retorno[i] = khz[i] / 1000.0;
		return retorno;
	}

	@Override
	public double getCurrentChannel()
	{
		Object khz = Invocar(getCurrentChannelMethod);
		// Dividing by 1000.0 keeps the fraction, so 91400 becomes 91.4; without a Long answer the
		// result is 87.5.
		return khz instanceof Long ? (Long) khz / 1000.0 : 87.5;
	}

	@Override
	public void enableRDS()
	{
		Invocar(enableRDSMethod);
	}

	@Override
	public void disableRDS()
	{
		Invocar(disableRDSMethod);
	}

	@Override
	public void enableAF()
	{
		Invocar(enableAFMethod);
	}

	@Override
	public void disableAF()
	{
		Invocar(disableAFMethod);
	}

	@Override
	public boolean isHeadsetPlugged()
	{
		return Boolean.TRUE.equals(Invocar(isHeadsetPluggedMethod));
	}
}
