/*
 * Routes the grid's add, edit and save actions by report type: accounts, cash codes or movements.
 * Accounts and cash codes use DialogForm.ShowInput with the GridActivity as handler, tagged
 * KEY_NEW or KEY_EDIT. updateItem takes that key and the typed text and writes them through
 * CFDBManager. Movements instead open MovimentoActivity, with false from addNewItem and true from
 * editItem.
 */
package zenratra.com.contofamiglia.util;

import zenratra.com.contofamiglia.R;
import zenratra.com.contofamiglia.database.CFDBManager;
import zenratra.com.contofamiglia.form.GridActivity;
import zenratra.com.contofamiglia.form.MovimentoActivity;

public class EditManager 
{
	/**
	 * Tags passed to ShowInput and returned through the handler; updateItem compares against them
	 * to choose insert or update.
	 */
	private static final int KEY_NEW = 0;
	private static final int KEY_EDIT = 1;
	
	public static void addNewItem(GridActivity ctx, int typeReport)
	{
		switch (typeReport) 
		{
			case CFDBManager.GESTIONE_CONTI:
			{
				DialogForm.ShowInput(ctx, ctx.getResources().getString(R.string.title_new_conto), KEY_NEW, ctx);
				break;
			}
			case CFDBManager.GESTIONE_COD_CASSA:
			{
				DialogForm.ShowInput(ctx, ctx.getResources().getString(R.string.title_new_cassa), KEY_NEW, ctx);
				break;
			}
			case CFDBManager.GESTIONE_MOVIMENTI:
			{
				ctx.startActivity(MovimentoActivity.class, false, ctx.getResources().getString(R.string.menu_add_movimento));
				break;
			}
		}
	}
	
	public static void editItem(GridActivity ctx, int typeReport, String itemSelected)
	{
		String dsc;
		switch (typeReport) 
		{
			case CFDBManager.GESTIONE_CONTI:
			{
				// itemSelected must hold a numeric id, else Long.valueOf throws
				// NumberFormatException; the stored description fills the input field.
				dsc = new CFDBManager(ctx).getConto(Long.valueOf(itemSelected));
				DialogForm.ShowInput(ctx, ctx.getResources().getString(R.string.title_edit_conto), dsc, KEY_EDIT, ctx);
				break;
			}
			case CFDBManager.GESTIONE_COD_CASSA:
			{
				dsc = new CFDBManager(ctx).getDescCassa(Long.valueOf(itemSelected));
				DialogForm.ShowInput(ctx, ctx.getResources().getString(R.string.title_edit_cassa), dsc, KEY_EDIT, ctx);
				break;
			}
			case CFDBManager.GESTIONE_MOVIMENTI:
			{
				ctx.startActivity(MovimentoActivity.class, true, ctx.getResources().getString(R.string.menu_edit_movimento));
				break;
			}
		}
	}

	/**
	 * Returns true only when an account or cash code was added or updated; movements, other report
	 * types and unknown keys give false.
	 */
	public static boolean updateItem(GridActivity ctx, int key, String input, int typeReport, String itemSelected, String filter ) throws Exception
	{
		boolean ret = false;
		switch (typeReport) 
	    {
			case CFDBManager.GESTIONE_CONTI:
			{
				if(key == KEY_NEW)
				{
					new CFDBManager(ctx).addConto(input);
					ret = true;
				}
				else if(key == KEY_EDIT)
				{
					new CFDBManager(ctx).updateConto(Long.valueOf(itemSelected), input);
					ret = true;
				}
		    	break;
		    }
			case CFDBManager.GESTIONE_COD_CASSA:
			{
				if(key == KEY_NEW)
				{
					// For cash codes filter is also parsed as a long, so it must be numeric here
					// or NumberFormatException is thrown.
					new CFDBManager(ctx).addCodiceCassa(Long.valueOf(filter), input);
					ret = true;
				}
				else if(key == KEY_EDIT)
				{
					new CFDBManager(ctx).updateCodiceCassa(Long.valueOf(itemSelected), Long.valueOf(filter), input);
					ret = true;
				}
		    	break;
		    }
	    }
		return ret;
	}

}
