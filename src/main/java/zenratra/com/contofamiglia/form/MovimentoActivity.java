/*
 * Form that adds or edits a single movement. onCreate gets its state from GridActivityBase, and
 * inizializza binds the widgets and pre-fills the date. caricaDati then fills the cassa spinner
 * and, in edit mode, loads the stored Operazione into the widgets through setDati. Save turns the
 * widgets back into an Operazione with getDati, then inserts or updates it. closeActivity then
 * returns to the home screen or to the movements grid, depending on the filter extra.
 */
package zenratra.com.contofamiglia.form;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import zenratra.com.contofamiglia.R;
import zenratra.com.contofamiglia.adapter.ComboAdapter;
import zenratra.com.contofamiglia.database.CFDBManager;
import zenratra.com.contofamiglia.types.Operazione;
import zenratra.com.contofamiglia.util.CallerManager;
import zenratra.com.contofamiglia.util.DateUtil;
import zenratra.com.contofamiglia.util.DialogForm;
import zenratra.com.contofamiglia.util.FormatterUtil;

public class MovimentoActivity extends GridActivityBase {

	/**
	 * Static, so it outlives this instance: after an insert, the next new form opens with the same
	 * date.
	 */
	static String mData="";
	
	EditText txtData=null;
	EditText txtCasuale=null;
	EditText txtImporto=null;
	CheckBox chkBancomat=null;
	CheckBox chkCarta=null;
	CheckBox chkContoCorrente=null;
	CheckBox chkNoStatistiche=null;
	RadioButton optPiu=null;
	RadioButton optMeno=null;
	Button cmdSalva=null;
	Button cmdAnnulla=null;
	Button cmdSelData=null;
	Spinner cboCassa=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		setContentView(R.layout.movimenti);
		
		inizializza();
		
