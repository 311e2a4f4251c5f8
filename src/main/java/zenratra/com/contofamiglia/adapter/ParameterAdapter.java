/*
 * Shows a list of name/value pairs as a two-column grid in which each pair fills two consecutive
 * positions. The even position shows the name followed by a colon, and the odd one shows the value
 * formatted by FormatterUtil using the name. Rows carry no ids.
 */
package zenratra.com.contofamiglia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import zenratra.com.contofamiglia.R;
import zenratra.com.contofamiglia.types.CoppiaValori;
import zenratra.com.contofamiglia.util.FormatterUtil;

import java.util.List;

public class ParameterAdapter extends BaseAdapter {
	
	
	private Context ctx = null;
	private final int colGriglia = 2;
	private List<CoppiaValori> dati = null;
	
	public ParameterAdapter(Context context,List<CoppiaValori> dati){
		this.ctx = context;
		this.dati = dati;
	}
	
    @SuppressLint("InflateParams")
	@Override
    public View getView(int pos, View v, ViewGroup parent) {
        if (v == null) {

            LayoutInflater li = LayoutInflater.from(this.ctx);
            v = li.inflate(R.layout.cellaparam, null);
        }
               	writeRowDati(pos,v);
        return v;
    }

    @Override
    public Object getItem(int pos) {
    	return getItemValue(pos, GetColonna(pos));
    }

	@Override
	public int getCount() {
		// Each pair takes two cells, so three pairs give six positions.
		return getRigheDaElaborare()* this.colGriglia ;
	}

    @Override
    public long getItemId(int pos) {
    	return -1;
    }
    
    
	private void writeRowDati(int pos, View v){
		      ((TextView) v).setText(String.valueOf(getItem(pos)));
		      // Parity is taken per cell rather than per row, so name cells and value cells get
		      // different backgrounds.
		      if ((pos % 2) != 0)
			    v.setBackgroundResource(R.drawable.gridrow);
		          else
		        v.setBackgroundResource(R.drawable.gridtem_alternate);
	}
    
    private int getRigheDaElaborare(){
  	  return dati.size();
    }

    
    private int GetRiga(int pos){
		return pos / this.colGriglia;
    }
    
    
    /**
     * ix is 1 for even positions. Position 5 is row 2, column 2, which is the value of the third
     * pair.
     */
    private Object getItemValue(int pos,int ix){
    	String ret;
    	
        int rg = GetRiga(pos);
        CoppiaValori va = dati.get(rg);
        if (ix == 1)
        	ret = va.Nome + ":";
        else
       	    ret = FormatterUtil.getField(va.Valore,va.Nome);
    	 
    	return ret;
 
    }
    
    private int GetColonna(int pos){
		return (pos % this.colGriglia ) + 1;
    }
    
}
