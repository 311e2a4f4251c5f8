/*
 * Lets the user pick a directory and a file name, to save or to open a file of a given type.
 * openSaveDialog starts it with no directory, so the first listing holds only the app's internal
 * files directory and, when external storage is available, the SD root. Tapping a directory or an
 * up entry calls openDir with the new directory and keeps the typed name in BagProperties, while
 * tapping a file copies its name into the text box. OK then saves, asking before it overwrites, or
 * opens, through SaveOpenDialogManager. Another button creates a subdirectory through an input
 * dialog.
 */
package zenratra.com.contofamiglia.form;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import zenratra.com.contofamiglia.R;
import zenratra.com.contofamiglia.adapter.FileAdapter;
import zenratra.com.contofamiglia.contract.IDialogConfirm;
import zenratra.com.contofamiglia.contract.IDialogInput;
import zenratra.com.contofamiglia.contract.IItemSelected;
import zenratra.com.contofamiglia.util.CallerManager;
import zenratra.com.contofamiglia.util.DialogForm;
import zenratra.com.contofamiglia.util.FileSystemHelper;
import zenratra.com.contofamiglia.util.SaveOpenDialogManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelezioneFileActivity  extends ActivityBase implements IItemSelected, IDialogInput, IDialogConfirm {
    /**
     * Ids handed to the input and confirm dialogs, which onInput and OnYes match to decide what to
     * do.
     */
    private final int KEY_CREA_DIR = 131073;
    private final int KEY_SALVA_FILE = 131074;
    protected Button cmdOk = null;
    protected Button cmdAnnulla = null;
    protected EditText txtFilename = null;
    List<String> dati  = null;
    ListView lstFiles = null;

    public static void openSaveDialog(Context ctx, boolean save, String fileType) {
        openSaveDialog(ctx, save, fileType,  "");
    }

    /**
     * Save mode is passed as the string "1" or "0", and the parent directory, file and bag all
     * start empty.
     */
    public static void openSaveDialog(Context ctx, boolean save, String fileType,  String args) {
        Intent intent = new Intent(ctx, SelezioneFileActivity.class);
        intent.putExtra(KEY_PARENT_DIR, "");
        intent.putExtra(KEY_FILE, "");
        intent.putExtra(KEY_SAVE, save ? "1" : "0");
        intent.putExtra(KEY_BAG, "");
        intent.putExtra(KEY_TYPE, fileType);
        intent.putExtra(KEY_FILTER, args);
        ctx.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.openfile);
        try {
            inizializza();
            SaveOpenDialogManager.Init( this);
        } catch (Exception e) {
            DialogForm.ShowError(this, e);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // OK needs an open directory plus either a selected entry or a typed name.
        cmdOk.setEnabled((Selected.length()>0 || BagProperties.length() > 0) && ParentDir.length()>0);
    }

    private void inizializza() throws Exception {
        String pRoot = FileSystemHelper.addDirSep(getFilesDir().getAbsolutePath());
        cmdOk = (Button) findViewById(R.id.cmdSalva);
        cmdAnnulla  = (Button) findViewById(R.id.cmdAnnulla);
        txtFilename = (EditText) findViewById(R.id.txtFilename);

        txtFilename.addTextChangedListener( new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) {
                cmdOk.setEnabled((txtFilename.getText().toString().length()>0) && ParentDir.length()>0);
                // Copies the typed name into BagProperties, so it is kept when openDir is called
                // for another directory.
                BagProperties = txtFilename.getText().toString();
            }
        });
        // Setting the text fires the watcher above, which is why the watcher is registered first.
        txtFilename.setText(BagProperties);
        cmdOk.setEnabled((Selected.length()>0 || BagProperties.length() > 0) && ParentDir.length()>0);

        lstFiles = (ListView) findViewById(R.id.lstFiles);
        // carico contenuto directory
        dati = getContenutoDir(ParentDir);
        // The adapter gets this activity, whose getIdSelected returns Selected.
        FileAdapter adp = new FileAdapter(this, dati, this);
        lstFiles.setAdapter(adp);
        lstFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Selected = dati.get(pos);
                // Redraws the rows so the adapter can show the new Selected.
                lstFiles.invalidateViews();

                // The branches are checked in order. A directory opens. The up entry at the
                // internal root goes back to the root listing. Any other up entry opens its
                // parent. Anything else is taken as a file.
                if (FileSystemHelper.isDirectory(Selected)) {
                    BagProperties = txtFilename.getText().toString();
                    openDir(getParent(), Selected);
                }
                else if ( Selected.equals(pRoot+FileSystemHelper.DIR_UP)) {
                    openDir(getParent(), "");
                }
                else if ( FileSystemHelper.getNameFile(Selected).equals(FileSystemHelper.DIR_UP)) {
                    String dest = "";
                    // Keeps all but the last two segments: a path /data/x/y/ followed by the up
                    // entry splits into "", data, x, y and the entry, which leaves /data/x/. With
                    // two or fewer segments dest stays empty, and the root listing opens.
                    String [] ar =  Selected.split(File.separator);
                    if (ar!=null && ar.length > 2) {
                        for (int x=0; x<ar.length-2; x++) dest += ar[x] + File.separator;
                    }
                    BagProperties = txtFilename.getText().toString();
                    openDir(getParent(), dest);
                } else {
                    txtFilename.setText(FileSystemHelper.getNameFile(Selected));
                    BagProperties = txtFilename.getText().toString();
                    cmdOk.setEnabled(true);
                }
            }
        });
        // The title shows the app name with the save or open label.
        if (SaveDialog)  this.setTitle(getResources().getString(R.string.app_name) + " [" + getResources().getString(R.string.dialog_salva) + "]");
        else  this.setTitle(getResources().getString(R.string.app_name) + " [" + getResources().getString(R.string.dialog_apri) + "]");
    }

    /**
     * An empty dir means the root listing, not a directory read.
     */
    private List<String> getContenutoDir(String dir) throws Exception {
        List<String> buffer = null;
        if (dir.length()>0) {
            buffer = FileSystemHelper.getFiles(dir);
        }
        else {
            buffer = new ArrayList<String>();
            String pRoot = FileSystemHelper.addDirSep(getFilesDir().getAbsolutePath());
            buffer.add(FileSystemHelper.addDirSep(pRoot));
            if (FileSystemHelper.storageEsternoDisponibile(false)) {
                String pSD = FileSystemHelper.addDirSep(FileSystemHelper.getPathNameRootSD());
                buffer.add(pSD);
            }
        }
        return buffer;
    }

    public void cmd_onclick(View v) {
        try
        {
            int id = v.getId();
            switch (id) {
                case R.id.cmdAnnulla:
                    CallerManager.goMainActivity(this, FileType);
                    break;

                case R.id.cmdSalva:
                    String path = FileSystemHelper.addDirSep(ParentDir) + txtFilename.getText().toString();
                    if (SaveDialog) {
                        // Existence is tested on the path with the type's extension added by
                        // aggExt, while salvaFile receives the path as typed.
                        File f = new File(SaveOpenDialogManager.aggExt( path, FileType));
                        if (f.exists()) {
                            // A confirmed overwrite comes back through OnYes with KEY_SALVA_FILE.
                            DialogForm.ShowConfirm(this, getResources().getString(R.string.title_salva_file),
                                    getResources().getString(R.string.msg_file_gia_esistente), KEY_SALVA_FILE, this);
                        } else salvaFile(path);
                    } else leggiFile(path);
                    break;

                case R.id.cmdNewDir:
                    // The prompt is the button's content description, and the name the user enters
                    // arrives in onInput.
                    DialogForm.ShowInput(this, v.getContentDescription().toString(), KEY_CREA_DIR, this);
                    break;


            }
        }
        catch (Exception ex)
        {
            DialogForm.ShowError(this, ex);
        }
    }

    private void leggiFile(String path) throws Exception {
    	SaveOpenDialogManager.leggiFile(this, path, FileType, Filter);
    }

    private void salvaFile(String path) throws Exception {
    	SaveOpenDialogManager.salvaFile(this, path, FileType, Filter);
    }

    @Override
    public String getIdSelected() {
        return Selected;
    }

	@Override
	public void onInput(int key, String input) {
        switch (key) {
            case  KEY_CREA_DIR:
                try {
                    String path = FileSystemHelper.addDirSep(ParentDir) + input;
                    // If createSubDir returns false, this becomes an error message that names the
                    // path.
                    if (!FileSystemHelper.createSubDir(path))
                        throw new Exception(getResources().getString(R.string.mg_error_crea_dir) + " [" + path+ "]");
                    // Reopens the current directory so its listing includes the new folder.
                    openDir(getParent(), FileSystemHelper.addDirSep(ParentDir));
                } catch (Exception e) {
                    DialogForm.ShowError(this, e);
                }
                break;
        }
	}

    @Override
    public void OnYes(String key) {
        // The key must be the decimal form of a dialog id such as KEY_SALVA_FILE. It is parsed
        // before any try, so a non-numeric key throws out of this method.
        int id  = Integer.valueOf(key);
        switch (id)  {
            case KEY_SALVA_FILE:
                try {
                    // Rebuilds the path from the current text, so the file saved is the name now
                    // in the box.
                    String path = FileSystemHelper.addDirSep(ParentDir) + txtFilename.getText().toString();
                    salvaFile(path);
                } catch (Exception e) {
                    DialogForm.ShowError(this, e);
                }
                break;

        }
    }
}
