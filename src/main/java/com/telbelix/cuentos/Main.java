/*
 * Shows a fixed set of story categories as a grid and opens Cuentos for the one tapped. onCreate
 * builds six rows with bundled drawables and binds them through Adaptador. A tap passes the row's
 * URL as the "url" extra that Cuentos reads, then logs the category to analytics. A share button
 * sends a plain-text app link through the system chooser.
 */
package com.telbelix.cuentos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Main extends Activity {
/**
 * Filled once in onCreate. Grid positions equal list indices because the adapter wraps this same
 * list.
 */
protected List<Fila>           output         = new ArrayList<Fila>();
public static int imagenescargadas = 0;
public static GoogleAnalytics analytics;
public static Tracker tracker;

@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.categorias_main);
		
		//---------GA
	    analytics = GoogleAnalytics.getInstance(this);
	    tracker = analytics.newTracker("UA-00000000-0");
	    
	    tracker.enableExceptionReporting(true);
        tracker.setAppName("Cuenta Cuentos");
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
        
        tracker.setScreenName("Main_screen");
        
        tracker.setSessionTimeout(1);
        //----------
        
        
        output.add(new Fila(0, "Clasicos" , "http://lista.example/web/cuentos/clasicos.txt", getResources().getDrawable(R.drawable.clasicos),0));
		// Row indices 0 to 5 follow list order. Each URL contains one of the substrings that
		// Cuentos.backup maps to a fallback playlist, so a failed category load can retry.
		output.add(new Fila(1, "Otros"    , "http://lista.example/web/cuentos/otros.txt", getResources().getDrawable(R.drawable.otros),0));
		output.add(new Fila(2, "Fabulas"  , "http://lista.example/web/cuentos/fabulas.txt", getResources().getDrawable(R.drawable.fabulas),0));
		output.add(new Fila(3, "Princesas y hadas"    , "http://lista.example/web/cuentos/princesas.txt", getResources().getDrawable(R.drawable.princesas),0));
		output.add(new Fila(4, "Divertidos"  , "http://lista.example/web/cuentos/divertidos.txt", getResources().getDrawable(R.drawable.divertidos),0));
		output.add(new Fila(5, "Miedo"  , "http://lista.example/web/cuentos/miedo.txt", getResources().getDrawable(R.drawable.miedo),0));
		
		GridView listview;

		 listview = (GridView) findViewById(R.id.listView);
		 Adaptador nuevo = new Adaptador(this, output);
		 listview.setAdapter(nuevo);
		 nuevo.notifyDataSetChanged();
		 

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parentAdapter, View view,
					int position, long id) {
				Intent myIntent = new Intent(getApplicationContext(), Cuentos.class);
				// The key "url" must match the one Cuentos.onCreate reads. The application context
				// only supplies the package for the explicit target class.
				myIntent.putExtra("url", output.get(position).getUrl());
			  	
			  	startActivity(myIntent);
			  	// The category URL doubles as the analytics event label.
			  	String url      = output.get(position).getUrl();
			  	//--- GA
			    tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Main").setAction("entra_categoria").setLabel(url).build());
			  
				
			}
		});
		
		
		ImageButton btnShare;
	    btnShare = (ImageButton) findViewById(R.id.imageButton2);
	    btnShare.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View arg0) {

             // Same share text as in Cuentos, and only the analytics category differs.
             Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
             shareIntent.setType("text/plain");
             shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "App de Cuenta Cuentos");
             String shareBody = "Cuenta Cuentos App -> https://play.google.com/store/apps/details?id=com.telbelix.cuentos";
             shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
             startActivity(Intent.createChooser(shareIntent, "via"));
             
             tracker.send(new HitBuilders.EventBuilder()
             .setCategory("Main").setAction("compartir").setLabel("compartir_btn").build());
             
         }
		});
		
		
  }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is consumed with no action, and any other item falls through to
		// default handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Like the Cuentos version but increments Main's own counter, and only on success; it returns
	 * null on failure.
	 */
	public static Drawable LoadImageFromWebOperations(String url) {
		try {
			// Performs blocking network I/O, so Android requires it to run off the UI thread.
			InputStream is      = new URL(url).openStream();
			Drawable drawable   = Drawable.createFromStream(is, "src name");
			is.close();
			
			imagenescargadas++;
			return drawable;			
		} catch (Exception e) {
			return null;
		}
	};

}
