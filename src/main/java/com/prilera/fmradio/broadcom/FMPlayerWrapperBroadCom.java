package com.prilera.fmradio.broadcom;

import android.content.Context;
import android.util.Log;

import com.prilera.fmradio.enumerados.BandasRadio;
import com.prilera.fmradio.enumerados.ConstantesDE;
import com.prilera.fmradio.enumerados.SeparacionCanales;
import com.prilera.fmradio.interfaces.IFmRadioPlayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Adapts a device FM service object to IFmRadioPlayer by calling its methods through reflection.
 * Every call catches its own exceptions, so failures show up as default return values rather than
 * as errors.
 */
public class FMPlayerWrapperBroadCom implements IFmRadioPlayer 
{

	static final String TAG = "com.prilera.fmradiorecorder";
	/**
	 * Instancia demonio interno
	 */
    private Object internalServiceObject;
    /**
     * Clase para manejar el demonio interno
     */
    private Class<?> internalServiceClass;
    /**
     * Referencia al método de encendido del servicio interno
     */
    private Method onMethod;
    /**
     * Referencia al método de apagado del servicio interno
     */
    private Method offMethod;
    /**
     * Referencia al método de establecimiento de Banda del Receptor FM del servicio interno
     */
    private Method setBandMethod;
//    /**
//     * Referencia al método de establecimiento del espaciado de canal del Receptor FM del servicio interno
//     */
    private Method setChannelSpacingMethod;
//    /**
//     * Referencia al método de establecimiento del modo de RDS del servicio interno
//     */
    private Method setRdsModeMethod;
//    /**
//     * Referencia al método de establecimiento del modo altavoz del servicio interno
//     */
    private Method setSpeakerOnMethod;
//    /**
//     * Referencia al método de devolución del estado de la radio del servicio interno
//     */
    private Method getStatusMethod;
    /**
     * Referencia al método de intento de sintonización de la frecuencia especificada el servicio interno
     */
    private Method tuneMethod;
//    /**
//     * Referencia al método de devolución de la frecuencia del canal actual del servicio interno
//     */
    private Method getCurrentChannelMethod;
//    /**
//     * Referencia al método de comprobación si la radio interna esta escaneando del servicio interno
//     */
    private Method isScanningMethod;
//    /**
//     * Referencia al método de cancelación del escaneo del servicio interno
//     */
    private Method cancelScanMethod;
//    /**
//     * Referencia al método de búsqueda siguiente/anterior de estación del servicio interno
//     */
    private Method seekMethod;
//    /**
//     * Referencia al método de habilitación de FA del servicio interno
//     */
    private Method enableAFMethod;
//    /**
//     * Referencia al método de deshabilitación de FA del servicio interno
//     */
    private Method disableAFMethod;
//    /**
//     * Referencia al método de devolución del listado de canales del servicio interno
//     */
    private Method getLastScanResultMethod;
//    /**
//     * Referencia al método de comprobación de presencia de auriculares del servicio interno
//     */
    private Method isHeadsetPluggedMethod;
    /**
     * Contexto de ejecución de la aplicación
     */
    private Context contextoEjecucion;

    /**
     * Muestra mensaje del sistema
     * @param msg Mensaje a mostrar
     */
    private void log(String msg) 
    {
        Log.d(TAG, msg);
    }  

    /*
     * Establece los métodos internos que deben ser utilizados
     */
    private void EstablecerMetodosInternos()
    {
        // This runs outside the try, so a null service object makes the constructor throw
        // NullPointerException.
        internalServiceClass = this.internalServiceObject.getClass();
        // All lookups share one try. If one method name is absent, the lookups after it are
        // skipped and those fields stay null. Calls through a null field then throw
        // NullPointerException, which the per-method catches swallow.
        try {
			onMethod = internalServiceClass.getMethod("turnOnRadio");
	        offMethod = internalServiceClass.getMethod("turnOffRadio");
	        getStatusMethod = internalServiceClass.getMethod("getStatus");
	        isScanningMethod = internalServiceClass.getMethod("isScanning");
	        setBandMethod = internalServiceClass.getMethod("setWorldRegion", int.class,int.class);
	        setChannelSpacingMethod = internalServiceClass.getMethod("setStepSize", int.class);
	        setSpeakerOnMethod = internalServiceClass.getMethod("setAudioPath", int.class);
	        seekMethod = internalServiceClass.getMethod("seekStation", int.class,int.class);
	        cancelScanMethod = internalServiceClass.getMethod("seekStationAbort");
	        tuneMethod = internalServiceClass.getMethod("tuneRadio", int.class);
	        getCurrentChannelMethod = internalServiceClass.getMethod("getCurrentChannel");
	        setRdsModeMethod = internalServiceClass.getMethod("setRdsMode",int.class, int.class,int.class,int.class);
	        disableAFMethod = internalServiceClass.getMethod("disableAF");
	        enableAFMethod = internalServiceClass.getMethod("enableAF");
	        getLastScanResultMethod = internalServiceClass.getMethod("getLastScanResult");
	        isHeadsetPluggedMethod = internalServiceClass.getMethod("isHeadsetPlugged");
		} catch (Exception e) {
            log("FMPlayerWrapper - EstablecerMetodosInternos - Excepción de Seguridad: " + e.getMessage());
		}
    }

