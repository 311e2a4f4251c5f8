/*
 * Callback run when a dialog closes; the filter screens implement it.
 */
package zenratra.com.contofamiglia.contract;

public interface IClose {
	void closeDialog();
}
