/*
 * Splits delimited text one row at a time: each getFields call parses the fields up to the next
 * row separator, then keeps only the unread rest in testo, so repeated calls walk the rows in
 * order. Text between quote characters is taken as it is, and a doubled quote inside them gives
 * one quote.
 */
package zenratra.com.contofamiglia.util;

import java.util.ArrayList;
import java.util.List;

public class CSVHelper
{
	private String testo;
	private char delimTesto = '"';
	private char sepCampo;
	private char sepRiga;
	
	// Separatori di default: delimitatore di testo = ", separatore di campo = ;, separatore di riga = LF.
	public CSVHelper(String testo)
	{
		this(testo, ';', '\n');
	}

	public CSVHelper(String testo, char sepCampo, char sepRiga)
	{
		setTesto(testo);
		this.sepCampo = sepCampo;
		this.sepRiga = sepRiga;
	}
	
	/**
	 * Trace: for a;"x""y";b it returns a, x"y and b. Outside quotes, characters below 0x20 are
	 * dropped, such as a CR before LF. An unclosed quote throws.
	 */
	public List<String> getFields() throws Exception 
	{
		String cmp = "";
		char c;
		boolean isTxt = false;
		ArrayList<String> ret = new ArrayList<String>();
		int x, posSuc, lx = testo.length();
		int ixRes = 0;
		for(x = 0; x < lx; x++)
		{
			c = testo.charAt(x);		
			ixRes = x + 1;			
			if(c == delimTesto)
			{
				if(!isTxt)
					isTxt = true;
				else
				{
					posSuc = x + 1;
					if(posSuc < lx && testo.charAt(posSuc) == delimTesto)
					{
						cmp += c;
						x = posSuc;
					}
					else 
						isTxt = false;
				}
			}
			else if(isTxt)
			{
				cmp += c;
			}
			else
			{
				if(c == sepCampo)
				{
					ret.add(cmp);
					cmp = "";
				}
				else if(c == sepRiga) break;
				else if(c >= 0x20) cmp += c; 
			}
		}
		if(isTxt)
			throw new Exception("CSV invalid format.");
		// After the last separator the pending field is still added, so a;b gives two fields, but
		// a blank row gives an empty list, not one empty field.
		if(cmp.length() > 0 || ret.size() > 0)
			ret.add(cmp);
		// ixRes points just past the last character read, so a row separator is consumed; at the
		// end of the text the rest becomes empty.
		if(ixRes < lx)
			testo = testo.substring(ixRes);
		else testo = "";
		return ret;
	}

	public String getTesto() {
		return testo;
	}

	private void setTesto(String testo) {
		this.testo = testo;
	}
	
}
