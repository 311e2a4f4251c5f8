/*
 * Plain mutable pair of two text fields, both starting as empty strings.
 */
package zenratra.com.contofamiglia.types;

public class CoppiaValori {
	public String Nome="";
    public String Valore="";
}
