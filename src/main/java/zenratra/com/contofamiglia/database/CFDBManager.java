/*
 * Stores a household ledger in SQLite as three tables: accounts (Conti), cash codes that each
 * belong to an account (TabellaCassa), and movements (Operazioni) that each point at a cash code.
 * onCreate builds the schema and sets a flag that inizializzaCodici reads to seed default accounts
 * and codes. Screens pass one of the integer entity constants, and getCursor, getCursorFilter,
 * getLabelFilter, deleteItem and getParameters switch on it to reach the matching query or delete
 * method. Report filters travel as "KEY=value;" strings written by getFilter and read back by
 * getArg and getArgInt. Methods that return a Cursor leave it and the database open for the caller
 * to close.
 */
package zenratra.com.contofamiglia.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import zenratra.com.contofamiglia.R;
import zenratra.com.contofamiglia.types.CoppiaValori;
import zenratra.com.contofamiglia.types.Operazione;
import zenratra.com.contofamiglia.util.DialogForm;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class CFDBManager extends SQLiteOpenHelper {
	/**
	 * Entity codes that callers pass to the dispatch methods below. A code that a given switch
	 * doesn't handle makes that method return an empty string, null or false.
	 */
	public static final int GESTIONE_CONTI = 1, GESTIONE_COD_CASSA = 2, GESTIONE_MOVIMENTI = 3, REPORT_MOVIMENTI = 4, 
							DELETE_MOVIMENTI = 5, ESPORTA_MOVIMENTI=6, STATISTICHE_ANNUALI=7, TABULATO_USCITE=8, TABULATO_ENTRATE=9,RIEPILOGO_PER_CATEGORIA=10;

	/**
	 * Schema version handed to SQLiteOpenHelper. Raising it makes the helper call onUpgrade on an
	 * existing database.
	 */
	public static final int VERSIONE=1;
	public static final String DB_NAME="ContoFamiglia";
	/**
	 * Static and public, so it is shared by every instance. inizializzaCodici sets it to true
	 * while seeding and back to false when seeding ends or fails.
	 */
	public  static boolean agg_db =false;
	private Context ctx=null;
	/**
	 * Set only by onCreate, which SQLiteOpenHelper runs on the first getReadableDatabase or
	 * getWritableDatabase call when no database file exists yet. Seeding therefore happens only in
	 * the instance whose first database access created the file.
	 */
	private boolean dbcreato = false;

	/**
	 * Keys used inside filter strings. The ID keys carry numeric ids for queries, and CONTO and
	 * COD.CASSA carry display text for report headers.
	 */
	public static final String REPORT_DATINI="DAL";
	public static final String REPORT_DATFIN="AL";
	public static final String REPORT_CONTO="CONTO";
	public static final String REPORT_CASSA="COD.CASSA";
	public static final String REPORT_IDCONTO="IDCONTO";
	public static final String REPORT_IDCASSA="IDCASSA";

	/**
	 * Opens nothing yet. The database is created or opened lazily by the first get*Database call.
	 */
	public CFDBManager(Context cx) {
		super(cx, DB_NAME, null, VERSIONE);
		ctx=cx;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Accounts table. Descriptions are stored trimmed and upper-cased by addConto and
		// updateConto.
		db.execSQL("Create table Conti (IDConto integer primary key autoincrement, "
				+"Descrizione Text)");
		// Cash codes. Each row hangs off one account, and names are kept unique per account by
		// validoCodiciCassa rather than by a constraint.
		db.execSQL("Create table TabellaCassa (IDCassa integer primary key autoincrement, "
				+"Cassa Text, "
				+"IDConto integer, "
				+"foreign key (IDConto) references Conti (IDConto))");
		// Movements. Each row carries both a Totale£ integer and a Euro real. The four flag
		// columns default to 0 when an insert omits them.
		db.execSQL("Create table Operazioni (IDMovimento integer primary key autoincrement, "
				+"Data integer, "
				+"Causale Text, "
				+"IDCassa integer, "
				+"Totale£ integer, "
				+"Euro real, "
				+"Bancomat integer default 0, "
				+"Carta integer default 0, "
				+"ContoCorrente integer default 0, "
				+"NoStatistiche integer default 0, "
				+"foreign key (IDCassa) references TabellaCassa (IDCassa))");
		// Records that the schema was just built, so inizializzaCodici knows the tables are empty.
		dbcreato=true;
	}
	/**
	 * Seeds each default account with its list of codes, but only when this instance created the
	 * database. Each add runs as its own open/insert/close with no surrounding transaction. If one
	 * insert throws (for example, an account name that already exists), the rows added before it
	 * stay and the rest are skipped. The error is shown through DialogForm instead of being
	 * rethrown.
	 */
	public void inizializzaCodici(){
		if (dbcreato){
			try {
			// Raised before the first insert so other code reading the static flag can tell that
			// seeding is in progress.
			agg_db = true;

				addListCodici("ABBIGLIAMENTO", new String[] { "BORSE", "CAPPELLI", "GIACCHE", "GIUBBOTTO", "GONNE", "INTIMO", 
						"MAGLIE", "OCCHIALI", "OMBRELLI", "PANTALONI", "SCARPE" });
				addListCodici("ALIMENTI", new String[] { "ACQUA", "ALCOLICI", "BIBITE", "BISCOTTI","CARNE",
						"CIBI IN SCATOLA","DOLCI","FORMAGGI","FRUTTA","GELATI","LATTE","CAFFE'",
						"MERENDINE","ORZO","PASTA","PESCE","PIZZA","POLLO","SALUMI","SNACK","SPUMANTE",
						"SUCCHI","SURGELATI","TE'","UOVA","VARIE","VERDURA","VINO","YOGURT", "LIGUORE"});
				addListCodici("AUTOMOBILE", new String[] { "ACQUISTO AUTO", "ASSICURAZIONE", "AUTOGRILL", "AUTORADIO", 
						"AUTOSCUOLA", "BOLLO", "CARROZZIERE", "COLLAUDO", "GOMMISTA", "LAVAGGIO", "MANUTENZIONE", 
						"MECCANICO", "MULTE", "PEDAGGIO ", "RIFORNIMENTO", "TAGLIANDO", "VARIE" });
				addListCodici("CASA", new String[] { "ACQUA", "ACQUISTO CASA", "AFFITTO", "CONDOMINIO", "DETERSIVI", "IDRAULICO", 
						"IMMONDIZIA", "INFISSI", "LAVATRICE", "LUCE", "MANUTENZIONE", "MOBILI", "MURATORE", "MUTUO", 
						"PRODOTTI CASALINGHI","PRODOTTI DI CARTA", "RISCALDAMENTO", "RISTRUTTURAZIONE", "SANITARI", 
						"TELEFONO", "TELEVISIONE", "VARIE"});
				addListCodici("CELLULARE", new String[] { "ACQUISTO CELLULARE", "ATTIVAZIONE", "RICARICA", "VARIE"});
				addListCodici("COMPUTER", new String[] { "ASDL", "CARTUCCE", "DESKTOP", "DISCHI", "MODEM", "MONITOR", "PORTATILE", 
						"STAMPANTE"});
				addListCodici("CONTOCORRENTE", new String[] { "ASSEGNI", "BONIFICI", "CHIUSURA", "COMMISSIONI" , "COMPETENZE", "FONDO",
						"INTERESSI","PRELIEVI BANCOMAT","PRELIEVI CASSA", "VARIE"});
				addListCodici("LAVORO", new String[] { "CASSA", "EXTRA", "PENSIONE INTEGRATIVA", "RENDITE" , "STIPENDIO", 
						"SUSSIDIO","PENSIONE", "TFR", "TRASFERTE", "TREDICESIMA", "VARIE"});
				addListCodici("LIBRETTO RISPARMIO", new String[] { "CHIUSURA", "COMMISSIONI", "COMPETENZE", "FONDO", 
						"INTERESSI", "VARIE"});
				addListCodici("MOTO", new String[] { "ACQUISTO MOTO", "ASSICURAZIONE", "AUTOGRILL", "AUTOSCUOLA", "BOLLO", 
						"CARROZZIERE", "COLLAUDO", "GOMMISTA", "LAVAGGIO", "MANUTENZIONE", "MECCANICO", 
						"MULTE", "PEDAGGIO ", "RIFORNIMENTO", "TAGLIANDO", "VARIE" });
				addListCodici("MUSICA", new String[] { "CASSETTE", "COMPACT DISK", "LONG PLAY", "STRUMENTI", "VARIE", "HI-FI", "RADIO" });
				addListCodici("SVAGO", new String[] { "BAR", "BICICLETTA" , "CALCIO", "CAMPEGGIO", "CINEMA", "CIRCOLO", "CLUB", 
						"CONCERTI", "DISCOTECA", "FUMETTI", "GIOCATTOLI", "GIOCHI", "GITE", "LUNA PARK", "PALESTRA", "PISCINA",
						"PIZZERIA", "PUB", "RISTORANTE", "SALA GIOCHI", "TENNIS", "VACANZE", "VARIE", "REGALI", "QUOTIDIANI", "RIVISTE" });
				addListCodici("TASSE", new String[] { "ICI", "IRAP", "IRPEF", "IRPEG" , "IVA", "TASSE SCOLASTICHE"
						, "VARIE" });
				addListCodici("TRASPORTI", new String[] { "AEREO", "METROPOLITANA", "PULLMAN", "TAXI", "TRAGHETTO",
						"TRAM", "TRENO", "VARIE"});
				addListCodici("PERSONALE", new String[] { "BARBIERE", "PARRUCCHIERE", "PRODOTTI IGIENICI", "TRUCCO",  
						"VARIE" });
				addListCodici("VIDEO", new String[] { "ACQUISTO DVD", "ACQUISTO VCR", "ACQUISTO VHS", "AFFITTO DVD", "AFFITTO VHS", 
						"PLAYER DVD", "VARIE" });
				addListCodici("SALUTE", new String[] { "FARMACI", "CURE TERMALI", "MEDICO", "DENTISTA", "VARIE" });
				addListCodici("STUDIO", new String[] { "LIBRI", "TASSE" , "ISCRIZIONE", "VARIE" });
				addListCodici("VIZI", new String[] { "SIGARETTE", "GIOCO CARTE", "VARIE" });
				addListCodici("BAMBINI", new String[] { "OMOGENEIZZATI", "PANNOLINI", "VARIE" });
				agg_db = false;
			} catch(Exception e) {
				agg_db = false;
				DialogForm.ShowError(ctx, e);
			}
		}
	}

    /**
     * Creates the account and then adds each code under the id that the insert returned. A code
     * that duplicates an earlier one under the same account (compared trimmed and without regard
     * to case) throws and stops the remaining codes.
     */
    protected void addListCodici(String conto, String[] cassa) throws Exception {
        long IdConto = addConto(conto);
        for (String el : cassa) {
            addCodiceCassa(IdConto, el);
        }
    }

    /**
     * Empty, so a version bump leaves existing tables and data as they are.
     */
    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
	}
	/*MOVIMENTO*/
	public void updateMovimento(Operazione dati) throws Exception {
		// Rewrites every column of the row whose IDMovimento matches, with values from
		// getContentValueOperazione. The finally block closes the database even when an exception
		// is thrown.
		SQLiteDatabase db=getWritableDatabase();
        try {
        	ContentValues fields=getContentValueOperazione(dati);
        	
        	long r=db.update("Operazioni", fields, "IDMovimento=?", new String[] {String.valueOf(dati.IDMovimento)});
        	if (r == -1) {
        		throw new Exception(ctx.getResources().getString(R.string.errore_modifica));
        	}
        } finally {
			db.close();
        }
	}
	/**
	 * insertOrThrow raises an SQLException on a constraint or SQL failure. On success, the new row
	 * id is returned to the caller.
	 */
	public long addMovimento(Operazione dati) throws Exception {
		long res ;
		SQLiteDatabase db=getWritableDatabase();
        try {
        	ContentValues fields=getContentValueOperazione(dati);
            res= db.insertOrThrow("Operazioni", null, fields);
        } finally {
			db.close();
        }
        if (res == -1) {
        	throw new Exception(ctx.getResources().getString(R.string.errore_inserimento));
        }
		return res;
	}
	/**
	 * Returns true or throws. A delete that matches no row raises "no data found" instead of
	 * returning false.
	 */
	public boolean delMovimento(long id) throws Exception{
		boolean ret;
		SQLiteDatabase db = getWritableDatabase();
		try {
			int tot=db.delete("Operazioni", "IDMovimento=?", new String[] {String.valueOf(id)});
			if (tot == 0) {
				throw new Exception(ctx.getResources().getString(R.string.no_data_found));
			}
			ret = true;
		} finally {
			db.close();
		}
		return ret;
	}
	/**
	 * Loads one movement into a new Operazione through the column-name helpers. A NULL column
	 * comes back as 0 or an empty string, and a missing column throws.
	 */
	public Operazione getMovimento(long IdMovimento) throws Exception {
		Operazione ret=new Operazione();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cr = db.rawQuery("select IDMovimento, Data, Causale, IDCassa,"
				+"Totale£, Euro, Bancomat,  Carta, ContoCorrente, NoStatistiche "
				+"from Operazioni where IDMovimento=?",
				new String[] { String.valueOf(IdMovimento) });
		// An empty result is reported as "no data found", not as null.
		if (cr.getCount()==0) {
			cr.close();
			throw new Exception(ctx.getResources().getString(R.string.no_data_found));
		}
		cr.moveToFirst();
		ret.IDMovimento=getIntero(cr, "IDMovimento");
		ret.Data=getIntero(cr, "Data");
		ret.Causale=getText(cr, "Causale");
		ret.IDCassa=getIntero(cr, "IDCassa");
		ret.Totale£=getIntero(cr, "Totale£");
		ret.Euro=getReal(cr, "Euro");
		ret.Bancomat=getIntero(cr, "Bancomat");
		ret.Carta=getIntero(cr, "Carta");
		ret.ContoCorrente=getIntero(cr, "ContoCorrente");
		ret.NoStatistiche=getIntero(cr, "NoStatistiche");
		cr.close();
		return ret;
	}

	
	/**
	 * An idcassa of -1 returns every movement. Any other value returns only that code's movements.
	 * Rows are sorted by Data, newest first.
	 */
	public Cursor getMovimenti(long idcassa){
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cr=null;
		if (idcassa != -1) {
			cr= db.rawQuery(getSqlMovimenti("Where ca.IDCassa=? "),
					new String[] { String.valueOf(idcassa) });
		} else {
			cr= db.rawQuery(getSqlMovimenti(""),
					null);
		}
		return cr;
	}
	/**
	 * Date bounds are inclusive. An idconto or idcassa of 0 or less adds no condition. For
	 * example, idconto=3 and idcassa=0 produce "Where op.Data between ? and ? and co.IdConto=3".
	 */
	public Cursor getMovimenti(int datini, int datfin, long idconto, long idcassa) {
		SQLiteDatabase db = this.getReadableDatabase();
		String w="";
		if (idconto > 0)
			w+=" and co.IdConto="+String.valueOf(idconto);
		if (idcassa > 0)
			w+=" and ca.IdCassa="+String.valueOf(idcassa);
		return db.rawQuery(getSqlMovimenti("Where op.Data between ? and ?"+w),
				new String[] { String.valueOf(datini),String.valueOf(datfin)});
	}
	/**
	 * Uses the same filtering as getMovimenti but returns one summed row per cash code, labelled
	 * "code - account".
	 */
	public Cursor getMovimentiRiepilogo(int datini, int datfin, long idconto, long idcassa) {
		SQLiteDatabase db = this.getReadableDatabase();
		String w="";
		if (idconto > 0)
			w+=" and co.IdConto="+String.valueOf(idconto);
		if (idcassa > 0)
			w+=" and ca.IdCassa="+String.valueOf(idcassa);
		return db.rawQuery(getSqlRiepMovimenti("Where op.Data between ? and ?"+w),
				new String[] { String.valueOf(datini),String.valueOf(datfin)});
	}
	/**
	 * entrate=true keeps rows with Euro above 0, and false keeps rows below 0. Rows with Euro
	 * exactly 0 appear in neither list.
	 */
	public Cursor getMovimenti(int datini, int datfin, long idconto, long idcassa, boolean entrate){
		SQLiteDatabase db = this.getReadableDatabase();
		String w="";
		if (idconto > 0)
			w+=" and co.IdConto="+String.valueOf(idconto);
		if (idcassa > 0)
			w+=" and ca.IdCassa="+String.valueOf(idcassa);
		if (entrate)
			w+=" and Euro > 0 ";
		else
			w+=" and Euro < 0 ";
		return db.rawQuery(getSqlMovimenti("Where op.Data between ? and ?"+w),
				new String[] { String.valueOf(datini),String.valueOf(datfin)});
	}
	/**
	 * A key missing from the filter reads as 0. That turns off the id conditions and makes the
	 * date range 0 to 0.
	 */
	public Cursor getMovimentiExp(String filter){
		return 	getMovimentiExp(
				getArgInt(filter,REPORT_DATINI),
				getArgInt(filter,REPORT_DATFIN),
				getArgInt(filter,REPORT_IDCONTO),
				getArgInt(filter,REPORT_IDCASSA));
	}
	/**
	 * Same filtering as getMovimenti, but the cursor carries the full export columns, including
	 * the account and code names.
	 */
	public Cursor getMovimentiExp(int datini, int datfin, long idconto, long idcassa) {
		SQLiteDatabase db = this.getReadableDatabase();
		String w="";
		if (idconto > 0)
			w+=" and co.IdConto="+String.valueOf(idconto);
		if (idcassa > 0)
			w+=" and ca.IdCassa="+String.valueOf(idcassa);
		return db.rawQuery(getSqlExpMovimenti("Where op.Data between ? and ?"+w),
				new String[] { String.valueOf(datini),String.valueOf(datfin)});
	}
	/**
	 * When idconto is positive, the conto is widened into an IN list of its cassa ids. If that
	 * conto has no cassa rows, the list is empty and SQLite's "in ()" matches no movement.
	 */
	public int delMovimenti(int datini, int datfin, long idconto, long idcassa) {
		// Operazioni has no account column, so an account filter is turned into a comma-separated
		// list of its cash ids. For example, cash ids 4 and 7 give " and IdCassa in (4,7)". Both
		// filters can apply at once. The return value is the number of rows deleted.
		String cod="";
		if (idconto > 0) {
			Cursor cr=getCodiciCassa(idconto);
			if (cr.getCount() > 0) {
				while(cr.moveToNext()) {
					if (cod.length() > 0)
						cod+=",";
					cod+=cr.getString(0);
				}
			}
			cr.close();
		}
		// The code cursor is closed before the writable database is opened for the delete.
		SQLiteDatabase db = this.getWritableDatabase();
		String w="";
		if (idconto > 0)
			w+= " and IdCassa in ("+cod+")";
		if (idcassa > 0)
			w+=" and IdCassa="+String.valueOf(idcassa);
		int r;
		try{
			r=db.delete("Operazioni", "Data between ? and ?"+w,
			new String[] { String.valueOf(datini),String.valueOf(datfin)});
		} finally {
			db.close();
		}
		return r;
	}
	/**
	 * Returns the signed net total, with income positive and spending negative, over the same
	 * filters as getMovimenti. The result is 0 when the cursor has no row.
	 */
	public double getSumMovimenti(int datini, int datfin, long idconto, long idcassa) {
		double v=0;
		SQLiteDatabase db = this.getReadableDatabase();
		String w="";
		if (idconto > 0)
			w+=" and co.IdConto="+String.valueOf(idconto);
		if (idcassa > 0)
			w+=" and ca.IdCassa="+String.valueOf(idcassa);
		Cursor cr =db.rawQuery(getSqlSumMovimenti("Where op.Data between ? and ?"+w),
				new String[] { String.valueOf(datini),String.valueOf(datfin)});
		if (cr.getCount() > 0) {
			cr.moveToFirst();
			v=cr.getDouble(0);
		}
		cr.close();
		db.close();
		return v;
	}
	/**
	 * Math.abs turns a spending total into a positive amount. getParameters adds the minus sign
	 * back when it displays the total.
	 */
	public double getSumMovimenti(int datini, int datfin, long idconto, long idcassa, boolean entrate) {
		double v=0;
		SQLiteDatabase db = this.getReadableDatabase();
		String w="";
		if (idconto > 0)
			w+=" and co.IdConto="+String.valueOf(idconto);
		if (idcassa > 0)
			w+=" and ca.IdCassa="+String.valueOf(idcassa);
		if (entrate)
			w+=" and Euro > 0 ";
		else
			w+=" and Euro < 0 ";
		Cursor cr =db.rawQuery(getSqlSumMovimenti("Where op.Data between ? and ?"+w),
				new String[] { String.valueOf(datini),String.valueOf(datfin)});
		if (cr.getCount() > 0) {
			cr.moveToFirst();
			v=Math.abs(cr.getDouble(0));
		}
		cr.close();
		db.close();
		return v;
	}
	/**
	 * Reads a column by name. It throws when the column is absent and returns 0 for SQL NULL.
	 * getText and getIntero follow the same pattern with "" and 0.
	 */
	private double getReal(Cursor cr, String nomeColonna) throws Exception {
		double ret=0;
		int ix=cr.getColumnIndex(nomeColonna);
		if (ix==-1) {throw new Exception("Column not found");}
		if (!cr.isNull(ix))
			ret=cr.getDouble(ix);
		return ret;
	}
	private String getText(Cursor cr, String nomeColonna) throws Exception {
		String ret="";
		int ix=cr.getColumnIndex(nomeColonna);
		if (ix==-1) {throw new Exception("Column not found");}
		if (!cr.isNull(ix))
			ret=cr.getString(ix);
		return ret;
	}
	private int getIntero(Cursor cr, String nomeColonna) throws Exception {
		int ret=0;
		int ix=cr.getColumnIndex(nomeColonna);
		if (ix==-1) {throw new Exception("Column not found");}
		if (!cr.isNull(ix))
			ret=cr.getInt(ix);
		return ret;
	}
	/**
	 * The where argument is spliced between the joins and the GROUP BY, so it must start with
	 * "Where" and use the ca, co and op aliases.
	 */
	private String getSqlRiepMovimenti(String where) {
		String ret="Select ca.IdCassa, ca.Cassa || ' - ' || co.Descrizione  Categoria , "
				+ "Sum(op.Euro) Euro "
				+"From TabellaCassa ca join Conti co on ca.IdConto=co.IdConto "
				+" join Operazioni op on op.IdCassa= ca.IdCassa "
				+where+
				" Group By ca.IdCassa, ca.Cassa || ' - ' || co.Descrizione  "
				+" Order By ca.Cassa || ' - ' || co.Descrizione";
		return ret;
	}
	/**
	 * The list columns are id, date, description and amount, with the newest movements first.
	 */
	private String getSqlMovimenti(String where) {
		String ret="Select op.IDMovimento, op.Data, op.Causale, op.Euro "
				+"From TabellaCassa ca join Conti co on ca.IdConto=co.IdConto "
				+" join Operazioni op on op.IdCassa= ca.IdCassa "
				+where+" Order By Data DESC";
		return ret;
	}
	/**
	 * The column order here is the order of the exported fields.
	 */
	private String getSqlExpMovimenti(String where) {
		String ret="Select op.Data, op.Causale, co.Descrizione, ca.Cassa, op.Totale£, op.Euro, op.Bancomat, op.Carta, op.ContoCorrente, op.NoStatistiche "
				+"From TabellaCassa ca join Conti co on ca.IdConto=co.IdConto "
				+" join Operazioni op on op.IdCassa= ca.IdCassa "
				+where+" Order By Data DESC";
		return ret;
	}
	/**
	 * Sums Euro across the joined rows. The joins let the where clause filter by account through
	 * co.
	 */
	private String getSqlSumMovimenti(String where) {
		String ret="Select Sum(Euro) From TabellaCassa ca join Conti co on ca.IdConto=co.IdConto "
				+" join Operazioni op on op.IdCassa= ca.IdCassa "
				+where;
		return ret;
	}
	/**
	 * IDMovimento is left out, so an insert gets an autoincrement id and an update never changes
	 * the key. Causale is trimmed and upper-cased, and a null Causale throws a
	 * NullPointerException.
	 */
	private ContentValues getContentValueOperazione(Operazione dati) {
		ContentValues fields=new ContentValues();
		fields.put("Data", dati.Data);
		fields.put("Causale", dati.Causale.trim().toUpperCase());
		fields.put("IDCassa", dati.IDCassa);
		fields.put("Totale£", dati.Totale£);
		fields.put("Euro", dati.Euro);
		fields.put("Bancomat", dati.Bancomat);
		fields.put("Carta", dati.Carta);
		fields.put("ContoCorrente", dati.ContoCorrente);
		fields.put("NoStatistiche", dati.NoStatistiche);
		return fields;		
	}

	/**
	 * Returns true when no other code under the same account has the same name, compared trimmed
	 * and without regard to case. Pass IDCassa=-1 for a new code so that no existing row is
	 * excluded. For example, "borse " collides with a stored "BORSE" in the same account.
	 */
	public boolean validoCodiciCassa(long IDConto, long IDCassa, String Cassa) {
		SQLiteDatabase db=this.getReadableDatabase();
		Cursor cr=db.rawQuery("Select Count(*) From TabellaCassa "
				+"Where upper(Cassa)=upper(?) "
				+"and IDCassa != ? "
				+"and IDConto == ?",
				new String[]{Cassa.trim(),String.valueOf(IDCassa),String.valueOf(IDConto)});
		cr.moveToFirst();
		int tot=cr.getInt(0);
		cr.close();
		db.close();
		return tot==0;
	}
	/**
	 * Expects a matching row. getCassa calls it only after validoCodiciCassa has found one.
	 */
	public long getIDCassa(long IDConto, String Cassa) {
		SQLiteDatabase db=this.getReadableDatabase();
		Cursor cr=db.rawQuery("Select IDCassa From TabellaCassa "
				+"Where upper(Cassa)=upper(?) "
				+"and IDConto == ?",
				new String[]{Cassa.trim(),String.valueOf(IDConto)});
		cr.moveToFirst();
		long id=cr.getLong(0);
		cr.close();
		db.close();
		return id;
	}
	/**
	 * Find-or-create: adds the code when the name is free under the account, and otherwise returns
	 * the id of the existing code.
	 */
	public long getCassa(long IDConto, String Descrizione) throws Exception {
		long ret;
		if (validoCodiciCassa(IDConto, -1, Descrizione)){
			ret=addCodiceCassa(IDConto, Descrizione);
		} else {
			ret=getIDCassa(IDConto, Descrizione);
		}
		return ret;
	}
	/**
	 * Codes of one account, sorted by name. deleteItem and getCursor pass the account id as a
	 * numeric string.
	 */
	public Cursor getCodiciCassa(long idconto){
		SQLiteDatabase db = this.getReadableDatabase();
		return db.rawQuery("Select IDCassa, Cassa From TabellaCassa Where IDConto=? Order By Cassa",
				new String[]{String.valueOf(idconto)});
	}
	public Cursor getCodiciCassa(){
		SQLiteDatabase db = this.getReadableDatabase();
		return db.rawQuery("Select IDCassa, Cassa From TabellaCassa Order By Cassa",
				null);
	}
	/**
	 * The second column is a "code - account" label, sorted by account and then by code, for the
	 * movement filter picker.
	 */
	public Cursor getCodiciCassaConti(){
		SQLiteDatabase db = this.getReadableDatabase();
		return db.rawQuery("Select IDCassa, Cassa || ' - ' || Descrizione From TabellaCassa ca JOIN Conti c ON c.IDConto=ca.IDConto Order By Descrizione, Cassa",
				null);
	}
	/**
	 * Returns "" when no code has this id.
	 */
	public String getDescCassa(long idcassa){
		String ret="";
		SQLiteDatabase db=this.getReadableDatabase();
		Cursor cr=db.rawQuery("Select Cassa From TabellaCassa Where IDCassa= ?",
				new String[]{String.valueOf(idcassa)});
		if (cr.getCount() >0) {
			cr.moveToFirst();
			ret=cr.getString(0);			
		}
		cr.close();
		db.close();
		return ret;
	}
	/**
	 * True when at least one movement references the code. delCodiceCassa relies on this to refuse
	 * deletion.
	 */
	public boolean getCassaUsata(long idcassa){
		boolean ret=false;
		SQLiteDatabase db=this.getReadableDatabase();
		Cursor cr=db.rawQuery("Select Count(*) From Operazioni Where IDCassa= ?",
				new String[]{String.valueOf(idcassa)});
		if (cr.getCount() >0) {
			cr.moveToFirst();
			if(cr.getLong(0) > 0) {
				ret=true;
			}else{
				ret=false;
			}
		}
		cr.close();
		db.close();
		return ret;
	}
	/**
	 * A code still in use raises err_cassa_usata before any write. In that path db is still null,
	 * so the finally block skips close.
	 */
	public boolean delCodiceCassa(long id) throws Exception{
		boolean ret;
		SQLiteDatabase db = null ;
		try {
			if (getCassaUsata(id)) {
				throw new Exception(ctx.getResources().getString(R.string.err_cassa_usata));
			} else {
				db=this.getWritableDatabase();
				int tot=db.delete("TabellaCassa", "IDCassa=?", new String[] {String.valueOf(id)});
				if (tot == 0) {
					throw new Exception(ctx.getResources().getString(R.string.no_data_found));
				}
			}
			ret = true;
		} finally {
			if (db != null)
		 		db.close();
		}
		return ret;
	}

	/**
	 * Rejects a name already present under the account. The name is then stored trimmed and
	 * upper-cased, so later case-insensitive checks line up.
	 */
	public long addCodiceCassa(long IdConto, String Descrizione) throws Exception {
		long res;
		if (!validoCodiciCassa(IdConto, -1, Descrizione)) {
			throw new Exception(ctx.getResources().getString(R.string.codice_cassa_invalido));
		}
		SQLiteDatabase db=this.getWritableDatabase();
        try {
        	ContentValues fields=new ContentValues();
        	fields.put("Cassa", Descrizione.trim().toUpperCase());
        	fields.put("IDConto", IdConto);
            res= db.insertOrThrow("TabellaCassa", null, fields);
        } finally {
			db.close();
        }
        if (res == -1) {
        	throw new Exception(ctx.getResources().getString(R.string.errore_inserimento));
        }
		return res;
	}
	/**
	 * The uniqueness check excludes this row's own id, so saving a code under its current name
	 * passes. The same update can also move the code to a different account.
	 */
	public void updateCodiceCassa(long id, long IdConto, String Descrizione) throws Exception {
		if (!validoCodiciCassa(IdConto, id, Descrizione)) {
			throw new Exception(ctx.getResources().getString(R.string.codice_cassa_invalido));
		}
		SQLiteDatabase db=this.getWritableDatabase();
        try {
        	ContentValues values=new ContentValues();
        	values.put("Cassa", Descrizione.trim().toUpperCase());
        	values.put("IDConto",  IdConto);
        	long r=db.update("TabellaCassa", values, "IDCassa=?", new String[] {String.valueOf(id)});
        	if (r == -1) {
        		throw new Exception(ctx.getResources().getString(R.string.errore_modifica));
        	}
        } finally {
			db.close();
        }
	}
	
	/**
	 * Account descriptions are unique across the whole table, compared trimmed and without regard
	 * to case. Pass IDConto=-1 to check a new name.
	 */
	public boolean validoDescConto(long IDConto, String Descrizione) {
		SQLiteDatabase db=this.getReadableDatabase();
		Cursor cr=db.rawQuery("Select Count(*) From Conti "
				+"Where upper(Descrizione)=upper(?) "
				+"and IDConto != ? ",
				new String[]{Descrizione.trim(),String.valueOf(IDConto)});
		cr.moveToFirst();
		int tot=cr.getInt(0);
		cr.close();
		db.close();
		return tot==0;
	}
	public Cursor getConti(){
		SQLiteDatabase db = this.getReadableDatabase();
		return db.rawQuery("Select IDConto, Descrizione From Conti Order By Descrizione",
				null);
	}
	/**
	 * Expects a match. getConto calls it only after validoDescConto has reported a duplicate.
	 */
	private long getIDConto(String Descrizione) {
		SQLiteDatabase db=this.getReadableDatabase();
		Cursor cr=db.rawQuery("Select IDConto From Conti "
				+"Where upper(Descrizione)=upper(?) ",
				new String[]{Descrizione.trim()});
		cr.moveToFirst();
		long id=cr.getLong(0);
		cr.close();
		db.close();
		return id;
	}
	/**
	 * Find-or-create for accounts, following the same pattern as getCassa.
	 */
	public long getConto(String Descrizione) throws Exception {
		long ret;
		if (validoDescConto(-1, Descrizione)){
			ret=addConto(Descrizione);
		} else {
			ret=getIDConto(Descrizione);
		}
		return ret;
	}
	/**
	 * Returns "" when no account has this id.
	 */
	public String getConto(long idconto){
		String ret="";
		SQLiteDatabase db=this.getReadableDatabase();
		Cursor cr=db.rawQuery("Select Descrizione From Conti Where IDConto= ?",
				new String[]{String.valueOf(idconto)});
		if (cr.getCount() >0) {
			cr.moveToFirst();
			ret=cr.getString(0);			
		}
		cr.close();
		db.close();
		return ret;
	}
	/**
	 * An account counts as used as soon as any cash code belongs to it, whether or not that code
	 * has movements.
	 */
	public boolean getContoUsato(long idconto){
		boolean ret=false;
		SQLiteDatabase db=this.getReadableDatabase();
		Cursor cr=db.rawQuery("Select Count(*) From TabellaCassa Where IDConto= ?",
				new String[]{String.valueOf(idconto)});
		if (cr.getCount() >0) {
			cr.moveToFirst();
			if(cr.getLong(0) > 0) {
				ret=true;
			}else{
				ret=false;
			}
		}
		cr.close();
		db.close();
		return ret;
	}
	/**
	 * Deleting an account therefore first requires deleting all its codes, and those in turn must
	 * have no movements.
	 */
	public boolean delConto(long id) throws Exception{
		boolean ret;
		SQLiteDatabase db = null ;
		try {
			if (getContoUsato(id)) {
				throw new Exception(ctx.getResources().getString(R.string.err_conto_usato));
			} else {
				db=this.getWritableDatabase();
				int tot=db.delete("Conti", "IDConto=?", new String[] {String.valueOf(id)});
				if (tot == 0) {
					throw new Exception(ctx.getResources().getString(R.string.no_data_found));
				}
			}
			ret = true;
		} finally {
			if (db != null)
		 		db.close();
		}
		return ret;
	}
	/**
	 * Description is stored trimmed and upper-cased after the uniqueness check. Returns the new
	 * row id.
	 */
	public long addConto(String Descrizione) throws Exception {
		long res;
		if (!validoDescConto(-1, Descrizione)) {
			throw new Exception(ctx.getResources().getString(R.string.conto_invalido));
		}
		SQLiteDatabase db=this.getWritableDatabase();
        try {
        	ContentValues fields=new ContentValues();
        	fields.put("Descrizione", Descrizione.trim().toUpperCase());
            res= db.insertOrThrow("Conti", null, fields);
        } finally {
			db.close();
        }
        if (res == -1) {
        	throw new Exception(ctx.getResources().getString(R.string.errore_inserimento));
        }
		return res;
	}
	/**
	 * Excludes its own id from the uniqueness check, so re-saving the current name passes.
	 */
	public void updateConto(long id, String Descrizione) throws Exception {
		if (!validoDescConto(id, Descrizione)) {
			throw new Exception(ctx.getResources().getString(R.string.conto_invalido));
		}
		SQLiteDatabase db=this.getWritableDatabase();
        try {
        	ContentValues values=new ContentValues();
        	values.put("Descrizione", Descrizione.trim().toUpperCase());
        	long r=db.update("Conti", values, "IDConto=?", new String[] {String.valueOf(id)});
        	if (r == -1) {
        		throw new Exception(ctx.getResources().getString(R.string.errore_modifica));
        	}
        } finally {
			db.close();
        }
	}
	/**
	 * Only the code and movement screens have a filter label. Every other entity gets "".
	 */
	public String getLabelFilter(int entita){
		String ret="";
		switch(entita) {
		case GESTIONE_COD_CASSA:
				ret=ctx.getResources().getString(R.string.filter_label_conto);
			break;

		case GESTIONE_MOVIMENTI:
			ret=ctx.getResources().getString(R.string.filter_label_cassa);
			break;
		}
		return ret;
	}
	/**
	 * Supplies the choices for the filter: accounts for the code screen, and "code - account"
	 * labels for the movement screen. Any other entity gets null.
	 */
	public Cursor getCursorFilter(int entita){
		Cursor cr=null;
		switch(entita) {
		case GESTIONE_COD_CASSA:
			cr=getConti();
			break;

		case GESTIONE_MOVIMENTI:
			cr=getCodiciCassaConti();
			break;
		}
		return cr;
	}
	/**
	 * The meaning of filter depends on the entity. It is a numeric id string for codes and
	 * movements (Long.valueOf throws on non-numeric text), a "KEY=value;" string for reports, and
	 * is ignored for accounts. Unhandled entities return null.
	 */
	public Cursor getCursor(int entita, String filter) {
		Cursor cr=null;
		switch(entita) {
		case GESTIONE_CONTI:
			cr=getConti();
			break;

		case GESTIONE_COD_CASSA:
			cr=getCodiciCassa(Long.valueOf(filter).longValue());
			break;

		case GESTIONE_MOVIMENTI:
			cr=getMovimenti(Long.valueOf(filter).longValue());
			break;

		case REPORT_MOVIMENTI:
			cr=getMovimenti(
					getArgInt(filter,REPORT_DATINI),
					getArgInt(filter,REPORT_DATFIN),
					getArgInt(filter,REPORT_IDCONTO),
					getArgInt(filter,REPORT_IDCASSA));
			break;

		case TABULATO_USCITE:
			cr=getMovimenti(
					getArgInt(filter,REPORT_DATINI),
					getArgInt(filter,REPORT_DATFIN),
					getArgInt(filter,REPORT_IDCONTO),
					getArgInt(filter,REPORT_IDCASSA), 
					false);
			break;

		case TABULATO_ENTRATE:
			cr=getMovimenti(
					getArgInt(filter,REPORT_DATINI),
					getArgInt(filter,REPORT_DATFIN),
					getArgInt(filter,REPORT_IDCONTO),
					getArgInt(filter,REPORT_IDCASSA), 
					true);
			break;
		case RIEPILOGO_PER_CATEGORIA:
			cr=getMovimentiRiepilogo(
				getArgInt(filter,REPORT_DATINI),
				getArgInt(filter,REPORT_DATFIN),
				getArgInt(filter,REPORT_IDCONTO),
				getArgInt(filter,REPORT_IDCASSA));
			break;
		}
		return cr;
	}
	// Builds a "KEY=value;" list; '=' and ';' in the descriptions are replaced so parsing stays intact
	public static String getFilter(int dini, int dfin, long idconto, String conto, long idcassa, String cassa) {
		String ret="";
		ret+=REPORT_DATINI+"="+String.valueOf(dini)+";";
		ret+=REPORT_DATFIN+"="+String.valueOf(dfin)+";";
		ret+=REPORT_IDCONTO+"="+String.valueOf(idconto)+";";
		ret+=REPORT_IDCASSA+"="+String.valueOf(idcassa)+";";
		ret+=REPORT_CASSA+"="+cassa.replace('=',':').replace(';', ',')+";";
		ret+=REPORT_CONTO+"="+conto.replace('=',':').replace(';', ',')+";";
		return ret;
	}
	/**
	 * Any failure yields 0, including a missing key (getArg returns ""), non-numeric text, or an
	 * id written as a long that is beyond int range.
	 */
	public static int getArgInt(String filter, String key) {
		int ret = 0;
		try {
			ret=Integer.parseInt(getArg(filter, key));
		} catch (Exception e) {}
		return ret;
	}
	/**
	 * Matches keys without regard to case, and the first match wins. An entry with an empty value
	 * such as "CONTO=;" splits into a single element, because split drops trailing empty strings.
	 * It is skipped, so the result is "".
	 */
	public static String getArg(String filter, String key) {
		String ret ="";
		String[] ar;
		ar=filter.split(";");
		if (ar != null && ar.length > 0)
		{
			for (String s : ar) {
				String[] cp=s.split("=");
				if (cp != null && cp.length > 1) {
					if (cp[0].equalsIgnoreCase(key))
					{
						ret=cp[1];
						break;
					}
				}
			}
		}
		return ret;
	}
	/**
	 * itemSelected is the row id as text. Entities other than accounts, codes and movements return
	 * false without deleting anything.
	 */
	public boolean deleteItem(int entita, String itemSelected) throws NumberFormatException, Exception {
		boolean r=false;
		switch(entita) {
		case GESTIONE_CONTI:
			r=delConto(Long.valueOf(itemSelected));
			break;

		case GESTIONE_COD_CASSA:
			r=delCodiceCassa(Long.valueOf(itemSelected));
			break;

		case GESTIONE_MOVIMENTI:
			r=delMovimento(Long.valueOf(itemSelected));
			break;
		}
		return r;
	}
	/**
	 * Builds the report header as name/value pairs: the four filter labels taken raw from the
	 * filter, plus a total for most report types. For income/expense listings, the total reads "in
	 * / -out". For example, sums of 120.5 and 30 give "120.5 / -30.0". Annual statistics get no
	 * total, and other entities get null.
	 */
	public List<CoppiaValori> getParameters(int entita, String filter) {
		List<CoppiaValori> r=null;
		switch(entita) {
		case RIEPILOGO_PER_CATEGORIA:
		case REPORT_MOVIMENTI:
			r=new ArrayList<CoppiaValori>();
			r.add(getCoppiaValori(filter, REPORT_DATINI));
			r.add(getCoppiaValori(filter, REPORT_DATFIN));
			r.add(getCoppiaValori(filter, REPORT_CONTO));
			r.add(getCoppiaValori(filter, REPORT_CASSA));
			double s=getSumMovimenti(
					getArgInt(filter,REPORT_DATINI),
					getArgInt(filter,REPORT_DATFIN),
					getArgInt(filter,REPORT_IDCONTO),
					getArgInt(filter,REPORT_IDCASSA));
			CoppiaValori tot=new CoppiaValori();
			tot.Nome=ctx.getResources().getString(R.string.label_totale);
			tot.Valore=moneyToString(s);
			r.add(tot);
			break;
		case STATISTICHE_ANNUALI:
			r=new ArrayList<CoppiaValori>();
			r.add(getCoppiaValori(filter, REPORT_DATINI));
			r.add(getCoppiaValori(filter, REPORT_DATFIN));
			r.add(getCoppiaValori(filter, REPORT_CONTO));
			r.add(getCoppiaValori(filter, REPORT_CASSA));
			break;
		case TABULATO_ENTRATE:
		case TABULATO_USCITE:
			r=new ArrayList<CoppiaValori>();
			r.add(getCoppiaValori(filter, REPORT_DATINI));
			r.add(getCoppiaValori(filter, REPORT_DATFIN));
			r.add(getCoppiaValori(filter, REPORT_CONTO));
			r.add(getCoppiaValori(filter, REPORT_CASSA));
			double entrate=getSumMovimenti(
					getArgInt(filter,REPORT_DATINI),
					getArgInt(filter,REPORT_DATFIN),
					getArgInt(filter,REPORT_IDCONTO),
					getArgInt(filter,REPORT_IDCASSA), true);
			double uscite=getSumMovimenti(
					getArgInt(filter,REPORT_DATINI),
					getArgInt(filter,REPORT_DATFIN),
					getArgInt(filter,REPORT_IDCONTO),
					getArgInt(filter,REPORT_IDCASSA), false);
			CoppiaValori totTab=new CoppiaValori();
			totTab.Nome=ctx.getResources().getString(R.string.label_totale);
			totTab.Valore=String.format("%s / -%s", moneyToString(entrate), moneyToString(uscite));
			r.add(totTab);
			break;

		}
		return r;
	}

	/**
	 * Rounds to two decimals and drops trailing zeros through Double.toString. For example, 3.456
	 * becomes 345.6, rounds to 346, and prints as "3.46", while 30 prints as "30.0".
	 */
	protected String moneyToString(double importo) {
		return String.valueOf(Math.round(importo*100)/100.0);
	}

	/**
	 * The pair's name is the filter key itself, such as "DAL", and its value is the raw text from
	 * the filter, or "" when the key is absent.
	 */
	private CoppiaValori getCoppiaValori(String filter, String key) {
		String va = getArg(filter, key);
		CoppiaValori el = new CoppiaValori();
		el.Nome=key;
		el.Valore=va;
		return el;
	}
	
}
