/*
 * The user picks a year, a cash and an account. OK turns the year into a 1 January to 31 December
 * range, builds the filter with CFDBManager.getFilter and opens the chart. onCreate binds the
 * views before caricaDati fills the spinners, because the loaders write into those fields.
 */
package zenratra.com.contofamiglia.form;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import zenratra.com.contofamiglia.R;
import zenratra.com.contofamiglia.adapter.ComboAdapterAll;
import zenratra.com.contofamiglia.contract.IClose;
import zenratra.com.contofamiglia.database.CFDBManager;
import zenratra.com.contofamiglia.util.CallerManager;
import zenratra.com.contofamiglia.util.DateUtil;
import zenratra.com.contofamiglia.util.DialogForm;

import java.util.ArrayList;
import java.util.List;

/**
 * Yearly filter screen; only TypeReport STATISTICHE_ANNUALI, which opens the chart, is handled.
 */
public class FilterAnnoActivity extends GridActivityBase implements IClose {

	Button cmdOk = null;
	Button cmdAnnulla = null;
	Spinner cboConto = null;
	Spinner cboCassa = null;
	Spinner cboAnno = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filtrirep_annuale);
		inizializza();
		caricaDati();
	}

	protected void caricaDati() {
		Cursor crConti;
		try {
			// The year list is filled first, so it stays populated even if a later database call
			// fails and the error dialog is shown.
			caricaComboAnno();
			CFDBManager db = new CFDBManager(this);
			Cursor cr = db.getCodiciCassaConti();
			ComboAdapterAll adcb = new ComboAdapterAll(this,
					cr, getResources().getString(R.string.label_all));
			cboCassa.setAdapter(adcb);
			crConti = db.getConti();
			ComboAdapterAll adco = new ComboAdapterAll(
					this, crConti, getResources().getString(R.string.label_all));
			cboConto.setAdapter(adco);
		} catch (Exception e) {
			DialogForm.ShowError(this, e);
		}
	}

	protected void caricaComboAnno() {
		List<String> va = new ArrayList<String>();
		// The 1900 offset turns the value from getYear into a calendar year. With year Y, the loop
		// adds Y down to Y-19, twenty entries with the newest first.
		int anno = (new DateUtil()).getYear() + 1900;
		for (int x = 0; x < 20; x++) {
			va.add(String.valueOf(anno - x));
		}
		ArrayAdapter<String> ar = new ArrayAdapter<String>(this, R.layout.cella,
				va);
		cboAnno.setAdapter(ar);
	}

	protected void inizializza() {
		cmdOk = (Button) findViewById(R.id.cmdOk);
		cmdAnnulla = (Button) findViewById(R.id.cmdAnnulla);
		cboCassa = (Spinner) findViewById(R.id.cboCassa);
		cboConto = (Spinner) findViewById(R.id.cboConto);
		cboAnno = (Spinner) findViewById(R.id.cboAnno);
	}

	public void cmd_onclick(View view) {
		try {
			int id = view.getId();
			switch (id) {
			case R.id.cmdOk:
				String anno = (String) cboAnno.getSelectedItem();
				// The strings are day/month/year, so the range covers the whole chosen year.
				int dini = (new DateUtil("01/01/" + anno)).GetDateISO();
				int dfin = (new DateUtil("31/12/" + anno)).GetDateISO();
				long idcassa = cboCassa.getSelectedItemId();
				long idconto = cboConto.getSelectedItemId();
				String cassa = (String) cboCassa.getSelectedItem();
				String conto = (String) cboConto.getSelectedItem();
				// Any other TypeReport leaves OK without effect.
				switch (TypeReport) {
				case CFDBManager.STATISTICHE_ANNUALI:
					filter = CFDBManager.getFilter(dini, dfin, idconto, conto, idcassa, cassa);
					startActivity(GraficoActivity.class, false);
					break;
				}
				break;
			case R.id.cmdAnnulla:
				CallerManager.goMainActivity(this, CallerManager.PAGE_HOME);
				break;
			}
		} catch (Exception e) {
			DialogForm.ShowError(this, e);
		}
	}

	/**
	 * Does nothing when a dialog closes, so this screen stays open.
	 */
	public void closeDialog() {
	}
}
