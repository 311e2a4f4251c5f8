/*
 * Shows a text file in pages of 25000 bytes: the readme asset when FileSelected is empty,
 * otherwise that file. Each page change reopens the source and reads it from the start, so pag is
 * the only state kept between clicks.
 */
package zenratra.com.contofamiglia.form;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import zenratra.com.contofamiglia.R;
import zenratra.com.contofamiglia.util.CallerManager;
import zenratra.com.contofamiglia.util.DialogForm;
import zenratra.com.contofamiglia.util.TextEncoding;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ViewerActivity extends ActivityBase {
    protected int pag = 0;
	protected Button cmdChiudi = null;
	protected Button cmdAvanti = null;
	protected Button cmdIndietro = null;
	protected TextView lblPagina = null;

    /**
     * Lets the anonymous listeners pass the activity, because this inside them refers to the
     * listener.
     */
    protected ActivityBase getActivity() {
        return this;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);
		try {
			setContentView(R.layout.leggimi);		
			cmdChiudi = (Button) findViewById(R.id.cmdChiudiViewer);
			cmdAvanti = (Button) findViewById(R.id.cmdAvanti);
			cmdIndietro = (Button) findViewById(R.id.cmdIndietro);
			lblPagina = (TextView) findViewById(R.id.lblPagina);

			cmdChiudi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
                    CallerManager.goMainActivity(getActivity(), CallerManager.PAGE_HOME);
				}
			});

			cmdAvanti.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					pag++;
					leggiBodyFile(pag );
				}
			});
			
			cmdIndietro.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (pag >0) {
						pag --;
						leggiBodyFile(pag );
					}
				}
			});
			
			leggiBodyFile(pag);
		} catch (Exception e) {
			DialogForm.ShowError(this, e);
		}
	}
	
	private void leggiBodyFile(int pg ) {
		InputStream pf = null ;
		 try {
			 long lx = 0;
			 int totPg = 1;
			 try {
				 TextView txt = (TextView)findViewById(R.id.txtViewer);
				 if (FileSelected.length()==0) pf = getAssets().open("leggimi.txt");
				 else { 
					 File f = new File(FileSelected);
					 lx = f.length(); 
					 // A file of 60000 bytes gives 60000/25000 + 1 = 3 pages. An exact 50000 bytes
					 // also gives 3 pages, and the last one reads nothing.
					 totPg = (int)(lx / 25000) + 1;
					 pf =  new FileInputStream(FileSelected);
				 }
				 // For the asset lx stays 0, so both buttons stay off and only its first 25000
				 // bytes show.
				 cmdAvanti.setEnabled(lx > 25000 && pg+1<totPg );
				 cmdIndietro.setEnabled(lx > 25000 && pg>0 );
				 byte [] buffer = new byte[25000];
				 byte[] tmp = new byte[25000];
				 // salto le pagine precedenti
				 for (int x=0; x< pg; x++) pf.read(tmp);
				 int c = pf.read(buffer);
				if (c >0) txt.setText(TextEncoding.GetString(buffer).trim().replace('\r', ' '));
				else {
					cmdAvanti.setEnabled(false);
					txt.setText("");
				}
				lblPagina.setText(String.valueOf(pg+1) + String.format(" %s ", getResources().getString(R.string.label_of))  + totPg );
			} catch (Exception e) {
				DialogForm.ShowError(this, e);
			}
		 } finally {
			 if (pf!=null) try{pf.close();}catch(IOException e){};
		 }
	}	 
	
}
