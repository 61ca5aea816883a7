/*
 * Draws a fixed scale of evenly spaced small and big ticks between two side margins, each a
 * twentieth of the width. A vertical indicator maps the value linearly across that span, from -205
 * at the left margin to 205 at the right. setValue stores the value and asks for a redraw without
 * clamping it, so values past the range fall outside the margins.
 */
package com.prilera.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.prilera.fmradiorecordertest.R;

/**
 * Dial de frecuencias: una escala de marcas pequeñas y grandes con el indicador en el valor de la
 * rueda de sintonización (de -205 a 205).
 */
public class WheelRadio extends View {

	private static final float LIMITE_VALOR = 205f;
	private int marcasPequenas;
	private int marcasGrandes;
	private int colorValor;
	private int colorGrande;
	private int colorPequena;
	private float valor = 0;
	private Paint pincel = new Paint();

	public WheelRadio(Context contexto, AttributeSet attrs) {
		super(contexto, attrs);
		TypedArray atributos = contexto.obtainStyledAttributes(attrs, R.styleable.WheelRadio);
		marcasPequenas = atributos.getInt(R.styleable.WheelRadio_smallTicks, 41);
		marcasGrandes = atributos.getInt(R.styleable.WheelRadio_bigTicks, 5);
		colorValor = atributos.getColor(R.styleable.WheelRadio_valueIndicatorColor, Color.RED);
		colorGrande = atributos.getColor(R.styleable.WheelRadio_bigIndicatorColor, Color.BLACK);
		colorPequena = atributos.getColor(R.styleable.WheelRadio_smallIndicatorColor, Color.GRAY);
		atributos.recycle();
	}

	public void setValue(float value) {
		valor = value;
		invalidate();
	}

	private void DibujarMarcas(Canvas canvas, int numero, int color, float alto) {
		pincel.setColor(color);
		float margen = getWidth() / 20f;
		for (int i = 0; i < numero; i++) {
			// Spreads numero ticks from margin to margin. Math.max keeps a single tick from
			// dividing by zero and puts it at the left margin. A width of 400 gives margins of 20,
			// and 41 ticks then come 9 pixels apart.
			float x = margen + (getWidth() - 2 * margen) * i / Math.max(1, numero - 1);
			canvas.drawLine(x, getHeight() - alto, x, getHeight(), pincel);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		pincel.setStrokeWidth(2);
		DibujarMarcas(canvas, marcasPequenas, colorPequena, getHeight() / 3f);
		DibujarMarcas(canvas, marcasGrandes, colorGrande, getHeight() * 2 / 3f);
		float margen = getWidth() / 20f;
		// With a width of 400, a value of 102.5 maps to 20 + 360 * 307.5 / 410 = 290.
		float x = margen + (getWidth() - 2 * margen) * (valor + LIMITE_VALOR) / (2 * LIMITE_VALOR);
		pincel.setColor(colorValor);
		pincel.setStrokeWidth(4);
		canvas.drawLine(x, 0, x, getHeight(), pincel);
	}
}
