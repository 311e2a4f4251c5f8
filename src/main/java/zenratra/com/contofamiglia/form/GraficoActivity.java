/*
 * Monthly income and expense bar chart for one year. onCreate makes an IstogrammaView the whole
 * content. caricaDati then reads the start date, the account and cash ids and the names from the
 * inherited filter string, sets the title, and adds two bars per month from
 * CFDBManager.getSumMovimenti. An empty filter leaves the chart without bars.
 */
package zenratra.com.contofamiglia.form;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import zenratra.com.contofamiglia.R;
import zenratra.com.contofamiglia.database.CFDBManager;
import zenratra.com.contofamiglia.types.IstogrammaItem;
import zenratra.com.contofamiglia.usercontrols.IstogrammaView;
import zenratra.com.contofamiglia.util.CallerManager;
import zenratra.com.contofamiglia.util.DateUtil;
import zenratra.com.contofamiglia.util.DialogForm;

public class GraficoActivity extends ScreenActivity {

	private final int COLOR_ENTRATE = Color.GREEN;
	private final int COLOR_USCITE = Color.RED;
	private final String LEGENDA_ENTRATE = "Entrate";
	private final String LEGENDA_USCITE = "Uscite";

	String[] mesi = new String[] { "GEN", "FEB", "MAR", "APR", "MAG", "GIU",
			"LUG", "AGO", "SET", "OTT", "NOV", "DIC" };
	IstogrammaView grafico = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		grafico = new IstogrammaView(this);
		setContentView(grafico);
		caricaDati();
	}

	@SuppressLint("DefaultLocale")
	private boolean caricaDati() {
		try {
			if (filter.length() > 0) {
				// Only the start date is read; the year and all twelve months are derived from it.
				int dini = CFDBManager.getArgInt(filter, CFDBManager.REPORT_DATINI);
				int anno = (new DateUtil(dini)).getYear() + 1900;
				int idconto = CFDBManager.getArgInt(filter, CFDBManager.REPORT_IDCONTO);
				int idcassa = CFDBManager.getArgInt(filter, CFDBManager.REPORT_IDCASSA);
				String conto = CFDBManager.getArg(filter, CFDBManager.REPORT_CONTO);
				String cassa = CFDBManager.getArg(filter, CFDBManager.REPORT_CASSA);
				String Titolo = String.format("Anno %d", anno);
				// An id of -1 adds nothing. The cash name takes priority, so the account appears
				// only when no cash is chosen.
				if (idcassa != -1)
					Titolo += " - " + cassa;
				else if (idconto != -1) {
					Titolo += " - " + conto;
				}
				grafico.setTitolo(Titolo);
				CFDBManager db = new CFDBManager(this);
				float tot;
				// For month x, di is the start shifted x months, and df starts as one month minus
				// one day after the start and is then shifted x months. With a 1 January start,
				// x=0 gives 1 to 31 January.
				for (int x = 0; x < 12; x++) {
					DateUtil di = new DateUtil(dini);
					DateUtil df = new DateUtil(dini);
					df.AddMonths(1);
					df.AddDays(-1);
					di.AddMonths(x);
					df.AddMonths(x);
					// Sums with true go under the green Entrate bars and sums with false under the
					// red Uscite bars, both for the same period.
					tot = (float) db.getSumMovimenti(di.GetDateISO(), df.GetDateISO(), idconto, idcassa, true);
					grafico.Add(new IstogrammaItem(LEGENDA_ENTRATE, mesi[x], tot, COLOR_ENTRATE));
					tot = (float) db.getSumMovimenti(di.GetDateISO(), df.GetDateISO(), idconto, idcassa, false);
					grafico.Add(new IstogrammaItem(LEGENDA_USCITE, mesi[x], tot, COLOR_USCITE));
				}
			}
			return true;
		} catch (Exception e) {
			DialogForm.ShowError(this, e);
			return false;
		}
	}

	public void cmd_onclick(View view) {
		try {
			int id = view.getId();
			// Only cmdHome is handled, and it returns to the home page.
			switch (id) {
			case R.id.cmdHome:
				CallerManager.goMainActivity(this, CallerManager.PAGE_HOME);
				break;
			}
		} catch (Exception e) {
			DialogForm.ShowError(this, e);
		}

	}

}