		caricaDati();
	}

	protected void caricaDati() {
		try {
			CFDBManager db = new CFDBManager(this);
			Cursor cr = db.getCodiciCassaConti();
			ComboAdapter adcb = new ComboAdapter(this,cr);
			cboCassa.setAdapter(adcb);
			if (isEditMode()){
				Operazione dati = db.getMovimento(Long.valueOf(ItemSelected));
				setDati(adcb, dati);
			}
		} catch (Exception e) {
			DialogForm.ShowError(this,e);
		}		
	}

	protected void setDati(ComboAdapter adcb, Operazione dati) {		
		txtData.setText(FormatterUtil.getField(String.valueOf(dati.Data),"Data"));
		txtCasuale.setText(dati.Causale);
		int pos =  adcb.getPosId(dati.IDCassa);
		if (pos!=-1)
			cboCassa.setSelection(pos);
		// The amount is shown unsigned and its sign goes to the radio buttons: a stored -12.5
		// shows as 12.5 with optMeno checked, and zero checks optPiu.
		txtImporto.setText(FormatterUtil.getField(String.valueOf(Math.abs(dati.Euro)),"Euro"));
		if (dati.Euro<0)
			optMeno.setChecked(true);
		else
			optPiu.setChecked(true);
		// Flags are stored as integers; any value above 0 checks the box.
		chkBancomat.setChecked(dati.Bancomat>0);
		chkCarta.setChecked(dati.Carta>0);
		chkContoCorrente.setChecked(dati.ContoCorrente>0);
		chkNoStatistiche.setChecked(dati.NoStatistiche>0);
	}

	@SuppressLint("DefaultLocale")
	protected Operazione getDati() throws Exception{
		Operazione dati = new Operazione();
		dati.Data= new DateUtil(txtData.getText().toString()).GetDateISO();
		dati.Causale = txtCasuale.getText().toString().trim().toUpperCase();
		// With nothing selected the exception's message reaches cmd_onclick, which shows the error
		// and saves nothing.
		if (cboCassa.getSelectedItemPosition()<0)
			throw new Exception( getResources().getString(R.string.err_cassa_obbligatoria));
		
		dati.IDCassa = cboCassa.getSelectedItemId();
		
		int segno = 1;
		if (optMeno.isChecked())
			segno = -1;
		try{
			// The typed sign is dropped and the radio sign applied: "-5" with optPiu gives 5.0,
			// and "12.5" with optMeno gives -12.5.
			dati.Euro =  Math.abs(Double.parseDouble( txtImporto.getText().toString())) * segno;
		}catch(Exception e){
			// Empty or unparsable text is saved as 0.0 instead of stopping the save.
			dati.Euro =0.0d;
		}
		// The amount is multiplied by a fixed factor and the long cast truncates toward zero:
		// -12.5 gives -24203.375, stored as -24203.
		dati.Totale£ = (long)(dati.Euro * 1936.27);		
		dati.Bancomat= chkBancomat.isChecked() ? 1 : 0;
		dati.ContoCorrente= chkContoCorrente.isChecked() ? 1 : 0;
		dati.Carta= chkCarta.isChecked() ? 1 : 0;
		dati.NoStatistiche= chkNoStatistiche.isChecked() ? 1 : 0;
		
		return dati;
	}	
	
	protected boolean isEditMode() {
		// Only a positive numeric id means edit; an empty string, "0" or "-1" means a new
		// movement.
		return ItemSelected!=null && ItemSelected.length()>0 && Long.valueOf(ItemSelected)>0;
	}
	
	protected boolean isGestioneMovimenti() {
		// A screen started through the static startActivity, as from MainActivity, has an empty
		// filter, so closing goes home.
		return filter!=null && filter.length()>0 ; 
	}
	
	protected void inizializza(){
		cmdSalva = (Button)findViewById( R.id.cmdSalva);
		cmdAnnulla = (Button)findViewById( R.id.cmdAnnulla);
		cmdSelData = (Button)findViewById( R.id.cmdSelData);
		txtData = (EditText)findViewById( R.id.txtData );
		txtCasuale = (EditText) findViewById( R.id.txtCasuale );
		txtImporto = (EditText) findViewById( R.id.txtImporto );
		chkBancomat = (CheckBox) findViewById( R.id.chkBancomat );
		chkCarta = (CheckBox) findViewById( R.id.chkCarta );
		chkContoCorrente = (CheckBox) findViewById( R.id.chkContoCorrente );
		chkNoStatistiche = (CheckBox) findViewById( R.id.chkNoStatistiche );
		
		cboCassa = (Spinner) findViewById( R.id.cboCassa ) ;
		optPiu = (RadioButton)findViewById( R.id.optPiu );
		optMeno = (RadioButton)findViewById( R.id.optMeno );
		
		if (mData.length()==0)
			txtData.setText(new DateUtil().toString());
		else
			txtData.setText(mData);
	}

	public void cmd_onclick(View obj) {
		try {
			int id = obj.getId();
			switch (id) {
			case R.id.cmdAnnulla:
				closeActivity();
				break;
			case R.id.cmdSalva:
				Operazione dati = getDati();
				if (!isEditMode() ){
					new CFDBManager(this).addMovimento(dati);				
					// The date is remembered only for inserts, as the default date of the next new
					// form.
					mData = txtData.getText().toString();
				}
				else{
					dati.IDMovimento = Long.parseLong(ItemSelected);
					new CFDBManager(this).updateMovimento(dati);	
				}
				closeActivity();
				break;
			case R.id.cmdSelData:
				// Hands the date field itself to the calendar dialog.
				DialogForm.ShowCalendar(this, txtData);
				break;
			}
		} catch (Exception e) {
			DialogForm.ShowError(this,e);
		}		
	}

	protected void closeActivity() {
		if (!isGestioneMovimenti())
			CallerManager.goMainActivity(this, CallerManager.PAGE_HOME);
		else 
			startActivity(GridActivity.class, true, getResources().getString(R.string.menu_movimenti));
	}

}
