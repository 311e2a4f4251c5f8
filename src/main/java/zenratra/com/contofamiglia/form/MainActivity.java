/*
 * Home screen that routes each button to a screen or a file dialog. A click first goes to
 * cmd_onclick, which runs database setup on a worker thread behind a progress dialog. The Handler
 * then runs exec_onclick on the main thread with the same view. exec_onclick opens a grid, filter
 * or form screen with a CFDBManager constant as the report type and the button text as the title.
 * Restore and delete first ask for confirmation, and OnYes carries the chosen action out.
 */
package zenratra.com.contofamiglia.form;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import zenratra.com.contofamiglia.R;
import zenratra.com.contofamiglia.contract.IDialogConfirm;
import zenratra.com.contofamiglia.database.CFDBManager;
import zenratra.com.contofamiglia.util.DialogForm;
import zenratra.com.contofamiglia.util.SaveOpenDialogManager;

public class MainActivity extends Activity implements IDialogConfirm {
	private final int KEY_RESTORE=1;
	private final int KEY_DELETE=2;

	/**
	 * Created while the activity is built on the main thread, so runnables posted to it from the
	 * worker run on that thread.
	 */
	Handler gestore= new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	public void cmd_onclick(View obj){
		inizializzaDatabase(obj);		
	}
	
	/**
	 * Returns the activity; inside the anonymous Runnables "this" would be the Runnable.
	 */
	private MainActivity getContext(){
		return this;
	}
	
	public void exec_onclick(View obj){		
		try{			
			int id = obj.getId();
			switch (id) {			
			case R.id.cmdConti:
				// The constant is the TypeReport handed to the target screen, which passes it on to
				// CFDBManager queries. The button text becomes the screen title.
				GridActivityBase.startActivity(getContext(), GridActivity.class, CFDBManager.GESTIONE_CONTI, ((Button)obj).getText().toString());
				break;
			case R.id.cmdCassa:
				GridActivityBase.startActivity(getContext(), GridActivity.class, CFDBManager.GESTIONE_COD_CASSA, ((Button)obj).getText().toString());
				break;
			case R.id.cmdMovimenti:
				GridActivityBase.startActivity(getContext(), GridActivity.class, CFDBManager.GESTIONE_MOVIMENTI, ((Button)obj).getText().toString());
				break;			
			case R.id.cmdAddItem:
				// Opened with type 0 and no filter, so MovimentoActivity returns to the home
				// screen after saving.
				GridActivityBase.startActivity(getContext(), MovimentoActivity.class, 0, ((Button)obj).getText().toString());
				break;				
			case R.id.cmdEstratto:
				GridActivityBase.startActivity(getContext(), FilterActivity.class, CFDBManager.REPORT_MOVIMENTI, ((Button)obj).getText().toString());
				break;	
			case R.id.cmdTabEntUsc:
				GridActivityBase.startActivity(getContext(), FilterActivity.class, CFDBManager.TABULATO_USCITE, ((Button)obj).getText().toString());
				break;	
			case R.id.cmdRiepPerCateg:
				GridActivityBase.startActivity(getContext(), FilterActivity.class, CFDBManager.RIEPILOGO_PER_CATEGORIA, ((Button)obj).getText().toString());
				break;	
			case R.id.cmdStatAnnuali:
				GridActivityBase.startActivity(getContext(), FilterAnnoActivity.class, CFDBManager.STATISTICHE_ANNUALI, ((Button)obj).getText().toString());
				break;	
			case R.id.cmdEsporta:
				GridActivityBase.startActivity(getContext(), FilterActivity.class, CFDBManager.ESPORTA_MOVIMENTI, ((Button)obj).getText().toString());
				break;	
			case R.id.cmdImporta:
				// The file type is passed to SelezioneFileActivity as a string. The boolean selects
				// the save or the open mode of that dialog.
				SelezioneFileActivity.openSaveDialog(getContext(), false,String.valueOf(SaveOpenDialogManager.TYPE_IMPORT_CSV));
				break;
			case R.id.cmdBackup:
				SelezioneFileActivity.openSaveDialog(getContext(), true,String.valueOf(SaveOpenDialogManager.TYPE_BACKUP));
				break;
			case R.id.cmdRestore:
				DialogForm.ShowConfirm(getContext(), ((Button)obj).getText().toString(), 
							getResources().getString(R.string.conferma_restore),
							KEY_RESTORE, getContext());
				break;
			case R.id.cmdDelete:
				DialogForm.ShowConfirm(getContext(), ((Button)obj).getText().toString(), 
						getResources().getString(R.string.conferma_delete),
						KEY_DELETE, getContext());
				break;
			case R.id.cmdInfo:
				Intent msg = new Intent(getContext(),
						ViewerActivity.class);
				startActivity(msg);
				break;
			}
		} catch (Exception e) {
			DialogForm.ShowError(this, e);			
		}
	}
	
	ProgressDialog waitDlg = null;
	protected void inizializzaDatabase(View obj ) {
		// Shown before the worker starts; every path below dismisses it before running the action.
		final ProgressDialog dlg = ProgressDialog.show(this, this.getTitle(), getResources().getString(R.string.progress_attendere));
		try{
			final CFDBManager db = new CFDBManager(this);
			Thread thr = new Thread(new Runnable() {
				
				@Override
				public void run() {
					try{ 		
						db.getDescCassa(1L);
						db.inizializzaCodici();
						// attende la fine dell'aggiornamento del database
						while (CFDBManager.agg_db){
							
						}
						dlg.dismiss();
						// The action touches views and starts activities, so it is posted back to
						// the main thread instead of run on the worker.
						gestore.post(new Runnable() {
												
							@Override
							public void run() {					
								exec_onclick(obj);
							}
						});
						
					} catch (final Exception e){
						// As below: the wait ends and the action still runs, after the error is shown.
						dlg.dismiss();
						gestore.post(new Runnable() {
							@Override
							public void run() {
								DialogForm.ShowError(getContext(), e);
								exec_onclick(obj);
							}
						});
					}
				}
			});
			
			thr.start();
		}catch (Exception e){
			// If setup cannot even start, the action still runs, directly and without database
			// setup.
			if (dlg!= null)
				dlg.dismiss();
			exec_onclick(obj);
		}
	}
	@Override
	public void OnYes(String key) {
		try{
			// The key is the int given to ShowConfirm, returned as a string.
			int id = Integer.valueOf( key );
			switch (id) {
			case KEY_RESTORE:
				SelezioneFileActivity.openSaveDialog(this, false,String.valueOf(SaveOpenDialogManager.TYPE_BACKUP));
				break;
			case KEY_DELETE:
				// The delete flow opens a filter screen with DELETE_MOVIMENTI as its report type.
				GridActivityBase.startActivity(this, FilterActivity.class, CFDBManager.DELETE_MOVIMENTI, 
						getResources().getString(R.string.menu_delete));
				break;
			}
		} catch (Exception e) {
			DialogForm.ShowError(this, e);
		}
	}
}
