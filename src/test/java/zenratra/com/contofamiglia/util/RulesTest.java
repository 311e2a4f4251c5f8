/*
 * Checks the rules under the jobs directly, without any screen: name uniqueness and id filters in
 * the database manager, income and expense sums, the key=value filter string, CSV parsing and
 * checking, date and field formats, file extensions, grid paging and the chart's scale and
 * grouping. Each test builds its own rows through the same manager, so the expected counts follow
 * from the rows it adds.
 */
package zenratra.com.contofamiglia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import zenratra.com.contofamiglia.R;
import zenratra.com.contofamiglia.adapter.GridAdapter;
import zenratra.com.contofamiglia.database.CFDBManager;
import zenratra.com.contofamiglia.types.IstogrammaGruppi;
import zenratra.com.contofamiglia.types.IstogrammaItem;
import zenratra.com.contofamiglia.types.Operazione;
import zenratra.com.contofamiglia.usercontrols.IstogrammaView;

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * JUnit makes a new instance for every test, so each test gets its own context and manager.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final CFDBManager db = new CFDBManager(ctx);

	private long movimento(int data, long idcassa, double euro) throws Exception {
		Operazione op = new Operazione();
		op.Data = data;
		op.Causale = "x";
		op.IDCassa = idcassa;
		op.Euro = euro;
		return db.addMovimento(op);
	}

	/**
	 * Closes the cursor once its rows are counted, so a query can be checked in a single
	 * expression.
	 */
	private static int count(Cursor cr) {
		int n = cr.getCount();
		cr.close();
		return n;
	}

	@Test
	public void contiAndCasseNamesAreUniqueIgnoringCase() throws Exception {
		long casa = db.addConto("Casa");
		long auto = db.addConto("Auto");
		// Names clash regardless of case, and the refusal comes as an exception carrying the
		// conto_invalido text.
		Exception e = assertThrows(Exception.class, () -> db.addConto("CASA"));
		assertEquals(ctx.getString(R.string.conto_invalido), e.getMessage());
		assertThrows(Exception.class, () -> db.updateConto(auto, "casa"));
		// Renaming a conto to its own name in another case is allowed; only a clash with a
		// different conto is refused.
		db.updateConto(casa, "casa");
		assertEquals(casa, db.getConto("Casa"));

		long luce = db.addCodiceCassa(casa, "Luce");
		e = assertThrows(Exception.class, () -> db.addCodiceCassa(casa, "LUCE"));
		assertEquals(ctx.getString(R.string.codice_cassa_invalido), e.getMessage());
		// The same cassa name is allowed in a different conto, and names are stored in upper case,
		// as getDescCassa shows.
		long luceAuto = db.addCodiceCassa(auto, "luce");
		assertEquals(luce, db.getCassa(casa, "luce"));
		assertEquals(luceAuto, db.getCassa(auto, "LUCE"));
		assertEquals("LUCE", db.getDescCassa(luceAuto));
	}

	@Test
	public void idFiltersAndTheAllId() throws Exception {
		long casa = db.addConto("Casa");
		long luce = db.addCodiceCassa(casa, "Luce");
		long gas = db.addCodiceCassa(casa, "Gas");
		long bar = db.addCodiceCassa(db.addConto("Svago"), "Bar");
		movimento(20240101, luce, -10);
		movimento(20240102, gas, -20);
		movimento(20240103, bar, -5);
		movimento(20250101, bar, -5);

		// In the management grid "-1" selects every movement, while for casse "-1" matches no
		// conto and gives no rows.
		assertEquals(4, count(db.getCursor(CFDBManager.GESTIONE_MOVIMENTI, "-1")));
		assertEquals(2, count(db.getCursor(CFDBManager.GESTIONE_MOVIMENTI, String.valueOf(bar))));
		assertEquals(2, count(db.getCursor(CFDBManager.GESTIONE_COD_CASSA, String.valueOf(casa))));
		assertEquals(0, count(db.getCursor(CFDBManager.GESTIONE_COD_CASSA, "-1")));
		// in the reports -1 (or a missing id) is "all"
		assertEquals(3, count(db.getMovimenti(20240101, 20241231, -1, -1)));
		assertEquals(2, count(db.getMovimenti(20240101, 20241231, casa, -1)));
		assertEquals(1, count(db.getMovimenti(20240101, 20241231, casa, gas)));
		assertEquals(0, count(db.getMovimenti(20240101, 20241231, casa, bar)));
		String filter = "DAL=20240101;AL=20241231;IDCONTO=" + casa + ";";
		// The filter string has no IDCASSA, so every cassa of casa is included.
		assertEquals(2, count(db.getCursor(CFDBManager.REPORT_MOVIMENTI, filter)));
		assertEquals(2, count(db.getCursor(CFDBManager.RIEPILOGO_PER_CATEGORIA, filter)));

		// Returns how many rows were deleted; the two bar movements are left.
		assertEquals(2, db.delMovimenti(20240101, 20241231, casa, -1));
		assertEquals(2, count(db.getMovimenti(-1)));
	}

	@Test
	public void incomeAndExpenseSums() throws Exception {
		long bar = db.addCodiceCassa(db.addConto("Svago"), "Bar");
		movimento(20240101, bar, 100);
		movimento(20240102, bar, -30.25);
		movimento(20240103, bar, -9.75);
		movimento(20240104, bar, 0);
		// The net sum is 100 - 30.25 - 9.75 = 60; with true only income counts (100), with false
		// only expenses, given as the positive 40.
		assertEquals(60, db.getSumMovimenti(20240101, 20240131, -1, -1), 1e-9);
		assertEquals(100, db.getSumMovimenti(20240101, 20240131, -1, -1, true), 1e-9);
		assertEquals(40, db.getSumMovimenti(20240101, 20240131, -1, -1, false), 1e-9);
		assertEquals(0, db.getSumMovimenti(20240201, 20240229, -1, -1), 0);
		// The zero movement counts as neither income nor expense.
		assertEquals(1, count(db.getCursor(CFDBManager.TABULATO_ENTRATE, "DAL=20240101;AL=20240131;")));
		assertEquals(2, count(db.getCursor(CFDBManager.TABULATO_USCITE, "DAL=20240101;AL=20240131;")));
		// The fifth parameter joins the two sums as "income / expenses".
		assertEquals("100.0 / -40.0", db.getParameters(CFDBManager.TABULATO_USCITE, "DAL=20240101;AL=20240131;").get(4).Valore);
	}

	@Test
	public void filterStringKeysAndValues() {
		String f = CFDBManager.getFilter(20240101, 20241231, 3, "A=B;C", -1, "Tutti");
		// Keys are written in a fixed order, and the conto name's "=" and ";" become ":" and ",",
		// so the string still splits into key=value pairs.
		assertEquals("DAL=20240101;AL=20241231;IDCONTO=3;IDCASSA=-1;COD.CASSA=Tutti;CONTO=A:B,C;", f);
		// Keys are matched regardless of case.
		assertEquals("A:B,C", CFDBManager.getArg(f, "conto"));
		assertEquals(-1, CFDBManager.getArgInt(f, "IDCASSA"));
		// A missing key, or a value that is not a number, reads as 0.
		assertEquals(0, CFDBManager.getArgInt(f, "MANCA"));
		assertEquals(0, CFDBManager.getArgInt(f, "CONTO"));
		assertEquals("", CFDBManager.getArg("DAL;=1;DAL=2", "X"));
		// Segments without "=" are skipped, and the first matching key wins, so "2" comes back
		// rather than "3".
		assertEquals("2", CFDBManager.getArg("DAL;=1;DAL=2;DAL=3", "DAL"));
	}

	@Test
	public void csvFieldsQuotesAndRows() throws Exception {
		CSVHelper csv = new CSVHelper("\"a \"\"b\"\", c\",d,\"\",7\r\nsecond,row", ',', '\n');
		// A quoted field may hold commas and doubled quotes; the '\r' before the row separator is
		// dropped, so the last field is "7".
		assertEquals(List.of("a \"b\", c", "d", "", "7"), csv.getFields());
		// Each row read is removed from the front of the text, so the remainder starts at the next
		// row.
		assertEquals("second,row", csv.getTesto());
		assertEquals(List.of("second", "row"), csv.getFields());
		assertEquals("", csv.getTesto());
		// The one-argument constructor splits fields on ';'.
		assertEquals(List.of("x", "y"), new CSVHelper("x;y").getFields());
		// A quote that is never closed makes reading the row throw.
		assertThrows(Exception.class, () -> new CSVHelper("\"open,1", ',', '\n').getFields());
	}

	@Test
	public void dateAndFieldConversions() throws Exception {
		assertEquals("29/02/2024", new DateUtil(20240229).GetDateStringITA());
		assertEquals(20240301, new DateUtil("01/03/2024").GetDateISO());
		assertEquals("#2024-03-01#", new DateUtil(20240301).GetDateExportCSV());
		assertEquals(20240301, DateUtil.GetDateISO(DateUtil.GetDateFromExportCSV("#2024-03-01#")));
		// A seven-digit number, and a date with dashes, are both refused.
		assertThrows(Exception.class, () -> new DateUtil(2024011));
		assertThrows(Exception.class, () -> new DateUtil("2024-03-01"));
		DateUtil fine = new DateUtil(20240101);
		// 20240101 plus one month is 20240201, minus one day 20240131, plus one month 20240229:
		// the day is cut to the end of February in a leap year.
		fine.AddMonths(1);
		fine.AddDays(-1);
		fine.AddMonths(1);
		assertEquals(20240229, fine.GetDateISO());

		assertEquals("01/03/2024", FormatterUtil.getField("20240301", "Data"));
		// A value that is not a date gives an empty field for DAL, while CONTO passes the text
		// through unchanged.
		assertEquals("", FormatterUtil.getField("marzo", "DAL"));
		assertEquals("Tutti", FormatterUtil.getField("Tutti", "CONTO"));
		// CSV values are quoted, with inner quotes doubled.
		assertEquals("\"a\"\"b\"", FormatterUtil.getField("a\"b", "CSV"));
		// Any value other than "0" is written as TRUE, so "2" gives #TRUE#.
		assertEquals("#TRUE#", FormatterUtil.getField("2", "CSVBOOL"));
		assertEquals("#FALSE#", FormatterUtil.getField("0", "CSVBOOL"));
	}

	@Test
	public void fileExtensionsAndCsvRowChecks() throws Exception {
		assertEquals("a.csv", SaveOpenDialogManager.aggExt("a.csv", SaveOpenDialogManager.TYPE_EXPORT_CSV));
		// An extension already present is kept whatever its case.
		assertEquals("a.CSV", SaveOpenDialogManager.aggExt("a.CSV", SaveOpenDialogManager.TYPE_IMPORT_CSV));
		assertEquals("dati.csv", SaveOpenDialogManager.aggExt("dati", SaveOpenDialogManager.TYPE_IMPORT_CSV));
		// "csv" without a dot is a plain name, so the extension is added to it.
		assertEquals("csv.csv", SaveOpenDialogManager.aggExt("csv", SaveOpenDialogManager.TYPE_EXPORT_CSV));
		assertEquals("copia.cfback", SaveOpenDialogManager.aggExt("copia", SaveOpenDialogManager.TYPE_BACKUP));
		// Type 0 adds no extension.
		assertEquals("x.txt", SaveOpenDialogManager.aggExt("x.txt", 0));

		File f = new File(ctx.getFilesDir(), "r.csv");
		Files.writeString(f.toPath(), "#2024-03-01#,\"A\",\"B\",\"C\",0,1.5,#TRUE#,#FALSE#,#false#,#TRUE#\r\n");
		// Each row becomes ten strings: the date as yyyymmdd, the quotes stripped, and the flags
		// as "1" or "0", with #false# read regardless of case.
		assertEquals(List.of("20240301", "A", "B", "C", "0", "1.5", "1", "0", "0", "1"),
				SaveOpenDialogManager.leggiDatiDaCSV(ctx, f.getPath()).get(0));
		String invalid = ctx.getString(R.string.format_not_valid);
		// A flag that is neither TRUE nor FALSE, a date not between hashes, and an empty file are
		// each refused with the format_not_valid message.
		for (String bad : new String[] { "#2024-03-01#,\"A\",\"B\",\"C\",0,1.5,#SI#,#FALSE#,#FALSE#,#TRUE#",
				"01/03/2024,\"A\",\"B\",\"C\",0,1.5,#TRUE#,#FALSE#,#FALSE#,#TRUE#", "" }) {
			Files.writeString(f.toPath(), bad);
			Exception e = assertThrows(Exception.class, () -> SaveOpenDialogManager.leggiDatiDaCSV(ctx, f.getPath()));
			assertTrue(e.getMessage().endsWith(invalid));
		}
		// A path with no file behind it ends in the no_file_found message.
		Exception e = assertThrows(Exception.class, () -> SaveOpenDialogManager.importaFileCSV(ctx, f.getPath() + ".txt", SaveOpenDialogManager.TYPE_IMPORT_CSV));
		assertTrue(e.getMessage().endsWith(ctx.getString(R.string.no_file_found)));
	}

	@Test
	public void gridPaging() {
		MatrixCursor cr = new MatrixCursor(new String[] { "ID", "Nome", "Euro" });
		for (int i = 0; i < 45; i++)
			cr.addRow(new Object[] { 100 + i, "n" + i, i });
		// Rows per page is 20 and page 0 comes first; the ID column is not shown but becomes each
		// cell's item id.
		GridAdapter p0 = new GridAdapter(ctx, 20, cr, () -> "", 0);
		// Two header cells for Nome and Euro plus 20 rows of two cells: 2 + 40 = 42.
		assertEquals(42, p0.getCount());
		assertEquals("Nome", p0.getItem(0));
		// Header cells have id -1.
		assertEquals(-1, p0.getItemId(1));
		assertEquals("n0", p0.getItem(2));
		assertEquals(100, p0.getItemId(3));
		GridAdapter p2 = new GridAdapter(ctx, 20, cr, () -> "", 2);
		// Page 2 holds rows 40 to 44: 2 + 5 × 2 = 12 cells.
		assertEquals(12, p2.getCount());
		assertEquals("n40", p2.getItem(2));
		// The last cell is row 44's Euro, "44", with id 100 + 44 = 144.
		assertEquals(144, p2.getItemId(11));
		assertEquals("44", p2.getItem(11));
	}

	/** Exposes the chart's scale and grouping. */
	private static class Grafico extends IstogrammaView {
		/**
		 * Kept in the order added, which is the order getLabelOrdinate is given them.
		 */
		final List<IstogrammaItem> voci = new java.util.ArrayList<>();

		Grafico(Context c, float... valori) {
			super(c);
			for (int i = 0; i < valori.length; i++) {
				// Values alternate between the Entrate and Uscite series, two per x label: M0, M0,
				// M1, M1 and so on.
				voci.add(new IstogrammaItem(i % 2 == 0 ? "Entrate" : "Uscite", "M" + i / 2, valori[i], 0));
				Add(voci.get(i));
			}
		}

		float[] scala() {
			// Reaches the chart's protected methods, which the test cannot call from outside.
			return getLabelOrdinate(voci);
		}

		List<IstogrammaGruppi> mesi() {
			return getSeries();
		}

		List<IstogrammaGruppi> serie() {
			return getLegenda();
		}
	}

	@Test
	public void chartScaleAndGroups() {
		// The scale always has seven labels: 10 and 30 give steps of 5 from 5 to 35, while 2 and
		// 10 give steps of 2 from 0 to 12.
		assertArrayEquals(new float[] { 5, 10, 15, 20, 25, 30, 35 }, new Grafico(ctx, 10, 30).scala(), 0);
		assertArrayEquals(new float[] { 0, 2, 4, 6, 8, 10, 12 }, new Grafico(ctx, 2, 10).scala(), 0);
		// Two equal values give the same scale as 2 and 10, and negative values give a scale that
		// ends at 0.
		assertArrayEquals(new float[] { 0, 2, 4, 6, 8, 10, 12 }, new Grafico(ctx, 8, 8).scala(), 0);
		assertArrayEquals(new float[] { -12, -10, -8, -6, -4, -2, 0 }, new Grafico(ctx, -10, -2).scala(), 0);

		// Twenty-four zeros form twelve x groups of two bars each; the last group refers to items
		// 22 and 23.
		Grafico anno = new Grafico(ctx, new float[24]);
		List<IstogrammaGruppi> mesi = anno.mesi();
		assertEquals(12, mesi.size());
		for (IstogrammaGruppi m : mesi)
			assertEquals(2, m.NumeroItem);
		assertEquals(List.of(22, 23), mesi.get(11).refs);
		List<IstogrammaGruppi> legenda = anno.serie();
		// The legend has one entry per series, and the second series, Uscite, has twelve bars.
		assertEquals(2, legenda.size());
		assertEquals("Uscite", legenda.get(1).GruppoLabel);
		assertEquals(12, legenda.get(1).refs.size());

		// a label seen again after two others joins its own group, in the legend and on the x axis
		Grafico misto = new Grafico(ctx);
		for (String s : new String[] { "A", "B", "C", "A" })
			misto.Add(new IstogrammaItem(s, "M" + s, 1, 0));
		assertEquals(3, misto.serie().size());
		// The fourth item, a second A, joins the first A's series and its x group (label MA),
		// giving the refs 0 and 3.
		assertEquals(List.of(0, 3), misto.mesi().get(0).refs);

		// each group holds one bar of three series: no bar or legend square runs past the right margin
		Grafico sparso = new Grafico(ctx);
		for (String s : new String[] { "A", "B", "C" })
			sparso.Add(new IstogrammaItem(s, "M" + s, 1, 0));
		List<RectF> barre = new ArrayList<>();
		sparso.layout(0, 0, 320, 480);
		// Only drawRect with a RectF is recorded; every other drawing call goes to the real
		// canvas.
		sparso.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawRect(RectF r, Paint p) {
				barre.add(new RectF(r));
			}
		});
		// Six rectangles in all: per the comment above, three bars and three legend squares.
		assertEquals(6, barre.size());
		for (RectF r : barre)
			assertTrue(r.right <= 315);
	}
}
