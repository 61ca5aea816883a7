/*
 * Turns a Serializable object into a Base64 string with Java serialization, and back again, so it
 * fits in a string preference. deserialize returns a new object graph of whatever class the bytes
 * name.
 */
package com.prilera.fmradiorecordertest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Base64;

/**
 * Convierte un objeto serializable en texto, y de vuelta, para guardarlo en las preferencias
 */
public class ObjectSerializer {

	public static String serialize(Serializable objeto) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream salida = new ObjectOutputStream(bytes);
		salida.writeObject(objeto);
		// Closing flushes the stream's buffered block data into the byte array; reading the array
		// before this could give an incomplete stream.
		salida.close();
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}

	public static Object deserialize(String texto) throws IOException, ClassNotFoundException {
		ObjectInputStream entrada = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(texto)));
		try {
			return entrada.readObject();
		} finally {
			entrada.close();
		}
	}
}
