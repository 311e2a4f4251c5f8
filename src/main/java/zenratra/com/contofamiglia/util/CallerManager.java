/*
 * Starts MainActivity when page is the home constant or one of the backup, CSV export or CSV
 * import types; any other value starts nothing.
 */
package zenratra.com.contofamiglia.util;

import android.content.Context;
import android.content.Intent;

import zenratra.com.contofamiglia.form.MainActivity;

public class CallerManager 
{
	public static final int PAGE_HOME			 = 0;
	
	public static void goMainActivity(Context ctx, int page)
	{
		Intent intent;
		switch (page) 
	    {
	        case PAGE_HOME:
	        case SaveOpenDialogManager.TYPE_BACKUP:
	        case SaveOpenDialogManager.TYPE_EXPORT_CSV:
	        case SaveOpenDialogManager.TYPE_IMPORT_CSV:
	        {
	        	intent = new Intent(ctx, MainActivity.class);
	    		ctx.startActivity(intent);
	        	break;
	        }
	    }
	}
}