    /**
     * Constructor con contexto del controlador y radio interna a controlar
     * @param contexto Contexto del controlador (Activity o Service)
     * @param servicioInterno Clase de la radio a controlar
     */
    public FMPlayerWrapperBroadCom(Context contexto, Object servicioInterno) 
    {
    	this.contextoEjecucion = contexto;
    	this.internalServiceObject = servicioInterno;
        // Method references are resolved once here, so the service object must be supplied before
        // any other call.
        EstablecerMetodosInternos();
    }

    
    public int getStatus() 
    {
    	// -1 is returned when the call fails or the result cannot be unboxed.
    	int retorno = -1;
    	try 
    	{
			retorno = (Integer) getStatusMethod.invoke(this.internalServiceObject);
		} catch (Exception ex) 
		{
			Logger.getLogger(FMPlayerWrapperBroadCom.class.getName()).log(Level.SEVERE, null, ex);
		}
    	return retorno;
    }

    public boolean On() 
    {
    	boolean retorno = false;
    	try 
    	{
			// Only a positive result counts as success. Any exception also yields false.
			if((Integer)onMethod.invoke(this.internalServiceObject)>0)
			{
				retorno = true;
			}
			else
			{
				retorno = false;
			}
		} catch (InvocationTargetException e) {
			log("FMPlayerWrapper - On - InvocationTargetException: " + e.getMessage());
		}
    	catch (Exception ex) 
    	{
			log("FMPlayerWrapper - On - Exception: " + ex);
		}
    	return retorno;
    }

    public void Off() 
	{
    	try 
    	{
			offMethod.invoke(this.internalServiceObject);
		} catch (InvocationTargetException e) {
			log("FMPlayerWrapper - On - InvocationTargetException: " + e.getMessage());
		}
		catch (Exception ex) 
		{
		}
	}

    public boolean isOn() 
    {
    	boolean retorno;
		try 
		{
			// getStatus is looked up again here instead of using getStatusMethod. A status of 0
			// means on, and anything else, including failure, means off.
			if((Integer)internalServiceClass.getMethod("getStatus").invoke(this.internalServiceObject)==0)
			{
				retorno = true;
			}
			else
			{
				retorno = false;
			}
		} catch (Exception ex) 
		{
			retorno = false;
			Logger.getLogger(FMPlayerWrapperBroadCom.class.getName()).log(Level.SEVERE, null, ex);
		}
    	return retorno;
    }

    public boolean isScanning() 
    {
    	boolean retorno = false;
		try 
		{
			Method metodoStatus = internalServiceClass.getMethod("getStatus");
			// Status 130 is reported as scanning; 0 is on and idle (see isOn).
			if((Integer)metodoStatus.invoke(this.internalServiceObject)==130)
			{
				retorno = true;
			}
		} catch (Exception ex) 
		{
			retorno = false;
			Logger.getLogger(FMPlayerWrapperBroadCom.class.getName()).log(Level.SEVERE, null, ex);
		}
    	return retorno;
    }

    public void setBand(BandasRadio band) 
    {
    	try 
    	{
			// The first argument 0 sets the band, to band.value(). setDEConstant calls the same
			// method with 1.
			setBandMethod.invoke(this.internalServiceObject,0,band.value());
		} catch (Exception ex) 
		{
			Logger.getLogger(FMPlayerWrapperBroadCom.class.getName()).log(Level.SEVERE, null, ex);
		}
    }

    public void setChannelSpacing(int nuevaSeparacion) 
    {
    	// 100 and 200 select their spacing. Any other value falls to 50 kHz.
    	setChannelSpacing((nuevaSeparacion==200) ? SeparacionCanales.CHAN_SPACING_200_kHz : (nuevaSeparacion==100) ? SeparacionCanales.CHAN_SPACING_100_kHz : SeparacionCanales.CHAN_SPACING_50_kHz);
	}
    
