/*
 * Shows a paged report grid: onCreate inflates LayoutID, looks up the views and loads data for the
 * report type, filter and page held by GridActivityBase. When a filter is set, its parameters fill
 * a second grid. The report cursor feeds a GridAdapter sized to ItemsPerPagina rows per page, and
 * onDestroy closes that cursor. The page buttons change PagCorrente and pass this class to the
 * base startActivity. enableControlli keeps the buttons, labels and page number inside the range
 * the cursor allows.
 */
package zenratra.com.contofamiglia.form;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import zenratra.com.contofamiglia.R;
import zenratra.com.contofamiglia.adapter.GridAdapter;
import zenratra.com.contofamiglia.adapter.ParameterAdapter;
import zenratra.com.contofamiglia.contract.IDialogConfirm;
import zenratra.com.contofamiglia.contract.IItemSelected;
import zenratra.com.contofamiglia.database.CFDBManager;
import zenratra.com.contofamiglia.types.CoppiaValori;
import zenratra.com.contofamiglia.util.CallerManager;
import zenratra.com.contofamiglia.util.DialogForm;

import java.util.List;

public class ReportActivity extends GridActivityBase  implements IItemSelected, IDialogConfirm {
	ImageButton cmdHome = null;
	ImageButton cmdPagAvanti  = null;
	ImageButton cmdPagIndietro = null;
	TextView lblPagina = null;
	TextView lblTotale = null;
	GridView grigliaPars = null;
	GridView grigliaDati = null;
	GridAdapter adp = null;
	ParameterAdapter adpPars = null;
	/**
	 * Rows per page, used both by the adapter and by the page count in enableControlli, so the two
	 * stay in step.
	 */
	int ItemsPerPagina = 20;

    /**
     * Protected so a subclass can assign another layout before onCreate reads it.
     */
    protected int LayoutID = R.layout.report;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutID);
        inizializzaControlli();
        caricaDati();
    }

    @Override
    protected void onDestroy() {
        // The grid reads its cursor for as long as the screen lives.
        if (adp != null) adp.cr.close();
        super.onDestroy();
    }
	
	
	/**
	 * Returns false, after showing the error, if loading throws. A null cursor leaves the data
	 * grid empty and the controls untouched.
	 */
	private boolean caricaDati() {
		boolean ret = true;
		try {
			// carico parametri 
			if (filter.length()>0) {
				grigliaPars.setVisibility(View.VISIBLE);
				List<CoppiaValori> pars = getParameters(TypeReport,filter)   ;
				adpPars = new ParameterAdapter(this, pars);		
				grigliaPars.setAdapter(adpPars);
			} else grigliaPars.setVisibility(View.INVISIBLE);
			// carico quadro
			Cursor cr = getCursor(TypeReport, filter);
			if (cr != null) {
				// The grid gets one column fewer than the cursor has.
				grigliaDati.setNumColumns(cr.getColumnCount()-1);
				adp = new GridAdapter(this, ItemsPerPagina, cr, this, PagCorrente);		
				grigliaDati.setAdapter(adp);
				enableControlli(cr);
			}
		} catch (Exception e) {
			DialogForm.ShowError(this, e);
			ret = false;
		}
		return ret;
	}

	protected  void enableControlli(Cursor cr) {
		if (cr!=null) {
			int tot = cr.getCount();
			// Ceiling division: 45 rows at 20 per page give 2 + 1 = 3 pages, while 40 rows give
			// exactly 2.
			int totPagine = (tot /  ItemsPerPagina) + (tot % ItemsPerPagina > 0 ? 1 : 0);
			// An empty result still counts as one page, so the label reads Pag. 1 di 1 and both
			// page buttons stay off.
			if (totPagine==0) totPagine = 1;
			cmdPagAvanti.setEnabled((totPagine>1 && PagCorrente+1 < totPagine));
			cmdPagIndietro.setEnabled((totPagine>1 && PagCorrente != 0));
			lblPagina.setText(String.format("Pag. %s di %s", PagCorrente+1, totPagine));
			lblTotale.setText(String.format("Tot. %s", cr.getCount()));
			// If the stored page lies past the end, for example index 3 when only 3 pages exist,
			// it is set to the last page and the activity is started again with that page.
			if (PagCorrente>=totPagine) {
				PagCorrente = totPagine-1;
				startActivity(getClass(), false);
			}

		}

	}
	
	
	    public void cmd_onclick(View view) {
	        try
	        {
	        	int id = view.getId();
	        	switch (id) {
	        	
	        	case R.id.cmdHome: 
	        		CallerManager.goMainActivity(this, CallerManager.PAGE_HOME);
	        		break;
	        	case R.id.cmdPagIndietro: 
	        		// Nothing here stops the page going below zero; the back button is enabled
	        		// only when enableControlli found PagCorrente above 0.
	        		PagCorrente--;
	        		startActivity(getClass(), false);
	        		break;
	        	case R.id.cmdPagAvanti: 
	        		PagCorrente++;
	        		startActivity(getClass(), false);
	        		break;
	        	}
	        }
	        catch (Exception ex)
	        {
	            DialogForm.ShowError(this, ex);
	        }          
	    }

	 private void inizializzaControlli() {
		 cmdHome = (ImageButton) findViewById(R.id.cmdHome);
		 cmdPagAvanti = (ImageButton) findViewById(R.id.cmdPagAvanti);
		 cmdPagIndietro = (ImageButton) findViewById(R.id.cmdPagIndietro);
		 lblPagina = (TextView) findViewById(R.id.lblPagina);
		 grigliaPars = (GridView) findViewById(R.id.grdParams);
		 lblTotale = (TextView) findViewById(R.id.lblTotale);
		 grigliaDati = (GridView) findViewById(R.id.grdDati) ;

	 }

	protected Cursor getCursor(int entita, String filter) {
		return new CFDBManager(this).getCursor(entita, filter);
	}
	private List<CoppiaValori> getParameters(int entita, String filter) {
		return new CFDBManager(this).getParameters(entita, filter);
	}

	@Override
	public String getIdSelected() {
		return "";
	}

	@Override
	public void OnYes(String key) {}


}
