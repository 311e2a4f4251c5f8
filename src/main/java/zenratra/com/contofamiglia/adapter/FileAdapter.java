/*
 * Lists path strings as rows with an icon and a label, and highlights the row whose string equals
 * the one returned by the selection callback. A row gets a directory icon, a go-up icon when its
 * file name equals the DIR_UP marker, or a file icon with a tab-separated size. The app's own
 * files directory, written with a trailing separator, is labelled with the cartella_dati string
 * instead of its name. setDati replaces both the list and the callback but does not call
 * notifyDataSetChanged itself.
 */
package zenratra.com.contofamiglia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import zenratra.com.contofamiglia.R;
import zenratra.com.contofamiglia.contract.IItemSelected;
import zenratra.com.contofamiglia.util.FileHelper;
import zenratra.com.contofamiglia.util.FileSystemHelper;

import java.io.File;
import java.util.List;

public class FileAdapter extends BaseAdapter{

	List<String> buffer = null;
	Context ctx = null;
	IItemSelected obj = null;
	
	  public FileAdapter(Context ctx, List<String> dati, IItemSelected obj) {
		this.ctx = ctx;
		setDati(dati,obj);
	  }
	  
	  public void setDati(List<String> dati, IItemSelected obj){
		  this.buffer = dati;
		  this.obj = obj;
	  }

	  @Override
	  public int getCount() {
	    return buffer.size();
	  }

	  @Override
	  public Object getItem(int pos) {
		 return buffer.get(pos);
	  }

	  @Override
	  public long getItemId(int pos) {
		// Positions double as ids, so an id names a different path once the list changes.
		return pos;
	  }

	  @SuppressLint("InflateParams")
	  @Override
	  public View getView(int pos, View v, ViewGroup vg) {
	    String el;
		
		if (v == null) {
	      LayoutInflater li = LayoutInflater.from(ctx);
	      v = li.inflate(R.layout.item_row, null);
	    }

		el = (String) getItem(pos);
		
		//recupera riferimenti oggetti
		
		ImageView img = (ImageView) v.findViewById(R.id.imgItem);
		TextView txt = (TextView) v.findViewById(R.id.lblItem);
		
		// The comparison is on exact strings, so a path with a trailing separator and the same
		// path without one count as different rows.
		if (el.equals( obj.getIdSelected() ))
			v.setBackgroundResource(R.drawable.sfondo_selected);
		else
			v.setBackgroundResource(R.drawable.sfondo_item);
			
		// Stays empty for directories and the go-up entry, so only plain files show a size.
		String size = "";
		
		//gestisci icona
		if (FileSystemHelper.isDirectory(el))
			img.setImageDrawable(ctx.getResources().getDrawable(R.drawable.dir));
		else
			if (FileSystemHelper.getNameFile(el).equals(FileSystemHelper.DIR_UP))
				img.setImageDrawable(ctx.getResources().getDrawable(R.drawable.dirup));
			else {
				img.setImageDrawable(ctx.getResources().getDrawable(R.drawable.file));
				// The size is appended to the path before the name is extracted, so it appears in
				// the label after a tab.
				size = "\t" + FileHelper.getSizeFile(new File(el));
			}
		
		//gestisci label
		if (el.equals(FileSystemHelper.addDirSep(ctx.getFilesDir().getAbsolutePath())))
			txt.setText(ctx.getResources().getString(R.string.cartella_dati));
		else
			txt.setText(FileSystemHelper.getNameFile(el + size));

		return v;
	  }
	  
}