	public void setChannelSpacing(SeparacionCanales nuevaSeparacion) 
	{
    	try 
    	{
			switch(nuevaSeparacion)
			{
				case CHAN_SPACING_50_kHz:
					setChannelSpacingMethod.invoke(this.internalServiceObject,16);
					break;
				case CHAN_SPACING_100_kHz:
				// 100 and 200 kHz send the same value.
				case CHAN_SPACING_200_kHz:
					setChannelSpacingMethod.invoke(this.internalServiceObject,0);
					break;
				default:
			}
		} catch (Exception ex) 
		{
		}
	}

	public void setDEConstant(long nuevaConstanteDE)
	{
		// 1 selects 50 µs, and every other value selects 75 µs, matching ConstantesDE.value().
		setDEConstant((nuevaConstanteDE==1) ? ConstantesDE.DE_TIME_CONSTANT_50 : ConstantesDE.DE_TIME_CONSTANT_75);
	}
		
    public void setDEConstant(ConstantesDE nuevaConstanteDE) 
    {
		try 
		{
			switch(nuevaConstanteDE)
			{
				case DE_TIME_CONSTANT_75:
					// De-emphasis is set through setWorldRegion with first argument 1. 75 µs sends
					// 64, and 50 µs sends 0.
					setBandMethod.invoke(this.internalServiceObject,1,64);
					break;
				case DE_TIME_CONSTANT_50:
					setBandMethod.invoke(this.internalServiceObject,1,0);
					break;
				default:
					break;
			}
		} catch (Exception ex) 
		{
		}
	}

    public void setSpeakerOn(boolean mode) 
    {
    	try 
    	{
    		// true sends 1, and false sends 3.
    		setSpeakerOnMethod.invoke(this.internalServiceObject,(!mode)?3:1);
		} catch (Exception ex) 
		{
		}
    }

    public long seekUp() 
    {
    	// The returned value defaults to 87500 if the seek fails. seekDown defaults to 108000
    	// instead.
    	long retorno = 87500;
		try 
		{
			retorno = (Long)seekMethod.invoke(this.internalServiceObject,129,0);
		} catch (Exception ex) 
		{
		}
    	return retorno;
    }

    public long seekDown() 
    {
    	long retorno = 108000;
		try 
		{
			retorno = (Long)seekMethod.invoke(this.internalServiceObject,0,0);
		} catch (Exception ex) 
		{
		}
    	return retorno;
    }

    public void scan() 
    {
    	try 
		{
			// This is the same seek call as seekUp and seekDown. The first argument 130 starts a
			// scan.
			seekMethod.invoke(this.internalServiceObject,130,0);
		} catch (Exception ex) 
		{
		}
    }

    public void stopScan() 
    {
    	try 
		{
			cancelScanMethod.invoke(this.internalServiceObject);
		} catch (Exception ex) 
		{
		}
    }

    public void tune(double freq) 
    {
    	try 
		{
			// The frequency is multiplied by 1000 and rounded. For example, 98.5 becomes 98500.
			tuneMethod.invoke(this.internalServiceObject,(int)Math.round(freq*1000));
		} catch (Exception ex) 
		{
		}
	}

    public double[] getLastScanResult() 
    {
    	// Always returns an empty array, never null.
    	double[] retorno = new double[0];
    	return retorno;
    }

    public double getCurrentChannel() 
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void disableRDS() 
    {
    	try 
		{
			setRdsModeMethod.invoke(this.internalServiceObject,0,0x08,0x00,0x00);
		} catch (Exception ex) 
		{
		}
    }

    public void enableRDS() 
    {
    	try 
		{
			// disableAF sends these same arguments.
			setRdsModeMethod.invoke(this.internalServiceObject,2,0x08,0x00,0x00);
		} catch (Exception ex) 
		{
		}
    }

    public void disableAF() 
    {
    	try 
		{
			setRdsModeMethod.invoke(this.internalServiceObject,2,0x08,0x00,0x00);
		} catch (Exception ex) 
		{
		}
    }

    public void enableAF() 
    {
    	try 
		{
			// Differs from disableAF only in the third argument, 0x01.
			setRdsModeMethod.invoke(this.internalServiceObject,2,0x08,0x01,0x00);
		} catch (Exception ex) 
		{
		}
    }

    public boolean isHeadsetPlugged() 
    {
    	// Always true. The service is not queried.
    	boolean retorno = true;
    	return retorno;
    }

}
