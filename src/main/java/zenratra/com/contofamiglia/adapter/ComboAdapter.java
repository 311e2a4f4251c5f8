/*
 * Exposes a cursor as a list in which column 0 gives each row's id and column 1 its displayed
 * text. Each view is inflated from the cella layout and treated as a single TextView.
 */
package zenratra.com.contofamiglia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import zenratra.com.contofamiglia.R;

public class ComboAdapter extends BaseAdapter{

	Cursor cr = null;
	Context ctx = null;
	
	  public ComboAdapter(Context ctx, Cursor cr) {
		this.cr = cr;
		this.ctx = ctx;
	  }
	  
	  @Override
	  public int getCount() {
	    return cr.getCount();
	  }

	  @Override
	  public Object getItem(int pos) {
			cr.moveToPosition(pos);
			return cr.getString(1);
	  }

	  @Override
	  public long getItemId(int pos) {
			cr.moveToPosition(pos);
			return cr.getLong(0);
	  }
	  
	  /**
	   * Scans by moving the shared cursor row by row, so afterwards the cursor rests on the match
	   * or on the last row. It returns -1 when no row has the id; with ids 4, 7, 9, looking up 7
	   * gives 1.
	   */
	  public int getPosId(long id){
		  int pos = -1;
		   for (int x=0;x < getCount();x++){
			 cr.moveToPosition(x);
			 if (cr.getLong(0)==id){
				 pos = x;
				 break;
			 }
		   }
		 return pos;
	  }

	  @SuppressLint("InflateParams")
	  @Override
	  public View getView(int pos, View v, ViewGroup vg) {
	    if (v == null) {
	      LayoutInflater li = LayoutInflater.from(ctx);
	      v = li.inflate(R.layout.cella, null);
	    }
	    ((TextView)v).setText(getItem(pos).toString());
	    return v;
	  }

}
