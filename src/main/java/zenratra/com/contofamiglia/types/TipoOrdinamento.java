/*
 * Text alignment choices; IstogrammaView's stampaLabel switches on these three values.
 */
package zenratra.com.contofamiglia.types;

public enum TipoOrdinamento {
	 left, right, center
}
