/*
 * Gives the id of the current selection as a string.
 */
package zenratra.com.contofamiglia.contract;

public interface IItemSelected {
	String getIdSelected();
}
