/*
 * Callback that receives an integer type together with a text string.
 */
package zenratra.com.contofamiglia.contract;

public interface IDialogInput {
	void onInput(int type, String text);
}
