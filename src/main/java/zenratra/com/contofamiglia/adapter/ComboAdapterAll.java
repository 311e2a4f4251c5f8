/*
 * Works like the plain cursor combo list but adds a leading entry at position 0, which shows the
 * label passed in and carries id -1. Every later position p maps to cursor row p - 1, where column
 * 0 is the id and column 1 the text.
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

public class ComboAdapterAll extends BaseAdapter{

    String LabelAll="";
	Cursor cr = null;
	Context ctx = null;
	
	  public ComboAdapterAll(Context ctx, Cursor cr,String vAll) {
		this.cr = cr;
		this.ctx = ctx;
		this.LabelAll = vAll;
	  }
	  
	  @Override
	  public int getCount() {
	    // The extra slot is the leading label entry, so an empty cursor still yields a count of 1.
	    return cr.getCount() + 1;
	  }

	  @Override
	  public Object getItem(int pos) {
		  String r = LabelAll;
		  if (pos > 0){
			cr.moveToPosition(pos - 1);
			r = cr.getString(1);
		  }
		  return r;
	  }

	  @Override
	  public long getItemId(int pos) {
		  long r = -1;
		  if (pos > 0){
			cr.moveToPosition(pos - 1);
			r =  cr.getLong(0);
		  }
		  return r;
	  }

	  
	  /**
	   * Goes through getItemId, so looking up id -1 finds position 0, the label entry. With cursor
	   * ids 4 and 7, id 7 gives position 2.
	   */
	  public int getPosId(long id){
		  int pos = -1;
		  long r;
		   for (int x=0;x < getCount();x++){
			 r = getItemId(x);
			 if (r == id){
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
