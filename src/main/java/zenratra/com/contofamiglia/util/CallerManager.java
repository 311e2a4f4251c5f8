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
	        case 1000:
	        case 1001:
	        case 1002:
	        {
	        	intent = new Intent(ctx, MainActivity.class);
	    		ctx.startActivity(intent);
	        	break;
	        }
	    }
	}
}
