/*
 * Builds the app's modal dialogs: text input, yes/no confirmation, an OK message with or without a
 * close callback, an error message, and a date picker that writes dd/MM/yyyy into an EditText. All
 * of them are set non-cancelable, so only their buttons close them. Each method returns as soon as
 * the dialog is shown; the user's answer reaches the caller only through the handler, together
 * with the integer key the caller supplied, so one handler can tell its requests apart.
 */
package zenratra.com.contofamiglia.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import zenratra.com.contofamiglia.R;
import zenratra.com.contofamiglia.contract.IClose;
import zenratra.com.contofamiglia.contract.IDialogConfirm;
import zenratra.com.contofamiglia.contract.IDialogInput;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DialogForm 
{
	public static void ShowInput(Context form, String titolo, int key, IDialogInput handler)
	{
		// Delegates with an empty default, so the field starts blank.
		ShowInput(form, titolo, "", key, handler);
	}
	
	public static void ShowInput(Context form, String titolo, String def, final int key, final IDialogInput handler)
	{
		final Dialog dlg = new Dialog(form);
        dlg.setContentView(R.layout.dialog_input);
        dlg.setCancelable(false);
		TextView lbl = (TextView) dlg.findViewById(R.id.lblTitolo);
		lbl.setText(titolo);
		final EditText txtInput = (EditText) dlg.findViewById(R.id.txtInput);
		// A null or empty default leaves the field blank.
		if(def != null && def.length() > 0)
			txtInput.setText(def);
		Button cmdOK = (Button) dlg.findViewById(R.id.cmdDlgPositive);
		Button cmdCancel = (Button) dlg.findViewById(R.id.cmdDlgNegative);    
        cmdCancel.setOnClickListener(new View.OnClickListener() {
			
        	@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
        });
        cmdOK.setOnClickListener(new View.OnClickListener() {
			
        	@Override
			public void onClick(View v) {
				String sel = txtInput.getText().toString();
				// Empty input keeps the dialog open and skips the handler; only non-empty text is
				// passed on with the key.
				if(sel.length() > 0)
				{
					// The dialog is dismissed before the handler runs, so it is closed even if
					// onInput throws.
					dlg.dismiss();
					handler.onInput(key, sel);
				}
			}
        });
        dlg.show();
		
	}
	
	public static void ShowConfirm(final Context form, final String title, final String msg, 
			final int key, final IDialogConfirm funz)
	{
		AlertDialog.Builder b = new AlertDialog.Builder(form);
		b.setCancelable(false);
    	b.setTitle(title);
    	b.setMessage(msg);
    	// No only dismisses and calls nothing.
    	b.setNegativeButton(form.getResources().getString(R.string.button_No), new DialogInterface.OnClickListener() 
        {
  	        public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); 	}
        });
    	b.setPositiveButton(form.getResources().getString(R.string.button_Yes), new DialogInterface.OnClickListener() 
        {
    	      public void onClick(DialogInterface dialog, int which) 
    	      {
    	    	  dialog.dismiss();
    	    	  // The key is handed to the callback as its decimal string.
    	    	  funz.OnYes(String.valueOf(key));
    	      }
        });
    	AlertDialog frm = b.create();
    	frm.show();
	}
	
	public static void ShowMessage(final Context form, final String title, final String msg)
	{
		AlertDialog.Builder b = new AlertDialog.Builder(form);
		b.setCancelable(false);
    	b.setTitle(title);
    	b.setMessage(msg);
    	b.setPositiveButton(form.getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() 
        {
    	      public void onClick(DialogInterface dialog, int which) 
    	      {
    	    	  dialog.dismiss();
    	      }
        });
    	AlertDialog frm = b.create();
    	frm.show();
	}

	public static void ShowMessage(final Context form, final String title, final String msg, final IClose v)
	{
		AlertDialog.Builder b = new AlertDialog.Builder(form);
		b.setCancelable(false);
    	b.setTitle(title);
    	b.setMessage(msg);
    	b.setPositiveButton(form.getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() 
        {
    	      public void onClick(DialogInterface dialog, int which) 
    	      {
    	    	  // closeDialog runs before the alert is dismissed.
    	    	  v.closeDialog();
    	    	  dialog.dismiss();
    	      }
        });
    	AlertDialog frm = b.create();
    	frm.show();
	}

	public static void ShowError(final Context ctx, final Exception e)
	{
		ShowMessage(ctx, ctx.getResources().getString(R.string.TitleError), errorMessage(e));
	}
	
	private static String errorMessage(Exception e)
	{
		// Class.toString adds a "class " prefix, so a NullPointerException with no message gives
		// "class java.lang.NullPointerException - java.lang.NullPointerException".
		return e.getClass().toString()  + " - " + (e.getMessage() != null ? e.getMessage() : e.toString());
	}
	
	@SuppressLint("SimpleDateFormat")
	private static void setDataSelezionata(EditText txtData, int giorno, int mese, int anno)
	{
		SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy");
		// Expects the year minus 1900 and a zero-based month, as the deprecated Date constructor
		// does.
		Date d = new Date(anno, mese, giorno);
		txtData.setText(f.format(d));
	}
	
	public static void ShowCalendar(Context form, final EditText txtData)
	{
		Calendar today = Calendar.getInstance();
		String testo = txtData.getText().toString().trim();
		int anno, mese, giorno;
		// Starts the picker on the date typed in the field if it parses as dd/MM/yyyy, else on
		// today; the values follow Date's convention of years since 1900 and zero-based months.
		if(testo.length() > 0)
		{
			try
			{
				DateUtil du = new DateUtil(testo);
				anno = du.getYear();
				mese = du.getMonth();
				giorno = du.getDate();
			}
			catch (Exception e) 
			{
				anno = today.getTime().getYear(); 
				mese = today.getTime().getMonth(); 
				giorno = today.getTime().getDate();
			 }
		}
		else
		{
			anno = today.getTime().getYear(); 
			mese = today.getTime().getMonth(); 
			giorno = today.getTime().getDate();
		}
		// DatePickerDialog works with full years and zero-based months, so 1900 is added for the
		// picker and taken off again in the callback before setDataSelezionata.
		DatePickerDialog dlg = new DatePickerDialog(form, new DatePickerDialog.OnDateSetListener()  
				{
		            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		                { setDataSelezionata(txtData, dayOfMonth, monthOfYear, year - 1900); }
		        }, 
		        anno + 1900, mese, giorno);
		dlg.setCancelable(false);
		dlg.show();
	}
}
