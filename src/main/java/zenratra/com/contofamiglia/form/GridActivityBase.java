/*
 * Base for screens that pass their state as intent extras. onCreate reads page, report type,
 * filter, selection and title from the launching intent. The startActivity overloads write the
 * same keys when opening the next screen, so each screen rebuilds its state from its intent.
 */
package zenratra.com.contofamiglia.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class GridActivityBase extends Activity{

	static final String KEY_PAGINA = "pag";
	static final String KEY_TYPE_REPORT = "type";
	static final String KEY_FILTER = "filter";
	static final String KEY_SELECTED = "sel";
	static final String KEY_TITLE="title";
	
	protected String ItemSelected = "";
	protected int PagCorrente = 0;
	protected int TypeReport = 0;
	protected String filter = "";
	protected String titolo="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArgs();
		if(titolo.length()>0)
			setTitle(titolo);
	}
		
	/**
	 * Starts a screen from scratch with only type and title. The target keeps its field defaults:
	 * page 0, and an empty filter and selection.
	 */
	public static void startActivity(Context ctx,Class<?> cls,int TypeReport,String titolo){
		Intent intent = new Intent( ctx, cls);
		intent.putExtra(KEY_TYPE_REPORT, TypeReport);
		intent.putExtra(KEY_TITLE, titolo);
		ctx.startActivity(intent);
	}
	
	public void startActivity(Class<?> cls, boolean seleziona) {
		startActivity(cls,seleziona,titolo);
	}
	
	/**
	 * Copies this screen's page, type and filter to the target; the selection is sent only when
	 * seleziona is true.
	 */
	public void startActivity(Class<?> cls, boolean seleziona,String mTitolo) {
		Intent intent = new Intent( this, cls);
		intent.putExtra(KEY_PAGINA, PagCorrente);
		intent.putExtra(KEY_TYPE_REPORT, TypeReport);
		intent.putExtra(KEY_FILTER, filter);
		intent.putExtra(KEY_TITLE, mTitolo);
		if (seleziona)
			intent.putExtra(KEY_SELECTED, ItemSelected);
		
		startActivity(intent);
	}
	
	/**
	 * Each key is read only if present, so absent extras leave the field defaults above unchanged.
	 */
	private void getArgs() {
		Intent msg = getIntent();
		if (msg != null) {
			Bundle bag = msg.getExtras();
			if (bag != null) {
				if (bag.containsKey(KEY_PAGINA)){
					PagCorrente= bag.getInt(KEY_PAGINA);
				}	
				if (bag.containsKey(KEY_TYPE_REPORT)){
					TypeReport= bag.getInt(KEY_TYPE_REPORT);
				}	
				if (bag.containsKey(KEY_FILTER)){
					filter= bag.getString(KEY_FILTER);
				}
				
				if (bag.containsKey(KEY_SELECTED)){
					ItemSelected = bag.getString(KEY_SELECTED);
				}
				
				if (bag.containsKey(KEY_TITLE)){
					titolo = bag.getString(KEY_TITLE);
				}
			}						
		}			
	}
}
