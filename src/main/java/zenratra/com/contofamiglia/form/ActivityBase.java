/*
 * Base activity that carries navigation state from screen to screen through intent extras.
 * onCreate reads the parent directory, selected file, save flag, bag, file type and filter from
 * the starting intent into fields. The openActivity and openDir overloads write the same keys into
 * a new intent, so each screen opened this way inherits that state.
 */
package zenratra.com.contofamiglia.form;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import zenratra.com.contofamiglia.util.DialogForm;

public class ActivityBase extends Activity {
	/**
	 * Intent extra keys. Every value is stored as a string, so flags and numbers travel as text.
	 */
	static final String KEY_FILE = "file";
	static final String KEY_PARENT_DIR = "parent_dir";
	static final String KEY_BAG = "bag";
	protected String ParentDir = "";
	protected String Selected = "";
	protected boolean SaveDialog = false;
	protected String FileSelected = "";
	protected String BagProperties = "";
    protected String Filter = "";
	/**
	 * Set from the KEY_TYPE extra in onCreate. It stays 0 when that extra is empty or fails to
	 * parse.
	 */
	protected int FileType = 0;
	static final String KEY_SAVE= "save";
	static final String KEY_TYPE = "filetype";
	static final String KEY_FILTER = "filter";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.Selected = "";
		this.ParentDir = getParentDir(this);
		FileSelected = getFileSelected(this);
		this.SaveDialog = getSaveDialog(this);
		this.BagProperties = getInfo(this, KEY_BAG);
		String tp = getInfo(this, KEY_TYPE);
		if (tp.length() > 0) {
			// A non-numeric value shows the error dialog and leaves FileType at 0.
			try {
				this.FileType = Integer.parseInt(tp);
			} catch (Exception e) {
				DialogForm.ShowError(this, e);
			}
		}
        this.Filter = getInfo(this, KEY_FILTER);
	}

	protected boolean getSaveDialog(Activity ctx) {
		// The save flag travels as "1" or "0", and any other value reads as false.
		return (getInfo(ctx, KEY_SAVE).equals("1"));
	}

	protected String getParentDir(Activity ctx) {
		return getInfo(ctx, KEY_PARENT_DIR);
	}

	protected String getFileSelected(Activity ctx) {
		return getInfo(ctx, KEY_FILE);
	}

	/**
	 * Returns the string extra under key. It returns an empty string when the activity has no
	 * intent or the intent has no extras.
	 */
	protected String getInfo(Activity ctx, String key) {
		String ret = "";
		Intent msg = ctx.getIntent();
		if (msg != null) {
			Bundle info = msg.getExtras();
			if (info != null)
				ret = info.getString(key);
		}
		return ret;
	}

	private void openActivity(Activity ctx, String dir, String file, Class<?> cls) {
		Intent msg = new Intent(this, cls);
		msg.putExtra(KEY_PARENT_DIR, dir);
		msg.putExtra(KEY_FILE, file);
		// These are encoded the way getSaveDialog and onCreate decode them, so the next screen
		// restores the same flag and type.
		msg.putExtra(KEY_SAVE, this.SaveDialog ? "1" : "0");
		msg.putExtra(KEY_BAG, BagProperties);
		msg.putExtra(KEY_TYPE, String.valueOf(this.FileType));
        msg.putExtra(KEY_FILTER, this.Filter);
		startActivity(msg);
	}

	protected void openActivity(Activity ctx, Class<?> cls, String file) {
		openActivity(ctx, ParentDir, file, cls);
	}

	protected void openActivity(Activity ctx, Class<?> cls) {
		openActivity(ctx, ParentDir, "", cls);
	}

	protected void openDir(Activity ctx, String dir) {
		openActivity(ctx, dir, "", SelezioneFileActivity.class);
	}

	/**
	 * The fields are assigned first because openActivity reads them when it fills the intent. This
	 * activity keeps the new values afterwards.
	 */
	protected void openDir(Activity ctx, String dir, boolean save, int type) {
		this.FileType = type;
		this.SaveDialog = save;
		openDir(ctx, dir);
	}

}
