/*
 * Shows one page at a time of the rows that CFDBManager returns for the current TypeReport and
 * filter. A spinner picks the filter, and buttons handle new, edit, delete, paging and home. Page,
 * type, filter, selection and title come from GridActivityBase's intent extras. Any change of page
 * or filter starts a new GridActivity that carries that state, rather than redrawing this one.
 * onCreate binds the views first, because caricaDati and enableControlli use those fields.
 * Deletion is confirmed through OnYes, and dialog input goes through onInput; both end in
 * reloadGriglia.
 */
package zenratra.com.contofamiglia.form;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import zenratra.com.contofamiglia.R;
import zenratra.com.contofamiglia.adapter.ComboAdapterAll;
import zenratra.com.contofamiglia.adapter.GridAdapter;
import zenratra.com.contofamiglia.contract.IDialogConfirm;
import zenratra.com.contofamiglia.contract.IDialogInput;
import zenratra.com.contofamiglia.contract.IItemSelected;
import zenratra.com.contofamiglia.database.CFDBManager;
import zenratra.com.contofamiglia.util.CallerManager;
import zenratra.com.contofamiglia.util.DialogForm;
import zenratra.com.contofamiglia.util.EditManager;

public class GridActivity extends GridActivityBase
        implements IItemSelected, IDialogConfirm, IDialogInput {

	/**
	 * Key handed to ShowConfirm; it comes back as a string in OnYes and is parsed to pick the
	 * action.
	 */
	private final int DELETE_ITEM = 120;
	
	ImageButton cmdHome = null;
	ImageButton cmdNew = null;
	ImageButton cmdEdit = null;
	ImageButton cmdDel = null;
	ImageButton cmdPagAvanti = null;
	ImageButton cmdPagIndietro = null;
	TextView lblPagina = null;
	TextView lblFilter = null;
	TextView lblTotale = null;
	Spinner cboFilter = null;
	
	GridView grigliaDati = null;
	GridAdapter adp = null;
	Cursor crFilter = null;
	
	/**
	 * Page size used both by GridAdapter and by the page count in enableControlli.
	 */
	int ItemsPerPagina = 20;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.griditem);
		
		inizializzaControlli();
		
		caricaDati();
	}

	@Override
	protected void onDestroy() {
		// The grid and the filter spinner read their cursors for as long as the screen lives.
		if (adp != null) adp.cr.close();
		if (crFilter != null) crFilter.close();
		super.onDestroy();
	}

	private boolean caricaDati() {
		boolean ret = true;
		try{
			crFilter = getCursorFilter(TypeReport);
			cmdNew.setEnabled(true);
			if (crFilter!= null){
				cboFilter.setVisibility(View.VISIBLE);
				lblFilter.setVisibility(View.VISIBLE);
				ComboAdapterAll adcb = new ComboAdapterAll(this, crFilter,getResources().getString(R.string.label_all));
				cboFilter.setAdapter(adcb);
				// A filter id carried in the intent that is no longer in the spinner list is
				// cleared, so the block below takes whatever the spinner now selects.
				if (filter.length()>0){
					int pos =  adcb.getPosId(Long.valueOf(filter));
					if (pos!=-1) 
						cboFilter.setSelection(pos);
					else
						filter="";
				}
				// With an empty filter list nothing is selected, so "-1" is used as the filter and
				// new items are disabled, since there is nothing to attach them to. The same holds
				// for a new cassa under "Tutti" (-1), which names no conto.
				if (cboFilter.getSelectedItemPosition()>=0){
					// Storing the selected id here before the listener fires lets onItemSelected
					// see an equal value and skip a restart when the screen first loads.
					filter = String.valueOf(cboFilter.getSelectedItemId());
					cmdNew.setEnabled(TypeReport != CFDBManager.GESTIONE_COD_CASSA || !filter.equals("-1"));
				}else{
					filter="-1";
					cmdNew.setEnabled(false);
				}
				lblFilter.setText (getLabelFilter(TypeReport));
			}
			else{
				cboFilter.setVisibility(View.INVISIBLE);
				lblFilter.setVisibility(View.INVISIBLE);
			}
			
			Cursor cr = getCursor(TypeReport,filter);
			
			if (cr!=null){
				// The grid gets one column fewer than the cursor has, so one cursor column is left
				// out of the grid's column count.
				grigliaDati.setNumColumns(cr.getColumnCount() -1 );				
				adp = new  GridAdapter (this , ItemsPerPagina, cr, this,PagCorrente);
				grigliaDati.setAdapter(adp); 
				
				enableControlli(cr);
			}
		} catch (Exception e) {
			DialogForm.ShowError(this,e);
			ret = false;
		}
		return ret;
	}

	protected void enableControlli(Cursor cr) {
		if (cr!=null){
			int tot= cr.getCount();
			// Ceiling division: 45 rows at 20 per page gives 2 full pages plus 5 leftover rows, so
			// 3 pages; page index 2 shows "Pag. 3 di 3" and disables the next button.
			int totPagine = tot / ItemsPerPagina + (tot % ItemsPerPagina > 0 ? 1 : 0);
			// With no rows the count is 0, and it is raised to 1 so the label reads "Pag. 1 di 1".
			if (totPagine==0)
				totPagine=1;
			cmdPagAvanti.setEnabled(totPagine > 1 && PagCorrente + 1 < totPagine);
			cmdPagIndietro.setEnabled(totPagine > 1 && PagCorrente != 0 );	
			lblPagina.setText(String.format("Pag. %s di %s", PagCorrente + 1,totPagine ));
			lblTotale.setText(String.format("Tot. %s", cr.getCount() ));
			
			// When the current page is past the end, the index is clamped and the screen is
			// restarted at that page. For example, deleting the single row on page index 2 of 41
			// rows leaves 40 rows, so 2 pages, and the screen moves to index 1.
			if (PagCorrente >= totPagine){
				PagCorrente = totPagine - 1;
				this.startActivity(GridActivity.class,false);
			}
		}	
			// Runs even when the cursor is null, so a grid click refreshes only the edit and
			// delete buttons; "-1" counts as no selection.
			cmdDel.setEnabled(ItemSelected.length()>0 && Long.valueOf(ItemSelected) != -1);
			cmdEdit.setEnabled(ItemSelected.length()>0 && Long.valueOf(ItemSelected) != -1);	
	}
	
	
	public void cmd_onclick(View obj) {
		try{
			int id = obj.getId();
			switch (id) {
			case R.id.cmdHome:
				CallerManager.goMainActivity(this, CallerManager.PAGE_HOME);
				break;
			case R.id.cmdNewItem:
				EditManager.addNewItem(this,TypeReport);
				break;
			case R.id.cmdEditItem:
				EditManager.editItem(this,TypeReport,ItemSelected);	
				break;	
			case R.id.cmdDelItem:					
				DialogForm.ShowConfirm(this,obj.getContentDescription().toString(),
					getResources().getString(R.string.msg_conferma_cancellazione), DELETE_ITEM, this);			
				break;
			case R.id.cmdPagIndietro:
				// Each page change starts a fresh GridActivity; seleziona false means the current
				// selection is not carried over.
				-- PagCorrente;
				this.startActivity(GridActivity.class,false);
				break;
			case R.id.cmdPagAvanti:
				++ PagCorrente;
				this.startActivity(GridActivity.class,false);
				break;
			}
		} catch (Exception e) {
			DialogForm.ShowError(this,e);
		}
	}

	private void inizializzaControlli() {
		cmdHome = (ImageButton)  findViewById(R.id.cmdHome);
		cmdNew = (ImageButton)  findViewById(R.id.cmdNewItem);
		cmdEdit = (ImageButton)  findViewById(R.id.cmdEditItem);
		cmdDel = (ImageButton)  findViewById(R.id.cmdDelItem);
		cmdPagAvanti = (ImageButton)  findViewById(R.id.cmdPagAvanti);
		cmdPagIndietro = (ImageButton)  findViewById( R.id.cmdPagIndietro);
		lblPagina = (TextView)  findViewById( R.id.lblPagina);
		lblFilter = (TextView)  findViewById( R.id.lblFilter);
		lblTotale = (TextView)  findViewById(R.id.lblTotale);
		cboFilter = (Spinner)  findViewById(R.id.cboFilter);
		
		cboFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adp, View v, int pos, long id) {
				// Restarts only when the id differs from the current filter, which avoids
				// restarting again on the initial selection callback.
				if ( !filter.equals(String.valueOf(id))) {
						filter = String.valueOf(id);
						startActivity(GridActivity.class, false);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adp) {
				
			}
			
		} );
		
		grigliaDati = (GridView)findViewById(R.id.grdArticoli);		
		
		grigliaDati.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adp, View v, int pos, long id) {
				// The adapter receives this activity as IItemSelected and can read the id back
				// through getIdSelected; invalidateViews makes it redraw with the new value.
				ItemSelected = String.valueOf(id);
				grigliaDati.invalidateViews();
				enableControlli(null);
			}
		});
	}

	@Override
	public String getIdSelected() {
		return ItemSelected;
	}

	@Override
	public void OnYes(String key) {
		try {
			int v = Integer.valueOf(key);
			switch (v) {
			case DELETE_ITEM:
				// ItemSelected is read by deleteItem, so it is cleared only after the delete has
				// run.
				deleteItem(TypeReport);
				ItemSelected="";
				reloadGriglia();
				break;
			}
		} catch (Exception e) {
			DialogForm.ShowError(this, e);
		}
	}
	
	protected void reloadGriglia(){
		// Requeries the adapter's existing cursor in place instead of rebuilding the adapter.
		// enableControlli then recomputes the pages and may restart the screen if the current page
		// no longer exists.
		adp.cr.requery();
		((GridAdapter) grigliaDati.getAdapter()).notifyDataSetChanged();
		enableControlli(adp.cr);
	}

	protected String getLabelFilter(int entita) {
		return new CFDBManager(this).getLabelFilter(entita);
	}

	protected Cursor getCursorFilter(int entita) {
		return new CFDBManager(this).getCursorFilter(entita);
	}

	protected Cursor getCursor(int entita, String filter) {
		return new CFDBManager(this).getCursor(entita, filter);
	}

	protected boolean deleteItem(int entita) throws NumberFormatException, Exception {
		return new CFDBManager(this).deleteItem(entita, ItemSelected);
	}

	@Override
	public void onInput(int key, String input) {
		try{
			// The grid is reloaded only when EditManager reports an update; errors go to the error
			// dialog.
			if (EditManager.updateItem(this,key, input,TypeReport,ItemSelected,filter))
				reloadGriglia();
		}catch (Exception e) {
			DialogForm.ShowError(this, e);
		}
	}	
}
