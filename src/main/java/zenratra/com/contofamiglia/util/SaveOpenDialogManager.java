/*
 * Backs up and restores the app's SQLite database file, and exports and imports account movements
 * as CSV, showing dialogs for progress and for results. CSV work runs on a background thread, and
 * its outcome is posted back through the shared Handler. Static fields hold state across
 * instances: the progress dialog, its title, and two flags. Init reads these flags to rebuild the
 * right dialog for a new Context. After each successful operation a message is shown with an
 * instance as its IClose callback. closeDialog then clears the closing flag and returns to the
 * home page.
 */
package zenratra.com.contofamiglia.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import zenratra.com.contofamiglia.R;
import zenratra.com.contofamiglia.contract.IClose;
import zenratra.com.contofamiglia.database.CFDBManager;
import zenratra.com.contofamiglia.types.Operazione;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SaveOpenDialogManager implements IClose {
	
	public static final int TYPE_BACKUP = 1000;
	public static final int TYPE_EXPORT_CSV = 1001;
	public static final int TYPE_IMPORT_CSV = 1002;
	
	/**
	 * Only one progress dialog exists at a time. Each showProgress call replaces it, and the
	 * posted completion code dismisses it.
	 */
	static ProgressDialog waitDlg;
	static Handler gestore = new Handler();
	/**
	 * This flag is true from the start of an async CSV job until its posted result runs. While it
	 * is set, Init shows the progress dialog again.
	 */
	public static boolean SaveOpenInProgress = false;
	/**
	 * This flag is set just before a success message is shown, and closeDialog clears it. While it
	 * is set, Init goes straight home instead of showing the message again.
	 */
	public static boolean ClosingInProgress = false;
	private static String TitleProgress = "";
	Context ctx;
	
	public SaveOpenDialogManager(Context parCtx) {
		ctx = parCtx;
	}
	
	/**
	 * If a job is running, this method shows the progress dialog again on the given Context with
	 * the stored title. If a success message was pending, it completes the close.
	 */
	public static void Init(Context ctx) {
		if (SaveOpenInProgress) {
			showProgress(ctx, TitleProgress);	
		} else if (ClosingInProgress) {
			new SaveOpenDialogManager(ctx).closeDialog();
		}
	}
	
	/**
	 * This method restores from a backup or starts a CSV import. For other types it does nothing,
	 * and args is not used.
	 */
	public static void leggiFile(final Context cx, final String path, final int fileType, String args) throws Exception {
		
		switch (fileType) {
		
		case TYPE_BACKUP:
			String cartella = cx.getFilesDir().getAbsolutePath();
			// the database lives in the "databases" folder beside the app's files folder
	        File db = new File (FileSystemHelper.addDirSep(cartella) + "/../databases/" + CFDBManager.DB_NAME);
	        File bak = new File(path);
			
        	if (!bak.exists()) {
        		throw new Exception(path + ": " + cx.getResources().getString(R.string.no_file_found));
        	}
        	
        	// The path must already carry the ".cfback" extension, checked case-insensitively.
        	// When aggExt changes the path, the extension was missing and the file is rejected.
        	String ck = aggExt(path, fileType);
        	if (!ck.equalsIgnoreCase(path)) {
        		throw new Exception(path + ": " + cx.getResources().getString(R.string.format_not_valid));
        	}
        	
        	// The backup file is copied over the live database file.
        	FileHelper.copy(cx, bak, db);
        	
        	ClosingInProgress = true;
        	DialogForm.ShowMessage(cx, cx.getResources().getString(R.string.menu_restore), cx.getResources().getString(R.string.restore_effettuato), 
        			new SaveOpenDialogManager(cx));
        	break;
        	
		case TYPE_IMPORT_CSV:
			importazioneCSVAsync(cx, path, fileType);
        	break;
		}
	}
	
	public static void salvaFile(final Context cx, final String path, final int fileType, String args) throws Exception {
		
		// The path gets the extension for its type when it lacks one. For example, "dati" becomes
		// "dati.csv" for an export.
		String s = aggExt(path, fileType);
		
		switch (fileType) {
		
		case TYPE_BACKUP:
			String cartella = cx.getFilesDir().getAbsolutePath();
	        File db = new File (FileSystemHelper.addDirSep(cartella) + "/../databases/" + CFDBManager.DB_NAME);
        	// If the database file does not exist, no backup is written and no message is shown.
        	if (db.exists()) {
        		FileHelper.copy(cx, db, new File(s));
        		ClosingInProgress = true;
        		DialogForm.ShowMessage(cx, cx.getResources().getString(R.string.menu_backup), cx.getResources().getString(R.string.backup_effettuato), 
        				new SaveOpenDialogManager(cx));
        	}
        	break;
        	
		case TYPE_EXPORT_CSV:
			// The args value is passed unchanged to getMovimentiExp, which selects the movements
			// to export.
			esportaCSVAsync(cx, s, args);
        	break;
		}
	}
	
	protected static void importazioneCSVAsync(final Context cx, final String path, final int fileType) {
		
		String title = cx.getResources().getString(R.string.menu_importa);
        
        showProgress(cx, title);
		
		// The flag is set after the dialog is shown, so Init on a new Context can find both the
		// flag and the title.
		SaveOpenInProgress = true;
        new Thread(new Runnable() {                
        		@Override
        		public void run() 
        		{
					try {
						// The file is read and inserted on the worker thread. Only the UI steps
						// are posted to gestore.
						final int tot = importaFileCSV(cx, path, fileType);
			        	gestore.post(new Runnable() {
			        		@Override
			        		public void run()
			        		{
			        			// Any exception from dismiss is ignored, so the flags are still
			        			// reset and the result is still shown.
			        			try {
									waitDlg.dismiss();
								} catch (Exception e) {
								}
			        			SaveOpenInProgress = false;
			        			ClosingInProgress = true;
			        			DialogForm.ShowMessage(cx, cx.getResources().getString(R.string.menu_importa), 
			        					String.format(cx.getResources().getString(R.string.importazione_effettuata), tot), 
			        					new SaveOpenDialogManager(cx));
			 	    		}
			        	});
					} catch (final Exception e) {
						// On failure the closing flag stays false, so closing the error does not
						// go to the home page.
						gestore.post(new Runnable() {
			        		@Override
			        		public void run()
			        		{
			        			try {
									waitDlg.dismiss();
								} catch (Exception e1) {
								}
			        			SaveOpenInProgress = false;
					        	DialogForm.ShowError(cx, e);
				    		}
						});
					}
				}               
		}).start();  
	}
		
	/**
	 * The method returns the number of records read. It parses and validates the whole file before
	 * any row is inserted, so a malformed record imports nothing.
	 */
	protected static int importaFileCSV(Context cx, String path, int fileType) throws Exception {
		
		File csv = new File(path);
    	if (!csv.exists()) {
    		throw new Exception(path + ": " + cx.getResources().getString(R.string.no_file_found));
    	}
    	String CSV_INVALID_FORMAT = cx.getResources().getString(R.string.format_not_valid);
    	
    	String ck = aggExt(path, fileType);
    	if (!ck.equalsIgnoreCase(path)) {
    		throw new Exception(path + ": " + CSV_INVALID_FORMAT);
    	}
    	
    	List<List<String>> dati = leggiDatiDaCSV(cx, path);
    	
    	CFDBManager db = new CFDBManager(cx);
    	
    	for(List<String> e : dati) {
    	    
    	    Operazione op = new Operazione();
    	    
    	    op.Data = Integer.parseInt(e.get(0));
    	    op.Causale = e.get(1);
    	    // The account name in column 2 is looked up to get its id. That id is then used to
    	    // look up the cash name in column 3.
    	    op.ContoCorrente = (int)db.getConto(e.get(2));
    	    op.IDCassa = db.getCassa(op.ContoCorrente, e.get(3));
    	    op.Totale£ = Long.parseLong(e.get(4));
    	    op.Euro = Double.parseDouble(e.get(5));
    	    op.Bancomat = Integer.parseInt(e.get(6));
    	    op.Carta = Integer.parseInt(e.get(7));
    	    op.ContoCorrente = Integer.parseInt(e.get(8));
    	    op.NoStatistiche = Integer.parseInt(e.get(9));
    	    
    	    db.addMovimento(op);
        }
		
		return dati.size();
	}
	
	/**
	 * Every record must have exactly 10 fields. Field 0 is a date that is rewritten in ISO form,
	 * and fields 6 to 9 are flags rewritten as "1" or "0". Any conversion error is reported as
	 * format_not_valid, so the original cause is lost.
	 */
	protected static List<List<String>> leggiDatiDaCSV(Context cx, String path) throws Exception {
		
		String CSV_INVALID_FORMAT = cx.getResources().getString(R.string.format_not_valid);
		
		List<List<String>> dati = new ArrayList<List<String>>();
		
    	String contenuto = FileHelper.leggiBodyFile(path);
    	
    	// An empty file is rejected, so a file exported from zero movements cannot be imported.
    	if (contenuto.length() == 0) {
    		throw new Exception(path + ": " + CSV_INVALID_FORMAT);
    	}
    	
    	CSVHelper csv = new CSVHelper(contenuto, ',', '\n');
    	// The loop ends once the text left in the CSVHelper is empty.
    	while(csv.getTesto().length() > 0) {
    		
    		List<String> rec = csv.getFields();
    		if (rec.size() != 10) {
    			throw new Exception(path + ": " + CSV_INVALID_FORMAT);
    		}
    		
    		try {
    			convertiData(rec);
    			convertiBoolean(rec, 6);
    			convertiBoolean(rec, 7);
    			convertiBoolean(rec, 8);
    			convertiBoolean(rec, 9);
    		} catch (Exception e) {
    			throw new Exception(path + ": " + CSV_INVALID_FORMAT);
    		}
    		
    		dati.add(rec);
    	}
    	
    	return dati;
	}
	
	protected static void convertiData(List<String> rec) throws ParseException {
		
		Date d = DateUtil.GetDateFromExportCSV(rec.get(0));
		DateUtil du = new DateUtil(d);
		// The date is replaced in place by the integer value from GetDateISO. importaFileCSV later
		// reads it back with parseInt.
		rec.set(0, String.valueOf(du.GetDateISO()));
	}
	
	protected static void convertiBoolean(List<String> rec, int idx) throws ParseException {
		
		String tmp = rec.get(idx);
		// The match ignores case, so "#true#" also becomes "1". Any other text throws, and the
		// error carries the field index as its offset.
		if (tmp.equalsIgnoreCase("#TRUE#")) {
			tmp = "1";
		} else if (tmp.equalsIgnoreCase("#FALSE#")) {
			tmp = "0";
		} else {
			throw new ParseException("invalid field", idx);
		}
		rec.set(idx, tmp);
	}
	
	protected static void esportaCSVAsync(final Context cx, final String path, final String args) {
		
		String title = cx.getResources().getString(R.string.menu_esporta);
        
        showProgress(cx, title);
		
		SaveOpenInProgress = true;
        new Thread(new Runnable() {                
        		@Override
        		public void run() 
        		{
        			try {
    					esportaCSV(cx, path, args);
    					gestore.post(new Runnable() {
    		        		@Override
			        		public void run()
			        		{
			        			try {
									waitDlg.dismiss();
								}catch (Exception e) {
								}
			        			SaveOpenInProgress = false;
			        			ClosingInProgress = true;
			        			DialogForm.ShowMessage(cx, cx.getResources().getString(R.string.menu_esporta), 
			        					cx.getResources().getString(R.string.export_effettuato), 
			        					new SaveOpenDialogManager(cx));
			 	    		}
    					});
        			} catch (final Exception e) {
						gestore.post(new Runnable() {
			        		@Override
			        		public void run()
			        		{
			        			try {
									waitDlg.dismiss();
								}catch (Exception e1) {
								}
			        			SaveOpenInProgress = false;
								DialogForm.ShowError(cx, e);
			        		}
						});
					}
        		}
        }).start();
	}
	
	
	/**
	 * The method builds the whole file in memory, one line per cursor row. Rows are joined by
	 * "\r\n" with no newline after the last one, and the ten columns are written in the order that
	 * leggiDatiDaCSV expects.
	 */
	protected static void esportaCSV(Context cx, String path, String args) throws Exception {
			
    	CFDBManager db = new CFDBManager(cx);
    	Cursor cr = db.getMovimentiExp(args);
    	cr.getCount();
    	String testo = "";
    	String sep = ",";
		while (cr.moveToNext()) {
			if (testo.length() > 0)
				testo += "\r\n";
			testo += new DateUtil(cr.getInt(0)).GetDateExportCSV() + sep;
			testo += FormatterUtil.getField(cr.getString(1), "CSV") + sep;
			testo += FormatterUtil.getField(cr.getString(2), "CSV") + sep;
			testo += FormatterUtil.getField(cr.getString(3), "CSV") + sep;
			testo += cr.getString(4) + sep;
			// Decimal commas are replaced by dots so the amount does not split into extra fields.
			// For example, "12,50" becomes "12.50".
			testo += String.valueOf(cr.getString(5)).replace(",", ".") + sep;
			testo += FormatterUtil.getField(cr.getString(6), "CSVBOOL") + sep;
			testo += FormatterUtil.getField(cr.getString(7), "CSVBOOL") + sep;
			testo += FormatterUtil.getField(cr.getString(8), "CSVBOOL") + sep;
			testo += FormatterUtil.getField(cr.getString(9), "CSVBOOL");
    	}
		cr.close();
		db.close();
		
		FileHelper.salvaBodyFile(cx, path, testo);
	}
	
	protected static void showProgress(Context cx, String title) {
		
		// The title is saved so Init can show the same dialog again on another Context.
		TitleProgress = title;
        waitDlg = ProgressDialog.show(cx, title, cx.getResources().getString(R.string.progress_attendere));
 	}
	
	
	/**
	 * The backup type uses "cfback", and both CSV types use "csv". Any other type returns the path
	 * unchanged.
	 */
	public static String aggExt(String path, int fileType) {
		
		String ret = path;
		
		switch (fileType) {
		
		case TYPE_BACKUP:
			ret = aggExt(path, "cfback");
			break;
		
		case TYPE_EXPORT_CSV:
		case TYPE_IMPORT_CSV:
			ret = aggExt(path, "csv");
			break;
		}
		
		return ret;
	}
	
	protected  static String aggExt(String path, String ext) {
		
		String ret = path;
		
		// The method compares only the last ext.length() characters, ignoring case. For example,
		// "a.csv" is 5 characters, which is more than 4, and it ends in "csv", so it stays
		// unchanged. A path of 4 characters or fewer always gets ".ext" appended.
		if (ret.length() > ext.length() + 1) {
        	String fin = ret.substring(ret.length() - ext.length());
        	if (!fin.equalsIgnoreCase(ext)) {
        		ret += "." + ext;
        	}
        } else {
        	ret += "." + ext;
        }
		
        return ret;
		
	}

	@Override
	public void closeDialog() {
		ClosingInProgress = false;
		CallerManager.goMainActivity(ctx, CallerManager.PAGE_HOME);
	}

	
}
