/*
 * Activity base that drops the title bar and makes its window fullscreen when created, on top of
 * GridActivityBase's own setup.
 */
package zenratra.com.contofamiglia.form;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class ScreenActivity extends GridActivityBase  {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

}
