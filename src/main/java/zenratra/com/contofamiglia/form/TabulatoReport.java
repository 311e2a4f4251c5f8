package zenratra.com.contofamiglia.form;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import zenratra.com.contofamiglia.R;
import zenratra.com.contofamiglia.database.CFDBManager;
import zenratra.com.contofamiglia.util.CallerManager;
import zenratra.com.contofamiglia.util.DialogForm;

public class TabulatoReport extends ReportActivity   implements View.OnClickListener  {

	Button cmdEntUsc = null;

	/**
	 * The layout is switched here, before the inherited onCreate reads LayoutID.
	 */
	public TabulatoReport() {
		LayoutID = R.layout.tabulato;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cmdEntUsc = (Button)findViewById(R.id.cmdEntUscite);
		cmdEntUsc.setOnClickListener(this);
		// TABULATO_ENTRATE and TABULATO_USCITE are the two modes. The button is labelled with the
		// mode you switch to, not the current one.
		if (TypeReport == CFDBManager.TABULATO_ENTRATE)
			cmdEntUsc.setText( getResources().getString(R.string.label_uscite));
		else
			cmdEntUsc.setText(getResources().getString(R.string.label_entrate));
	}

	@Override
	public void onClick(View view) {
		// The page is reset because the other report can have fewer pages.
		PagCorrente = 0;
		// alterna tra i due tipi di tabulato
		if (TypeReport == CFDBManager.TABULATO_ENTRATE) TypeReport = CFDBManager.TABULATO_USCITE;
		else TypeReport = CFDBManager.TABULATO_ENTRATE;
		startActivity(TabulatoReport.class, false);
	}


	@Override
	public void cmd_onclick(View view) {
		try
		{
			int id = view.getId();
			switch (id) {

				case R.id.cmdHome:
					CallerManager.goMainActivity(this, CallerManager.PAGE_HOME);
					break;
				// Paging restarts this class, as the base handler does too.
				case R.id.cmdPagIndietro:
					PagCorrente--;
					startActivity(TabulatoReport.class, false);
					break;
				case R.id.cmdPagAvanti:
					PagCorrente++;
					startActivity(TabulatoReport.class, false);
					break;
			}
		}
		catch (Exception ex)
		{
			DialogForm.ShowError(this, ex);
		}
	}


}
