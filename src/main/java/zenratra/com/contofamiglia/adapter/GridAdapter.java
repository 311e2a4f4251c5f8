/*
 * Lays out one page of a cursor as a flat grid. The first colGriglia positions form a header row
 * of column names, and each following block of colGriglia positions is one cursor row. Cursor
 * column 0 serves as the row id and is never shown. The page number and page size choose which
 * cursor rows appear. The row whose id matches the selection callback's value is highlighted, and
 * other rows alternate backgrounds by their absolute row number.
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
import zenratra.com.contofamiglia.contract.IItemSelected;
import zenratra.com.contofamiglia.util.FormatterUtil;

public class GridAdapter extends BaseAdapter {
	
	private int PagCorrente = 0;
	private int ItemsPerPagina = 20;
	
	public Cursor cr = null;
	private Context ctx = null;
	private int colGriglia=0;
	private IItemSelected ObjSel = null;
	
	public GridAdapter(Context context,int ItemsPerPagina, Cursor c, IItemSelected sel,int pagina){
		this.cr = c;
		this.ctx = context;
		// The id column is left out of the visible columns, so a cursor with 4 columns gives a
		// grid 3 cells wide.
		this.colGriglia = cr.getColumnCount()-1;
		this.ObjSel = sel;
		this.PagCorrente= pagina;
		this.ItemsPerPagina = ItemsPerPagina;
	}
	
    @SuppressLint("InflateParams")
	@Override
    public View getView(int pos, View v, ViewGroup parent) {
        if (v == null) {

            LayoutInflater li = LayoutInflater.from(this.ctx);
            v = li.inflate(R.layout.cella, null);
        }
        // Positions below colGriglia are the header cells.
        if (pos >= colGriglia)
        	writeRowDati(pos,v);
        else {
             int ix = GetColonna(pos);
             ((TextView) v).setText(cr.getColumnName(ix));
             v.setBackgroundResource(R.drawable.gridtem_alternate);
        }
        return v;
    }

    
	protected void writeRowDati(int pos, View v){
		
      ((TextView) v).setText(String.valueOf(getItem(pos)));
      ((TextView) v).setHeight(35);

      long id = getItemId(pos);
      // The selection value is read as a numeric string, and an empty string means nothing is
      // selected.
      if (ObjSel.getIdSelected().length() > 0 && Integer.valueOf(ObjSel.getIdSelected())==id)
           v.setBackgroundResource(R.drawable.griditem_selected);
      else
          if (GetRiga(pos) % 2 == 0)
           v.setBackgroundResource(R.drawable.gridrow);
          else
	       v.setBackgroundResource(R.drawable.gridtem_alternate);
		
    }
	  
	@Override
	public int getCount() {
		// The extra row is the header. With 45 cursor rows, page 2 of 20 and 3 columns, there are
		// 5 data rows and (5+1)*3 = 18 cells.
		return (getRigheDaElaborare()+1) * this.colGriglia;
	}
	

    private int getRigheDaElaborare(){
  	  int ret = cr.getCount() - PagCorrente * ItemsPerPagina;
  	  if (ret > ItemsPerPagina)
  		ret=ItemsPerPagina;
  	  return ret;
    }

    /**
     * Turns a grid position into an absolute cursor row. With 3 columns, page 1 of 20 and position
     * 7, (7-3)/3 = 1, then 1 + 20 = 21; header positions return -1.
     */
    private int GetRiga(int pos){
		int ret=-1;
		if (pos >= colGriglia) 
		 ret = ((pos - colGriglia) / this.colGriglia) ;
		if (ret >= 0 && PagCorrente > 0)
		  ret = ret + (PagCorrente * ItemsPerPagina); 
		return ret;
    }
    
    @Override
    public Object getItem(int pos) {
    	String ret;
    	int ix = GetColonna(pos);
    	int rg = GetRiga(pos);
        // Header positions get the column name, while data values are formatted by FormatterUtil
        // using their column name.
        if (rg >= 0){
         cr.moveToPosition(rg);
   	   	 ret = FormatterUtil.getField(cr.getString(ix),cr.getColumnName(ix));
        }
        else
   	      ret = cr.getColumnName(ix);
    	 
    	return ret;
    }

    
    @Override
    public long getItemId(int pos) {
    	int ret = -1;
    	int rg = GetRiga(pos);
        if (rg >= 0){
        	cr.moveToPosition(rg);
        	ret = cr.getInt(0);
        }
    	return ret;
    }

    
    /**
     * Skips column 0, so with 3 visible columns position 5 maps to cursor column 3.
     */
    private int GetColonna(int pos){
		return (pos % this.colGriglia ) + 1;
    }
    
}
