/*
 * Drives each job of the app through its screens the way a user would: a menu button on the main
 * activity, then the activities it starts, the dialogs they show and the grids they fill. Each
 * step that starts an activity is followed with next(), which takes the queued Intent and builds
 * the target activity from it, so a test walks a chain of activities, each created from the one
 * before. The db field reaches the same database directly, to seed movements before a job and to
 * check its rows afterwards. Work that the app hands to a worker thread is awaited with waitFor(),
 * which idles the main looper until the result has been posted back.
 */
package zenratra.com.contofamiglia.form;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import zenratra.com.contofamiglia.R;
import zenratra.com.contofamiglia.database.CFDBManager;
import zenratra.com.contofamiglia.types.IstogrammaItem;
import zenratra.com.contofamiglia.types.Operazione;
import zenratra.com.contofamiglia.util.CryptoHelper;
import zenratra.com.contofamiglia.util.FileHelper;
import zenratra.com.contofamiglia.types.DatiContainer;

/** One test a job, each driven from MainActivity's menu as a user drives the app. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
	/**
	 * Rebuilt before every test, so each job starts from a freshly created menu.
	 */
	private MainActivity main;
	/**
	 * A second manager on the same context, used to seed and read data around the screens.
	 */
	private CFDBManager db;

	@Before
	public void start() {
		main = Robolectric.setupActivity(MainActivity.class);
		db = new CFDBManager(main);
	}

	// ---- how a user drives the app ----

	private static void idle() {
		// Runs the tasks queued on the main looper, so the clicks' posted work and dialog
		// callbacks have finished before the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds: worker threads post their results back. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 1000 rounds of 10 ms, about ten seconds in all, before the assertion below fails
		// with "timed out".
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	private static boolean messageShown() {
		Dialog d = ShadowDialog.getLatestDialog();
		// ProgressDialog is itself an AlertDialog, so it is excluded: a wait dialog still on show
		// must not count as the message that ends a job.
		return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing();
	}

	/** A menu button: the database is made and seeded on a worker thread, then the action runs. */
	private void menu(int button) throws InterruptedException {
		main.findViewById(button).performClick();
		// A menu job ends either by starting an activity or by showing a message such as an error,
		// so the wait ends on whichever comes first.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null || messageShown());
	}

	/** Follows the Intent that {@code from} started into the activity it names. */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the Intent from the shadow's queue, so each started
		// activity can be followed only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// The activity is built with that Intent and run through create, start and resume, so it
		// reads its extras as it would on a device.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The screen went back to the main menu. */
	private static void assertMenu(Activity a) {
		// Consumes the next started Intent and checks that it names MainActivity; if nothing was
		// started, the call on the null Intent throws.
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Types into the input dialog and presses OK. */
	private static void input(String text) {
		// Assumes the latest dialog is the app's input dialog, the one holding the txtInput field
		// and the cmdDlgPositive button.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.txtInput)).setText(text);
		d.findViewById(R.id.cmdDlgPositive).performClick();
		idle();
	}

	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Presses the positive button (Sì / OK) of the dialog on show. */
	private static void yes() {
		// Always acts on the latest AlertDialog, so when one dialog opens another, each needs its
		// own call.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void select(Activity a, int spinner, String label) {
		Spinner s = (Spinner) a.findViewById(spinner);
		// Items are compared with equals against the label, so the spinner's items must be Strings
		// that match it exactly; a missing label fails the test.
		for (int i = 0; i < s.getCount(); i++)
			if (s.getItemAtPosition(i).equals(label)) {
				s.setSelection(i);
				idle();
				return;
			}
		throw new AssertionError(label + " not in the list");
	}

	/** Taps the grid cell showing {@code value}. */
	private static void tapCell(Activity a, int grid, String value) {
		AdapterView<?> g = (AdapterView<?>) a.findViewById(grid);
		Adapter adp = g.getAdapter();
		for (int i = 0; i < adp.getCount(); i++)
			if (adp.getItem(i).equals(value)) {
				// The click is sent without a view, and with the adapter's own id for that cell,
				// which is the id the activity receives.
				g.performItemClick(null, i, adp.getItemId(i));
				return;
			}
		throw new AssertionError(value + " not in the grid");
	}

	/** Taps a cell, presses Elimina and confirms. */
	private static void delete(Activity a, String value) {
		// Deletion needs a selected cell first, so the tap comes before the Elimina button.
		tapCell(a, R.id.grdArticoli, value);
		click(a, R.id.cmdDelItem);
		yes();
	}

	private static List<String> cells(Activity a, int grid) {
		// Every cell is listed in adapter order, header cells included, so a grid's list starts
		// with its column titles.
		Adapter adp = ((AdapterView<?>) a.findViewById(grid)).getAdapter();
		List<String> ret = new ArrayList<>();
		for (int i = 0; i < adp.getCount(); i++)
			ret.add(String.valueOf(adp.getItem(i)));
		return ret;
	}

	private long cassa(String conto, String cassa) throws Exception {
		// Looks up the conto id by name, then the cassa by name within that conto.
		return db.getIDCassa(db.getConto(conto), cassa);
	}

	private long movimento(int data, String causale, long idcassa, double euro) throws Exception {
		Operazione op = new Operazione();
		op.Data = data;
		op.Causale = causale;
		op.IDCassa = idcassa;
		op.Euro = euro;
		return db.addMovimento(op);
	}

	private int count(String sql) {
		// Reads the first column of the first row, so it suits only single-value queries such as
		// count(*); the cursor is left open.
		Cursor cr = db.getReadableDatabase().rawQuery(sql, null);
		cr.moveToFirst();
		return cr.getInt(0);
	}

	/** Opens the app's data folder, the first entry of the chooser's root list. */
	private SelezioneFileActivity dataFolder(SelezioneFileActivity root) {
		((AdapterView<?>) root.findViewById(R.id.lstFiles)).performItemClick(null, 0, 0);
		return next(root, SelezioneFileActivity.class);
	}

	private static void pick(SelezioneFileActivity chooser, String name) {
		AdapterView<?> list = (AdapterView<?>) chooser.findViewById(R.id.lstFiles);
		for (int i = 0; i < list.getCount(); i++)
			if (new File((String) list.getItemAtPosition(i)).getName().equals(name)) {
				list.performItemClick(null, i, i);
				return;
			}
		throw new AssertionError(name + " not listed");
	}

	// ---- the jobs ----

	@Test
	public void conti() throws Exception {
		// The seeded database holds 20 conti, which exactly fills one page, so the forward page
		// button starts disabled.
		menu(R.id.cmdConti);
		GridActivity g = next(main, GridActivity.class);
		assertEquals("Conti", g.getTitle());
		assertEquals("Tot. 20", text(g, R.id.lblTotale));
		assertFalse(g.findViewById(R.id.cmdPagAvanti).isEnabled());

		click(g, R.id.cmdNewItem);
		// Names are saved in upper case: "Risparmi" is shown as RISPARMI.
		input("Risparmi");
		assertEquals("Tot. 21", text(g, R.id.lblTotale));
		// The 21st row pushes the last conto onto a second page, which holds only the header and
		// VIZI, so a page holds 20 rows.
		assertEquals("Pag. 1 di 2", text(g, R.id.lblPagina));
		click(g, R.id.cmdPagAvanti);
		GridActivity p2 = next(g, GridActivity.class);
		assertEquals("Pag. 2 di 2", text(p2, R.id.lblPagina));
		assertEquals(List.of("Descrizione", "VIZI"), cells(p2, R.id.grdArticoli));

		// Goes on working on page one, which is still open and now shows RISPARMI.
		tapCell(g, R.id.grdArticoli, "RISPARMI");
		click(g, R.id.cmdEditItem);
		input("Regali");
		assertTrue(cells(g, R.id.grdArticoli).contains("REGALI"));

		delete(g, "REGALI");
		assertEquals("Tot. 20", text(g, R.id.lblTotale));

		// A conto that is still in use is refused with an error message, and the total stays at
		// 20.
		delete(g, "CASA");
		assertTrue(message().endsWith(main.getString(R.string.err_conto_usato)));
		assertEquals("Tot. 20", text(g, R.id.lblTotale));
	}

	@Test
	public void codiciCassa() throws Exception {
		menu(R.id.cmdCassa);
		GridActivity all = next(main, GridActivity.class);
		// The filter opens on "Tutti", and with no single conto chosen a new cassa has nowhere to
		// go.
		assertEquals("Tutti", ((Spinner) all.findViewById(R.id.cboFilter)).getSelectedItem());
		// under "Tutti" there is no conto to put a new cassa in
		assertFalse(all.findViewById(R.id.cmdNewItem).isEnabled());

		select(all, R.id.cboFilter, "VIZI");
		// Changing the filter starts a new grid activity for that conto, so the test follows it
		// rather than staying on the old one.
		GridActivity g = next(all, GridActivity.class);
		assertEquals("Tot. 3", text(g, R.id.lblTotale));
		assertTrue(g.findViewById(R.id.cmdNewItem).isEnabled());
		click(g, R.id.cmdNewItem);
		input("Lotto");
		assertEquals("Tot. 4", text(g, R.id.lblTotale));
		long lotto = cassa("VIZI", "LOTTO");

		tapCell(g, R.id.grdArticoli, "LOTTO");
		click(g, R.id.cmdEditItem);
		input("Superenalotto");
		assertEquals("SUPERENALOTTO", db.getDescCassa(lotto));

		// A movement booked on the cassa makes the delete below fail; once the Operazioni rows are
		// cleared, the same delete succeeds.
		movimento(20240301, "schedina", lotto, -2);
		delete(g, "SUPERENALOTTO");
		assertTrue(message().endsWith(main.getString(R.string.err_cassa_usata)));
		db.getWritableDatabase().delete("Operazioni", null, null);
		delete(g, "SUPERENALOTTO");
		assertEquals("Tot. 3", text(g, R.id.lblTotale));
	}

	@Test
	public void movimenti() throws Exception {
		menu(R.id.cmdMovimenti);
		GridActivity g = next(main, GridActivity.class);
		assertEquals("Tot. 0", text(g, R.id.lblTotale));
		assertTrue(g.findViewById(R.id.cmdNewItem).isEnabled());

		click(g, R.id.cmdNewItem);
		MovimentoActivity m = next(g, MovimentoActivity.class);
		type(m, R.id.txtData, "05/03/2024");
		type(m, R.id.txtCasuale, "pane");
		select(m, R.id.cboCassa, "VARIE - ALIMENTI");
		((RadioButton) m.findViewById(R.id.optMeno)).setChecked(true);
		type(m, R.id.txtImporto, "3.5");
		click(m, R.id.cmdSalva);
		// Saving goes back to a freshly started grid, which is followed to read the new row.
		g = next(m, GridActivity.class);
		assertEquals("Tot. 1", text(g, R.id.lblTotale));
		// Three header cells come before the row: date in Italian form, causale in upper case,
		// euro with its sign.
		assertEquals(List.of("Data", "Causale", "Euro", "05/03/2024", "PANE", "-3.5"), cells(g, R.id.grdArticoli));

		tapCell(g, R.id.grdArticoli, "PANE");
		click(g, R.id.cmdEditItem);
		m = next(g, MovimentoActivity.class);
		assertEquals("PANE", text(m, R.id.txtCasuale));
		// The edit form shows the absolute amount and ticks the minus radio button again, so signs
		// round-trip through editing.
		assertEquals("3.5", text(m, R.id.txtImporto));
		assertTrue(((RadioButton) m.findViewById(R.id.optMeno)).isChecked());
		type(m, R.id.txtImporto, "4");
		click(m, R.id.cmdSalva);
		g = next(m, GridActivity.class);
		// Cell 5 is the euro of the first row, after the three headers; a whole amount is shown as
		// "-4", with no decimals.
		assertEquals("-4", cells(g, R.id.grdArticoli).get(5));

		delete(g, "PANE");
		assertEquals("Tot. 0", text(g, R.id.lblTotale));
	}

	@Test
	public void nuovoMovimento() throws Exception {
		menu(R.id.cmdAddItem);
		MovimentoActivity m = next(main, MovimentoActivity.class);
		// A date written in words cannot be parsed, so saving shows the parse error and writes no
		// row.
		type(m, R.id.txtData, "5 marzo");
		type(m, R.id.txtCasuale, "stipendio");
		select(m, R.id.cboCassa, "STIPENDIO - LAVORO");
		type(m, R.id.txtImporto, "1500");
		((CheckBox) m.findViewById(R.id.chkContoCorrente)).setChecked(true);
		click(m, R.id.cmdSalva);
		assertTrue(message().contains("Unparseable date"));
		assertEquals(0, count("select count(*) from Operazioni"));

		// the calendar button sets the date
		click(m, R.id.cmdSelData);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2024, 1, 27);
		yes();
		assertEquals("27/02/2024", text(m, R.id.txtData));
		click(m, R.id.cmdSalva);
		assertMenu(m);
		Operazione op = db.getMovimento(1);
		// Dates are stored as yyyymmdd integers.
		assertEquals(20240227, op.Data);
		assertEquals("STIPENDIO", op.Causale);
		assertEquals(cassa("LAVORO", "STIPENDIO"), op.IDCassa);
		assertEquals(1500.0, op.Euro, 0);
		assertEquals(2904405, op.Totale£);
		// The ticked conto corrente checkbox is stored as 1, and the untouched bancomat flag as 0.
		assertEquals(1, op.ContoCorrente);
		assertEquals(0, op.Bancomat);
	}

	/** Two movements in March 2024, and one outside the range. */
	private void dati() throws Exception {
		// Touches the database through a lookup first, then sets up the codes, so the conti and
		// casse named below can be found.
		db.getDescCassa(1);
		db.inizializzaCodici();
		movimento(20240301, "stipendio", cassa("LAVORO", "STIPENDIO"), 100);
		movimento(20240315, "pizza", cassa("SVAGO", "PIZZERIA"), -12.5);
		// Dated January 2023, so it lies outside every March 2024 filter used below.
		movimento(20230101, "vecchio", cassa("SVAGO", "PIZZERIA"), -99);
	}

	private <T extends Activity> T filtra(int button, Class<T> report) throws Exception {
		menu(button);
		FilterActivity f = next(main, FilterActivity.class);
		// The range used by every filtered report below: all of March 2024.
		type(f, R.id.txtDataIni, "01/03/2024");
		type(f, R.id.txtDataFin, "31/03/2024");
		click(f, R.id.cmdOk);
		return next(f, report);
	}

	@Test
	public void estrattoConto() throws Exception {
		dati();
		for (int i = 0; i < 19; i++)
			movimento(20240310, "caffe", cassa("ALIMENTI", "CAFFE'"), -1);
		ReportActivity r = filtra(R.id.cmdEstratto, ReportActivity.class);
		assertEquals("Estratto conto", r.getTitle());
		// The parameter grid alternates labels and values; with no conto or cassa chosen, both
		// read "Tutti".
		assertEquals(List.of("DAL:", "01/03/2024", "AL:", "31/03/2024", "CONTO:", "Tutti", "COD.CASSA:", "Tutti",
				"Totale:", "68.5"), cells(r, R.id.grdParams));
		// Rows run by date from the newest, so the 15 March pizza comes first and the 1 March
		// salary is left alone on page two.
		assertEquals(List.of("Data", "Causale", "Euro", "15/03/2024", "PIZZA", "-12.5", "10/03/2024", "CAFFE", "-1"),
				cells(r, R.id.grdDati).subList(0, 9));
		assertEquals("Tot. 21", text(r, R.id.lblTotale));
		assertEquals("Pag. 1 di 2", text(r, R.id.lblPagina));
		click(r, R.id.cmdPagAvanti);
		r = next(r, ReportActivity.class);
		assertEquals("Pag. 2 di 2", text(r, R.id.lblPagina));
		assertEquals(List.of("Data", "Causale", "Euro", "01/03/2024", "STIPENDIO", "100"), cells(r, R.id.grdDati));
	}

	@Test
	public void tabulatoEntrateUscite() throws Exception {
		dati();
		TabulatoReport t = filtra(R.id.cmdTabEntUsc, TabulatoReport.class);
		// The tabulato opens on expenses, so only the pizza shows, and the button offers the
		// switch to income.
		assertEquals(List.of("Data", "Causale", "Euro", "15/03/2024", "PIZZA", "-12.5"), cells(t, R.id.grdDati));
		// The tenth parameter cell holds income and expenses for the range, written as "income /
		// expenses".
		assertEquals("100.0 / -12.5", cells(t, R.id.grdParams).get(9));
		assertEquals("Entrate", ((Button) t.findViewById(R.id.cmdEntUscite)).getText());

		click(t, R.id.cmdEntUscite);
		t = next(t, TabulatoReport.class);
		assertEquals(List.of("Data", "Causale", "Euro", "01/03/2024", "STIPENDIO", "100"), cells(t, R.id.grdDati));
		assertEquals("Uscite", ((Button) t.findViewById(R.id.cmdEntUscite)).getText());

		// a page past the last one (rows removed meanwhile) steps back on the tabulato itself
		Intent oltre = new Intent(t.getIntent()).putExtra(GridActivityBase.KEY_PAGINA, 1);
		next(Robolectric.buildActivity(TabulatoReport.class, oltre).setup().get(), TabulatoReport.class);
	}

	@Test
	public void riepilogoPerCategoria() throws Exception {
		dati();
		movimento(20240320, "pizza", cassa("SVAGO", "PIZZERIA"), -7.5);
		ReportActivity r = filtra(R.id.cmdRiepPerCateg, ReportActivity.class);
		// Movements are summed per cassa, labelled "cassa - conto": -12.5 - 7.5 = -20 for the
		// pizzeria.
		assertEquals(List.of("Categoria", "Euro", "PIZZERIA - SVAGO", "-20", "STIPENDIO - LAVORO", "100"),
				cells(r, R.id.grdDati));
		// The overall total is 100 - 20 = 80.
		assertEquals("80.0", cells(r, R.id.grdParams).get(9));
	}

	@Test
	public void statisticheAnnuali() throws Exception {
		dati();
		menu(R.id.cmdStatAnnuali);
		FilterAnnoActivity f = next(main, FilterAnnoActivity.class);
		select(f, R.id.cboAnno, "2024");
		click(f, R.id.cmdOk);
		GraficoActivity gr = next(f, GraficoActivity.class);
		assertEquals("Anno 2024", gr.grafico.getTitolo());

		@SuppressWarnings("unchecked")
		List<IstogrammaItem> bars = (List<IstogrammaItem>) field(gr.grafico, "dati");
		// Two bars for each month, income then expenses, so March takes indices 4 and 5.
		assertEquals(24, bars.size());
		float[] marzo = { bars.get(4).ValoreAsseY, bars.get(5).ValoreAsseY };
		assertEquals("MAR", bars.get(4).LabelAsseX);
		// Expenses are drawn as positive heights: the -12.5 pizza gives a bar of 12.5.
		assertArrayEquals(new float[] { 100f, 12.5f }, marzo, 0f);
		// January 2024 has no movement, because the 2023 one was left out by the chosen year.
		assertEquals(0f, bars.get(0).ValoreAsseY + bars.get(1).ValoreAsseY, 0f);

		// the home image drawn top-left goes back to the menu
		gr.grafico.layout(0, 0, 320, 480);
		gr.grafico.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
		long t = SystemClock.uptimeMillis();
		gr.grafico.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertMenu(gr);
	}

	private static Object field(Object o, String name) throws Exception {
		// Reads only fields declared on the object's own class, not inherited ones.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void esportaCsv() throws Exception {
		dati();
		SelezioneFileActivity root = filtra(R.id.cmdEsporta, SelezioneFileActivity.class);
		SelezioneFileActivity dir = dataFolder(root);
		// Given without an extension, the name gets ".csv" added, so the file is marzo.csv.
		type(dir, R.id.txtFilename, "marzo");
		click(dir, R.id.cmdSalva);
		// Export runs off the main thread, so the test waits for its message.
		waitFor(JobsTest::messageShown);
		assertEquals(main.getString(R.string.export_effettuato), message());
		yes();
		assertMenu(dir);
		// One row per March movement, newest first, joined by CRLF: date between hashes, quoted
		// causale, conto and cassa, a number, the euro amount and four flags; the 2023 movement is
		// not written.
		assertEquals("#2024-03-15#,\"PIZZA\",\"SVAGO\",\"PIZZERIA\",0,-12.5,#FALSE#,#FALSE#,#FALSE#,#FALSE#\r\n"
				+ "#2024-03-01#,\"STIPENDIO\",\"LAVORO\",\"STIPENDIO\",0,100,#FALSE#,#FALSE#,#FALSE#,#FALSE#",
				FileHelper.leggiBodyFile(new File(main.getFilesDir(), "marzo.csv").getPath()));
	}

	@Test
	public void importaCsv() throws Exception {
		File csv = new File(main.getFilesDir(), "dati.csv");
		// The doubled quotes stand for quotes inside the causale, and the conto "CASA NUOVA" is
		// not among the seeded ones.
		Files.writeString(csv.toPath(), "#2024-03-15#,\"PIZZA \"\"DA GINO\"\"\",\"SVAGO\",\"PIZZERIA\",-24203,-12.5,#FALSE#,#TRUE#,#FALSE#,#FALSE#\r\n"
				+ "#2024-04-01#,\"AFFITTO\",\"CASA NUOVA\",\"RATA\",0,-500,#FALSE#,#FALSE#,#TRUE#,#TRUE#\r\n");
		menu(R.id.cmdImporta);
		SelezioneFileActivity dir = dataFolder(next(main, SelezioneFileActivity.class));
		pick(dir, "dati.csv");
		assertEquals("dati.csv", text(dir, R.id.txtFilename));
		click(dir, R.id.cmdSalva);
		waitFor(JobsTest::messageShown);
		assertEquals("Importazione effettuata: 2 movimenti", message());
		yes();
		assertMenu(dir);
		Operazione op = db.getMovimento(1);
		assertEquals("PIZZA \"DA GINO\"", op.Causale);
		assertEquals(cassa("SVAGO", "PIZZERIA"), op.IDCassa);
		// The TRUE in the eighth field of the first row is stored as Carta = 1.
		assertEquals(1, op.Carta);
		op = db.getMovimento(2);
		assertEquals(20240401, op.Data);
		// The cassa lookup succeeds for CASA NUOVA, which the import brought into the database.
		assertEquals(cassa("CASA NUOVA", "RATA"), op.IDCassa);
		assertEquals(-500, op.Euro, 0);
		assertEquals(1, op.NoStatistiche);

		// a row with a field short is refused, and nothing of that file is imported
		Files.writeString(csv.toPath(), "#2024-05-01#,\"X\",\"SVAGO\",\"BAR\",0,-1,#FALSE#,#FALSE#,#FALSE#\r\n");
		dir = dataFolder(openChooser(R.id.cmdImporta));
		pick(dir, "dati.csv");
		click(dir, R.id.cmdSalva);
		waitFor(JobsTest::messageShown);
		assertTrue(message().endsWith(main.getString(R.string.format_not_valid)));
		// The two rows from the first import are still the only ones, so the faulty file added
		// nothing.
		assertEquals(2, count("select count(*) from Operazioni"));
	}

	private SelezioneFileActivity openChooser(int button) throws Exception {
		menu(button);
		return next(main, SelezioneFileActivity.class);
	}

	@Test
	public void backup() throws Exception {
		SelezioneFileActivity dir = dataFolder(openChooser(R.id.cmdBackup));
		type(dir, R.id.txtFilename, "copia");
		click(dir, R.id.cmdSalva);
		// A backup reports its result without any waiting, unlike export and import.
		assertEquals(main.getString(R.string.backup_effettuato), message());
		yes();
		assertMenu(dir);
		// The backup file is a byte-for-byte copy of the ContoFamiglia database file.
		assertArrayEquals(Files.readAllBytes(main.getDatabasePath("ContoFamiglia").toPath()),
				Files.readAllBytes(new File(main.getFilesDir(), "copia.cfback").toPath()));
	}

	@Test
	public void restore() throws Exception {
		menu(R.id.cmdRestore);
		// Restore asks for confirmation first; the test prepares the backup file while that dialog
		// is open.
		assertEquals(main.getString(R.string.conferma_restore), message());
		movimento(20240301, "salvato", cassa("LAVORO", "STIPENDIO"), 100);
		// Closing the database before the copy ensures the file on disk holds the saved movement.
		db.close();
		Files.copy(main.getDatabasePath("ContoFamiglia").toPath(), new File(main.getFilesDir(), "copia.cfback").toPath());
		// The live database is emptied, so only the restore can bring back the movement.
		db.getWritableDatabase().delete("Operazioni", null, null);
		db.close();

		yes();
		SelezioneFileActivity dir = dataFolder(next(main, SelezioneFileActivity.class));
		pick(dir, "copia.cfback");
		click(dir, R.id.cmdSalva);
		assertEquals(main.getString(R.string.restore_effettuato), message());
		yes();
		assertMenu(dir);
		// A new manager reads the restored file; the stored causale is in upper case.
		assertEquals("SALVATO", new CFDBManager(main).getMovimento(1).Causale);
	}

	@Test
	public void cancellaMovimenti() throws Exception {
		dati();
		// a conto with no casse yet has no movements to delete
		db.addConto("Nuovo conto");
		assertEquals("Movimenti Cancellati: 0", cancella("NUOVO CONTO"));
		assertEquals(3, count("select count(*) from Operazioni"));

		// Only the March pizza goes, because the other SVAGO movement is dated 2023.
		assertEquals("Movimenti Cancellati: 1", cancella("SVAGO"));
		assertEquals(2, count("select count(*) from Operazioni"));
		assertEquals(0, count("select count(*) from Operazioni where Causale='PIZZA'"));
	}

	/** Cancella movimenti of March 2024 in the conto chosen; returns the message shown. */
	private String cancella(String conto) throws Exception {
		menu(R.id.cmdDelete);
		// Deletion asks for confirmation before opening the filter form.
		assertEquals(main.getString(R.string.conferma_delete), message());
		yes();
		FilterActivity f = next(main, FilterActivity.class);
		assertEquals("Cancella movimenti", f.getTitle());
		type(f, R.id.txtDataIni, "01/03/2024");
		type(f, R.id.txtDataFin, "31/03/2024");
		select(f, R.id.cboConto, conto);
		click(f, R.id.cmdOk);
		String ret = message();
		yes();
		assertMenu(f);
		return ret;
	}

	@Test
	public void info() throws Exception {
		// a database that can't be opened: the wait ends with the error, and the button still works
		assertTrue(main.getDatabasePath("ContoFamiglia").mkdirs());
		menu(R.id.cmdInfo);
		// The wait ends on the error message, and the info screen is still started behind it.
		assertTrue(message().contains("SQLiteCantOpenDatabaseException"));
		ViewerActivity v = next(main, ViewerActivity.class);
		assertTrue(text(v, R.id.txtViewer).startsWith("CONTO FAMIGLIA"));
		assertEquals("1 di 1", text(v, R.id.lblPagina));
		// The text fits one page, so the forward button is disabled.
		assertFalse(v.findViewById(R.id.cmdAvanti).isEnabled());
		click(v, R.id.cmdChiudiViewer);
		assertMenu(v);
	}

	@Test
	public void fileChooser() throws Exception {
		SelezioneFileActivity root = openChooser(R.id.cmdBackup);
		// The root list is not a folder, so it cannot be saved into.
		assertEquals("Cartella dati", text(root, R.id.lblItem));
		assertFalse(root.findViewById(R.id.cmdSalva).isEnabled());
		SelezioneFileActivity dir = dataFolder(root);

		click(dir, R.id.cmdNewDir);
		input("archivio");
		assertTrue(new File(main.getFilesDir(), "archivio").isDirectory());
		// Creating a folder restarts the chooser on the same folder, which now lists the new one.
		dir = next(dir, SelezioneFileActivity.class);
		pick(dir, "archivio");
		SelezioneFileActivity sub = next(dir, SelezioneFileActivity.class);

		// ".." climbs back to the data folder, and from there to the root list
		pick(sub, "..");
		SelezioneFileActivity up = next(sub, SelezioneFileActivity.class);
		// Climbing out of the subfolder lands on the same folder that held it.
		assertEquals(dir.ParentDir, up.ParentDir);
		pick(up, "..");
		// One more step up reaches the root list, which has no parent folder.
		assertEquals("", next(up, SelezioneFileActivity.class).ParentDir);

		// Goes back to the subfolder's chooser, still open, to save into archivio.
		type(sub, R.id.txtFilename, "copia");
		click(sub, R.id.cmdSalva);
		// The first save finds no file, so the only dialog is the completion message.
		yes();
		File copia = new File(main.getFilesDir(), "archivio/copia.cfback");
		assertTrue(copia.exists());
		Files.writeString(copia.toPath(), "vecchio");
		click(sub, R.id.cmdSalva);
		// A file already there must be confirmed before it is overwritten; confirming then leads
		// to the completion message.
		assertEquals(main.getString(R.string.msg_file_gia_esistente), message());
		yes();
		assertEquals(main.getString(R.string.backup_effettuato), message());
		yes();
		// The overwritten file now holds the database, far longer than the seven bytes written
		// before.
		assertTrue(copia.length() > 100);
	}

	/** The helpers that no screen calls. */
	@Test
	public void helpers() throws Exception {
		// Encrypting and then decrypting with the same key gives back the original text.
		byte[] segreto = CryptoHelper.Cripta("chiave", "conto di casa");
		assertEquals("conto di casa", new String(CryptoHelper.DeCripta("chiave", segreto), "UTF-8"));
		// The hash is 32 bytes long.
		assertEquals(32, CryptoHelper.GetHash("conto").length);

		// The log is empty at first; each entry is appended as a line ending in " - " plus its
		// text.
		assertEquals("", FileHelper.getLog(main));
		FileHelper.addLog(main, "uno");
		FileHelper.addLog(main, "due");
		assertTrue(FileHelper.getLog(main).matches("(?s).* - uno\n.* - due\n"));

		DatiContainer dati = new DatiContainer();
		dati.PathFileAssoluto = "/tmp/a.txt";
		dati.Salvato = true;
		// The container is written to Conto_Famiglia.dat in the files folder and read back with
		// its fields intact.
		FileHelper.salvaDati(main, dati);
		assertTrue(new File(main.getFilesDir(), "Conto_Famiglia.dat").exists());
		DatiContainer letti = FileHelper.getDati(main);
		assertEquals("/tmp/a.txt", letti.PathFileAssoluto);
		assertTrue(letti.Salvato);
	}
}
