/*
 * Date-range filter screen that builds a report filter and acts on TypeReport. onCreate loads the
 * layout, then fills the date fields and the cash and account spinners. cmd_onclick opens the date
 * pickers. On OK it turns the dates into ISO integers, builds the filter with
 * CFDBManager.getFilter, and then opens a report, deletes movements or starts a CSV export. The
 * confirmed dates are kept in static fields so the screen reopens with them.
 */
package zenratra.com.contofamiglia.form;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import zenratra.com.contofamiglia.R;
import zenratra.com.contofamiglia.adapter.ComboAdapterAll;
import zenratra.com.contofamiglia.contract.IClose;
import zenratra.com.contofamiglia.database.CFDBManager;
import zenratra.com.contofamiglia.util.CallerManager;
import zenratra.com.contofamiglia.util.DateUtil;
import zenratra.com.contofamiglia.util.DialogForm;
import zenratra.com.contofamiglia.util.SaveOpenDialogManager;

public class FilterActivity extends GridActivityBase implements IClose {

	/**
	 * These are static, so the last confirmed dates outlive this instance and prefill the next
	 * one. An empty value means today.
	 */
	static String mDataIni = "";
	static String mDataFin = "";
	EditText txtDataIni = null;
	EditText txtDataFin = null;
	Button cmdOk = null;
	Button cmdAnnulla = null;
	Button cmdSelDataIni = null;
	Button cmdSelDataFin = null;
	Spinner cboConto = null;
	Spinner cboCassa = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filtrirep);
		inizializza();
		caricaDati();
	}

	protected void caricaDati() {
		Cursor crConti;
		try {
			CFDBManager db = new CFDBManager(this);
			Cursor cr = db.getCodiciCassaConti();
			// Each spinner lists the database rows plus one extra entry labelled with label_all.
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

	protected void inizializza() {
		cmdOk = (Button) findViewById(R.id.cmdOk);
		cmdAnnulla = (Button) findViewById(R.id.cmdAnnulla);
		cmdSelDataIni = (Button) findViewById(R.id.cmdSelDataIni);
		cmdSelDataFin = (Button) findViewById(R.id.cmdSelDataFin);
		txtDataIni = (EditText) findViewById(R.id.txtDataIni);
		txtDataFin = (EditText) findViewById(R.id.txtDataFin);
		cboCassa = (Spinner) findViewById(R.id.cboCassa);
		cboConto = (Spinner) findViewById(R.id.cboConto);
		// Text saved on an earlier OK is reused. Otherwise the field shows today's date as
		// DateUtil formats it.
		if (mDataIni.length() > 0) {
			txtDataIni.setText(mDataIni);
		} else
			txtDataIni.setText((new DateUtil()).toString());
		if (mDataFin.length() > 0) {
			txtDataFin.setText(mDataFin);
		} else
			txtDataFin.setText((new DateUtil()).toString());
	}

	public void cmd_onclick(View view) {
		try {
			int id = view.getId();
			switch (id) {
			case R.id.cmdSelDataIni:
				DialogForm.ShowCalendar(this, txtDataIni);
				break;
			case R.id.cmdSelDataFin:
				DialogForm.ShowCalendar(this, txtDataFin);
				break;
			case R.id.cmdOk:
				// The raw field text is stored before conversion, so the next opening shows
				// exactly what was entered.
				mDataIni = txtDataIni.getText().toString();
				int dini = (new DateUtil(mDataIni)).GetDateISO();
				mDataFin = txtDataFin.getText().toString();
				int dfin = (new DateUtil(mDataFin)).GetDateISO();
				// The ids come from the spinner adapters and the names from their selected items,
				// and both go into the filter.
				long idcassa = cboCassa.getSelectedItemId();
				long idconto = cboConto.getSelectedItemId();
				String cassa = (String) cboCassa.getSelectedItem();
				String conto = (String) cboConto.getSelectedItem();
				// The report and the riepilogo open ReportActivity, the two tabulati open
				// TabulatoReport, DELETE_MOVIMENTI deletes movements and ESPORTA_MOVIMENTI opens a
				// save dialog; any other value does nothing.
				switch (TypeReport) {
				case CFDBManager.REPORT_MOVIMENTI:
				case CFDBManager.RIEPILOGO_PER_CATEGORIA:
					filter = CFDBManager.getFilter(dini, dfin, idconto, conto,  idcassa, cassa);
					startActivity(ReportActivity.class, false);
					break;
				case CFDBManager.TABULATO_USCITE:
				case CFDBManager.TABULATO_ENTRATE:
					filter = CFDBManager.getFilter(dini, dfin, idconto, conto,  idcassa, cassa);
					startActivity(TabulatoReport.class, false);
					break;
				case CFDBManager.DELETE_MOVIMENTI:
					CFDBManager cs = new CFDBManager(this);
					// Deletion uses only the dates and ids. The returned count is shown, and this
					// activity is passed so that closeDialog can return home afterwards.
					int rec = cs.delMovimenti(dini, dfin, idconto, idcassa);
					DialogForm.ShowMessage(this, getTitle().toString(),
							String.format("Movimenti Cancellati: %s", String.valueOf(rec)), this);
					break;
				case CFDBManager.ESPORTA_MOVIMENTI:
					filter = CFDBManager.getFilter(dini, dfin, idconto, conto,  idcassa, cassa);
					// The save dialog receives TYPE_EXPORT_CSV as its type and the filter string as its bag.
					SelezioneFileActivity.openSaveDialog(this, true,
							String.valueOf(SaveOpenDialogManager.TYPE_EXPORT_CSV), filter);
					break;
				}
				break;
			case R.id.cmdAnnulla:
				// Cancel returns to the home page and keeps the previously stored dates unchanged.
				CallerManager.goMainActivity(this, CallerManager.PAGE_HOME);
				break;
			}
		} catch (Exception e) {
			DialogForm.ShowError(this, e);
		}
	}

	/**
	 * callback invocata alla chiusura della dialog di scarico
	 */
	public void closeDialog() {
		// Only the delete case goes home after its message. Any other report type stays on this
		// screen.
		switch(TypeReport) {
		case CFDBManager.DELETE_MOVIMENTI:
			CallerManager.goMainActivity(this, CallerManager.PAGE_HOME);
			break; 
		}
	}
}
