/*
 * Turns horizontal drags into a clamped pixel offset and reports it to one listener as a tick
 * value. It draws the tick scale shifted by that offset under a fixed red centre line. Touch
 * events and OriginalDeltaX both change the offset through Mover, which clamps it and redraws.
 * onDraw reads the same offset, so the scale point for the current value sits under the line.
 */
package com.prilera.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prilera.fmradiorecordertest.R;

/**
 * Rueda horizontal de sintonización que el usuario arrastra. El desplazamiento x va de
 * -getRealWidth() * getWheelScaleFactor() a +getRealWidth() * getWheelScaleFactor(), a razón de
 * 11 píxeles por marca; el valor que recibe el listener es x / 11.
 */
public class Wheel extends View {

	public interface OnScrollListener {
		void onScrollStarted(Wheel view, float value, int roundValue);
		void onScroll(Wheel view, float value, int roundValue);
		void onScrollFinished(Wheel view, float value, int roundValue);
	}

	/**
	 * Pixels per tick. Offsets are divided by it to give values, so an offset of 22 reports 2.0
	 * and rounds to 2.
	 */
	private static final int PIXELES_MARCA = 11;
	private int marcas;
	private int numVueltas;
	/**
	 * Current offset in pixels, kept within plus or minus getRealWidth() * getWheelScaleFactor().
	 * With 205 ticks and one rotation, the defaults, that limit is 2255, a value of 205.
	 */
	private int deltaX = 0;
	/**
	 * Last touch x seen, so each move adds only the distance since the previous event.
	 */
	private float ultimoX = 0;
	private OnScrollListener listener = null;
	private Paint pincel = new Paint();

	public Wheel(Context contexto, AttributeSet attrs) {
		super(contexto, attrs);
		TypedArray atributos = contexto.obtainStyledAttributes(attrs, R.styleable.Wheel);
		marcas = atributos.getInt(R.styleable.Wheel_ticks, 205);
		numVueltas = atributos.getInt(R.styleable.Wheel_numRotations, 1);
		atributos.recycle();
	}

	public int getRealWidth() {
		return marcas * PIXELES_MARCA;
	}

	public int getWheelScaleFactor() {
		return numVueltas;
	}

	public void setOnScrollListener(OnScrollListener l) {
		listener = l;
	}

	/**
	 * Lleva la rueda al desplazamiento x y lo comunica como un desplazamiento terminado
	 */
	public void OriginalDeltaX(int x) {
		Mover(x);
		if (listener != null)
			listener.onScrollFinished(this, Valor(), Math.round(Valor()));
	}

	private float Valor() {
		return deltaX / (float) PIXELES_MARCA;
	}

	private void Mover(int x) {
		int limite = getRealWidth() * getWheelScaleFactor();
		// Clamps the offset: with a limit of 2255, a request of 3000 stores 2255 and one of -3000
		// stores -2255.
		deltaX = Math.max(-limite, Math.min(limite, x));
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent evento) {
		switch (evento.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			ultimoX = evento.getX();
			if (listener != null)
				listener.onScrollStarted(this, Valor(), Math.round(Valor()));
			break;
		case MotionEvent.ACTION_MOVE:
			// Arrastrar a la izquierda trae las marcas de la derecha, que valen más
			Mover(deltaX + (int) (ultimoX - evento.getX()));
			ultimoX = evento.getX();
			if (listener != null)
				listener.onScroll(this, Valor(), Math.round(Valor()));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (listener != null)
				listener.onScrollFinished(this, Valor(), Math.round(Valor()));
			break;
		}
		// Consuming every event, ACTION_DOWN included, keeps the rest of the gesture coming to
		// this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.DKGRAY);
		int centro = getWidth() / 2;
		int limite = getRealWidth() * getWheelScaleFactor();
		pincel.setStrokeWidth(2);
		for (int x = -limite; x <= limite; x += PIXELES_MARCA) {
			// Tick x is drawn at centre + x - deltaX, so the tick equal to the offset lands on the
			// centre line.
			int posicion = centro + x - deltaX;
			if (posicion >= 0 && posicion <= getWidth()) {
				pincel.setColor(Color.LTGRAY);
				// Every tenth tick (value 0, 10, -10 and so on) spans the full height; the others
				// are inset by a quarter of the height at top and bottom.
				float margen = (x / PIXELES_MARCA) % 10 == 0 ? 0 : getHeight() / 4f;
				canvas.drawLine(posicion, margen, posicion, getHeight() - margen, pincel);
			}
		}
		pincel.setColor(Color.RED);
		canvas.drawLine(centro, 0, centro, getHeight(), pincel);
	}
}
