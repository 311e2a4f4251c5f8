/*
 * Holds one Date and converts it between dd/MM/yyyy text, an eight-digit yyyyMMdd integer and the
 * #yyyy-MM-dd# form used for CSV export. Instance methods delegate to the static ones, which build
 * a new SimpleDateFormat on each call. AddDays and AddMonths replace the held Date using Calendar
 * arithmetic. getYear, getMonth and getDate return the deprecated Date fields: years since 1900
 * and a zero-based month.
 */
package zenratra.com.contofamiglia.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtil
{
	protected Date _data;
	
	public DateUtil()
	{
		_data = Calendar.getInstance().getTime();
	}
	
	public DateUtil(Date d)
	{
		_data = d;
	}
	
	/**
	 * The integer needs exactly eight digits: four for the year, then two for the month from 1 to
	 * 12, then two for the day; anything shorter or longer throws.
	 */
	public DateUtil(int iso) throws Exception
	{
		String d = String.valueOf(iso).trim();
		if(d.length() != 8)
			throw new Exception("Invalid data format.");
		int anno = Integer.valueOf(d.substring(0, 4));
		int mese = Integer.valueOf(d.substring(4, 6));
		int giorno = Integer.valueOf(d.substring(6, 8));
		_data = getDate(anno - 1900, mese, giorno);
	}

	/**
	 * Parses dd/MM/yyyy; text that cannot be parsed throws ParseException.
	 */
	public DateUtil(String data) throws Exception
	{
		SimpleDateFormat f = getFormatterITA();
		_data = f.parse(data);
	}
	
	public String GetDateStringITA()
	{
		return GetDateStringITA(_data);
	}
	
	public int GetDateISO()
	{
		return GetDateISO(_data);
	}
	
	@Override
	public String toString() 
	{
		return GetDateStringITA();
	}
	
	public static String GetDateStringITA(Date dt)
	{
		SimpleDateFormat f = getFormatterITA();
		return f.format(dt);
	}
	
	public static int GetDateISO(Date dt)
	{
		SimpleDateFormat f = getFormatterISO();
		// Formatting as yyyyMMdd and reading the digits back gives year*10000 + month*100 + day.
		return Integer.valueOf(f.format(dt));
	}
	
	/**
	 * anno goes straight to getDate, so it must already be years since 1900, while mese is
	 * one-based.
	 */
	public static String GetDateStringITA(int anno, int mese, int giorno)
	{
		return GetDateStringITA(getDate(anno, mese, giorno));
	}
	
	protected static SimpleDateFormat getFormatterITA()
	{
		return new SimpleDateFormat("dd/MM/yyyy");
	}

	protected static SimpleDateFormat getFormatterISO()
	{
		return new SimpleDateFormat("yyyyMMdd");
	}

	protected static Date getDate(int anno, int mese, int giorno)
	{
		// The deprecated constructor takes the year minus 1900 and a month from 0 to 11, hence
		// mese - 1.
		return new Date(anno, mese - 1, giorno);
	}

	public void AddDays(int days)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(_data);
	    c.add(Calendar.DATE, days);
	    _data = c.getTime();
	}
	
	public void AddMonths(int months)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(_data);
	    c.add(Calendar.MONTH, months);
	    _data = c.getTime();		
	}

	@SuppressWarnings("deprecation")
	public int getYear()
	{
		return _data.getYear(); 
	}
	
	@SuppressWarnings("deprecation")
	public int getMonth()
	{
		return _data.getMonth(); 
	}
	
	@SuppressWarnings("deprecation")
	public int getDate()
	{
		return _data.getDate(); 
	}

	public static Date GetDateFromExportCSV(String testo) throws ParseException
	{
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		// Every # is removed before parsing, so both #yyyy-MM-dd# and the bare form are accepted.
		return f.parse(testo.replace("#", ""));
	}
	
	public String GetDateExportCSV()
	{
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		return "#" + f.format(_data) + "#";
	}
}
