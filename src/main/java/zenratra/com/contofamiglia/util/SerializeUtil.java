/*
 * Converts an object to a byte array with Java serialization and back again. The object and
 * everything it references must be Serializable. Deserialize reads only the first object in the
 * array.
 */
package zenratra.com.contofamiglia.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializeUtil {

	public static byte[] Serialize(Object o) throws IOException {
		
		ByteArrayOutputStream dest = new ByteArrayOutputStream();
		
		ObjectOutputStream ser = new ObjectOutputStream(dest);
		ser.writeObject(o);
		// Flushing first makes sure all buffered output reaches the byte array before it is
		// copied.
		ser.flush();
		ser.close();
		
		byte[] ret = dest.toByteArray();
		dest.close();
		
		return ret;
	}
	
	public static Object Deserialize(byte[] dati) throws IOException, ClassNotFoundException {
		
		ByteArrayInputStream dest = new ByteArrayInputStream(dati);
		
		ObjectInputStream ser = new ObjectInputStream(dest);
		Object ret = ser.readObject();
		ser.close();
		
		dest.close();
		
		return ret;
	}

}
