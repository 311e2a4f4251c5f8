/*
 * Single callback that receives an id string, named for a yes answer.
 */
package zenratra.com.contofamiglia.contract;

public interface IDialogConfirm {
	void OnYes(String id);
}
