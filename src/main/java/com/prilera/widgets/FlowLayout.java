package com.prilera.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Coloca sus hijos de izquierda a derecha y empieza una fila nueva cuando se acaba el ancho.
 * La altura crece con las filas.
 */
public class FlowLayout extends ViewGroup {

	/**
	 * Espaciado horizontal y vertical tras cada hijo; el hijo toma el tamaño de su contenido
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public final int espacioHorizontal;
		public final int espacioVertical;

		public LayoutParams(int espacioHorizontal, int espacioVertical) {
			super(WRAP_CONTENT, WRAP_CONTENT);
			this.espacioHorizontal = espacioHorizontal;
			this.espacioVertical = espacioVertical;
		}
	}

	public FlowLayout(Context contexto) {
		super(contexto);
	}

	/**
	 * Recorre los hijos en filas dentro del ancho dado, colocándolos si se pide, y devuelve la
	 * altura ocupada
	 */
	private int Distribuir(int ancho, boolean colocar) {
		int x = 0;
		int y = 0;
		int altoFila = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View hijo = getChildAt(i);
			LayoutParams lp = (LayoutParams) hijo.getLayoutParams();
			if (x > 0 && x + hijo.getMeasuredWidth() > ancho) {
				x = 0;
				y += altoFila;
				altoFila = 0;
			}
			if (colocar) {
				hijo.layout(getPaddingLeft() + x, getPaddingTop() + y,
						getPaddingLeft() + x + hijo.getMeasuredWidth(), getPaddingTop() + y + hijo.getMeasuredHeight());
			}
			x += hijo.getMeasuredWidth() + lp.espacioHorizontal;
			altoFila = Math.max(altoFila, hijo.getMeasuredHeight() + lp.espacioVertical);
		}
		return y + altoFila;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int ancho = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(ancho, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		int alto = Distribuir(ancho, false) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(ancho + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(alto, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Distribuir(r - l - getPaddingLeft() - getPaddingRight(), true);
	}
}
