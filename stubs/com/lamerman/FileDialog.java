package com.lamerman;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.File;
import java.util.Arrays;

/**
 * Stand-in for the com.lamerman folder picker, which no registry here serves: a small Activity
 * that lists the folders of the current path, opens one when tapped, goes up with "..", and on
 * "Seleccionar" finishes with RESULT_OK and the extra RESULT_PATH, the current folder. Back gives
 * RESULT_CANCELED. Only the members its caller uses are here.
 */
public class FileDialog extends Activity {

	public static final String START_PATH = "START_PATH";
	public static final String RESULT_PATH = "RESULT_PATH";

	private File rutaActual;
	private LinearLayout lista;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String inicio = getIntent().getStringExtra(START_PATH);
		rutaActual = new File(inicio != null ? inicio : Environment.getExternalStorageDirectory().getAbsolutePath());

		LinearLayout raiz = new LinearLayout(this);
		raiz.setOrientation(LinearLayout.VERTICAL);
		Button seleccionar = new Button(this);
		seleccionar.setText("Seleccionar");
		seleccionar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra(RESULT_PATH, rutaActual.getAbsolutePath()));
				finish();
			}
		});
		raiz.addView(seleccionar);
		lista = new LinearLayout(this);
		lista.setOrientation(LinearLayout.VERTICAL);
		ScrollView desplazable = new ScrollView(this);
		desplazable.addView(lista);
		raiz.addView(desplazable);
		setContentView(raiz);
		Mostrar(rutaActual);
	}

	private void Mostrar(File carpeta) {
		rutaActual = carpeta;
		setTitle(carpeta.getAbsolutePath());
		lista.removeAllViews();
		if (carpeta.getParentFile() != null)
			AgregarCarpeta("..", carpeta.getParentFile());
		File[] hijos = carpeta.listFiles();
		if (hijos != null) {
			Arrays.sort(hijos);
			for (File hijo : hijos) {
				if (hijo.isDirectory())
					AgregarCarpeta(hijo.getName(), hijo);
			}
		}
	}

	private void AgregarCarpeta(String nombre, final File carpeta) {
		Button boton = new Button(this);
		boton.setText(nombre);
		boton.setAllCaps(false);
		boton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Mostrar(carpeta);
			}
		});
		lista.addView(boton);
	}
}
