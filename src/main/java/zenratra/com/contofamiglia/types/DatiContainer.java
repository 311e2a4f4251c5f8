/*
 * Serializable holder of a file path, original and edited text, and a saved flag; all four fields
 * are public.
 */
package zenratra.com.contofamiglia.types;

import java.io.Serializable;

public class DatiContainer implements Serializable {
	static final long serialVersionUID = 1L;
	public String PathFileAssoluto = "";
    public String TestoOriginale = "";
    public String TestoInEditing="";
    public boolean Salvato = false;

}
