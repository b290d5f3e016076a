/*
 * Loads one category's video list from the URL in the starting Intent and shows it as a searchable
 * grid. onCreate starts a ParseSite background task through inicia, along with a Handler poller
 * that first runs after 2 s and then every 500 ms. The task appends rows to the shared output list
 * and bumps a static thumbnail counter. The poller builds the grid on its first pass with data,
 * refreshes it on each pass, and calls fin once loading ends. When the first task ends with no
 * item count, backup starts one retry on a fallback playlist, and fin may show an interstitial ad
 * loaded by cargapubli.
 */
package com.telbelix.cuentos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class Cuentos extends Activity {
	public Dialog                  pd;
	String                         sitio       = "http://www.youtube.com";
	/**
	 * The ParseSite worker appends to this list while the adapter, click handlers and search read
	 * it on the UI thread. Rows are never removed, so a retry appends after earlier rows.
	 */
	protected List<Fila>           output      = Collections.synchronizedList(new ArrayList<Fila>());
	/**
	 * True until the grid, its listeners and the banner are set up. actualiza and the poller both
	 * clear it, so that setup runs once.
	 */
	boolean                        inicio      = true;
	boolean                        top         = false;
	boolean                        fin         = true;
	int                            pagina      = 0;
	/**
	 * Set by the worker once a row exists. Until then the poller skips all adapter work, because
	 * nuevo is still null.
	 */
	boolean                        cargando    = false;
	int                            items       = 0;
	/**
	 * Length of the last parsed video array, reset to 0 at each task start. The poller compares it
	 * with imagenescargadas.
	 */
	int                            total_items = 0;
	int                            actualizaciones = 0;
	List<Fila>                     nueva       = new ArrayList<Fila>();
	/**
	 * Retry state: "e" means no retry has started, while "a" or a fallback URL means one has.
	 */
	public String                  backup      = "e";
	/**
	 * Set when parsing fails while backup holds a fallback URL, so the poller can stop without
	 * waiting for thumbnails.
	 */
	boolean                        petao       = false;
	private Handler                mHandler    = new Handler();
	Bitmap                         drawable;
	GridView                       listview;
	EditText                       busqueda;
	private GridView               lv1;
	File sdCard        = Environment.getExternalStorageDirectory();
	String result_url;
	/**
	 * Static count of thumbnail attempts in the current task, incremented by
	 * LoadImageFromWebOperations on the worker thread.
	 */
	static int imagenescargadas = 0;
	Adaptador nuevo;
	ProgressBar cargar;
	private TextView loading;
	public static GoogleAnalytics analytics;
	public static Tracker tracker;
	public boolean publi_loaded = false;
	
	
	private AdView adView;
	private InterstitialAd interstitial;

	   @Override
	public void onCreate(Bundle savedInstanceState)
	  {
	    super.onCreate(savedInstanceState);
	    
	    Bundle bundle   = getIntent().getExtras();
	    // The starting Intent must carry a "url" extra, as Main's click handler supplies. With no
	    // extras at all, bundle is null.
	    String url      = bundle.getString("url");

	    

	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.activity_main);
	    
	    cargar = (ProgressBar) findViewById(R.id.actualizabar);
	    cargar.setVisibility(View.VISIBLE);
	    
	    loading = (TextView) findViewById(R.id.actualiza);
	    loading.setVisibility(View.VISIBLE);
	    
	    // Removing the callback first leaves a single pending poller before the 2 s first run.
	    mHandler.removeCallbacks(mUpdateTimeTask);
	    mHandler.postDelayed(mUpdateTimeTask, 2000);
	    
	    //---------GA
	    analytics = GoogleAnalytics.getInstance(this);
	    tracker = analytics.newTracker("UA-00000000-0");
	    
	    tracker.enableExceptionReporting(true);
        tracker.setAppName("Cuenta Cuentos");
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
        
        tracker.setScreenName("Cuentos_Screen");
        
        tracker.setSessionTimeout(1);
        //----------


	    
	    ImageButton btnShare;
	    btnShare = (ImageButton) findViewById(R.id.imageButton);
	    btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "App de Cuenta Cuentos");
                String shareBody = "Cuenta Cuentos App -> https://play.google.com/store/apps/details?id=com.telbelix.cuentos";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "via"));
                
                tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Cuentos").setAction("compartir").setLabel("compartir_btn").build());
                
            }
		});
	    
	    
	    // The connectivity check below does not stop this task. With no network, the dialog's only
	    // button finishes the activity.
	    inicia(url);
	    
	    //---------chequeando red
		ConnectivityManager cm =
		        (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		    alertDialog.setTitle(getString(R.string.adver));
		    alertDialog.setMessage(getString(R.string.internet));
		    alertDialog.setIcon(R.drawable.logo1);
		    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,"OK", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	finish();
		    } });
		    
		    alertDialog.show();
		};
	
	interstitial = new InterstitialAd(this);
	interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	// The interstitial must exist before cargapubli runs. publi_loaded stays false until its load
	// callback fires.
	cargapubli();
	}
	
	/**
	 * Shows the interstitial only once it has loaded, and then only about 30% of the time, because
	 * Math.random() is uniform in [0,1) and exceeds 0.7 with probability 0.3.
	 */
	public void muestrapubli() {
		if (this.publi_loaded) {
			double num = Math.random();
			if (num > 0.7) interstitial.show();
			};
	};
	
	public void cargapubli() {
		
	    AdRequest ad = new AdRequest.Builder().build();
	    interstitial.loadAd(ad);
	    interstitial.setAdListener(new AdListener() {
	          @Override
	          public void onAdLoaded() {
	        	  Cuentos.this.publi_loaded = true;
	          }
	          
	          
	    });
	};
	
	public void inicia(String url) {
		Log.d("url", url);
		
		cargar.setVisibility(View.VISIBLE);
	    loading.setVisibility(View.VISIBLE);
		
		  new ParseSite().execute(url);
		
	 };
	 
	 
	 /**
	  * Retries with a fallback playlist mapped from the category URL. Setting backup to "a" first
	  * makes the retry check at the end of ParseSite skip later retries, so at most one retry
	  * happens per screen.
	  */
	 public void backup(String url) {
		 Log.d("cargando el backup", url);
		 this.backup = "a";
		 
		 // Matching is by substring, and a URL that matches none leaves backup as "a".
		 if (url.contains("http://lista.example/web/cuentos/clasicos.txt")) {
			 this.backup = "https://www.youtube.com/list_ajax?style=json&action_get_list=1&list=PL57F38DBD47DF9DB9";
		 } else if (url.contains("http://lista.example/web/cuentos/otros.txt")) {
			 this.backup = "https://www.youtube.com/list_ajax?style=json&action_get_list=1&list=PL2707B12F56FA3C1E";
		 } else if (url.contains("http://lista.example/web/cuentos/fabulas.txt")) {
			 this.backup = "https://www.youtube.com/list_ajax?style=json&action_get_list=1&list=PLA10BDA1347FACCAB";
		 } else if (url.contains("http://lista.example/web/cuentos/princesas.txt")) {
			 this.backup = "https://www.youtube.com/list_ajax?style=json&action_get_list=1&list=PL65B837BB9ABC8F78";
		 } else if (url.contains("http://lista.example/web/cuentos/divertidos.txt")) {
			 this.backup = "https://www.youtube.com/list_ajax?style=json&action_get_list=1&list=PL16E815317BDE6AF0";
		 } else if (url.contains("http://lista.example/web/cuentos/miedo.txt")) {
			 this.backup = "https://www.youtube.com/list_ajax?style=json&action_get_list=1&list=PL863B817FA26F654A";
		 };

		 
		 // This runs from ParseSite's worker thread, so the second task is started from there.
		 new ParseSite().execute(this.backup);
	 }
	 
	 
	 /**
	  * Stops the poller, hides the progress views and may show the ad. It is reached from the
	  * poller on the UI thread, so it may touch views.
	  */
	 public void fin(){
		
		 mHandler.removeCallbacks(mUpdateTimeTask);
		 cargar.setVisibility(View.GONE);
		 loading.setVisibility(View.GONE);
		 cargar.setProgress(100);
		 muestrapubli();
				 
	 };
	 
	 /**
	  * Wraps output in a new adapter, then wires the grid's item clicks, the search box and, on
	  * first use, the banner. Click positions index output directly, which holds while this
	  * unfiltered adapter is attached.
	  */
	 public void actualiza(){
			listview = (GridView)findViewById(R.id.listView1);
			nuevo = new Adaptador(this, output);
			listview.setAdapter(nuevo);
		  nuevo.notifyDataSetChanged();
		  
		  
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parentAdapter, View view,
						int position, long id) {
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(output.get(position).getUrl()));
					startActivity(myIntent);
					
					tracker.send(new HitBuilders.EventBuilder()
	                .setCategory("Cuentos").setAction("ver_cuento").setLabel(output.get(position).getNombre()).build());
	                
				}

				
			});
			
			 EditText myFilter = (EditText) findViewById(R.id.searchView);
		     // The poller calls actualiza only while inicio is true, so this watcher is added
		     // once. Each edit hands the text to buscartron.
		     myFilter.addTextChangedListener(new TextWatcher() {

		         public void afterTextChanged(Editable s) {
		        	  buscartron(s.toString());
		         }

		         public void beforeTextChanged(CharSequence s, int start,
		             int count, int after) {
		         }

		         public void onTextChanged(CharSequence s, int start,
		             int before, int count) {
		        	}
		     });
		     
		     
		     if (this.inicio) {
					 //Instanciamos un nuevo adView.
					 adView = new AdView(this);
					 adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
				     adView.setAdSize(AdSize.SMART_BANNER);
				     
				     // Agregamos el adView a nuestro layout específico.
					 LinearLayout adsview = (LinearLayout)findViewById(R.id.admob);
					 adsview.addView(adView);
					 
					 AdRequest adRequest = new AdRequest.Builder().build();

					 adView.loadAd(adRequest); 
					 
					 this.inicio = false;
			 };
			 
			
			
	 };
	 
	/**
	 * Downloads the JSON text at its first parameter and turns each entry of its "video" array
	 * into a row with a downloaded thumbnail. When nothing was counted, it triggers the fallback.
	 * It has no onPostExecute, so the UI sees progress only through the fields the poller reads.
	 */
	private class ParseSite extends AsyncTask<String, Void, Void> {
		
		@Override
		protected Void doInBackground(String... parametros) {
			
			imagenescargadas   = 0;
        	total_items  = 0;
        	cargar.setProgress(5);
        	
	        
	        try {
	        	DefaultHttpClient httpclient = new DefaultHttpClient();
		    	HttpGet httpget = new HttpGet(parametros[0]); 
		    	String result = "";
		    	// A read error leaves result partial or empty. The JSONObject constructor below
		    	// then throws, and the outer catch handles it.
		    	try {
		    		InputStream is = httpclient.execute(httpget).getEntity().getContent(); //Hacemos la petición
		    		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		    		String line = null;
		    		while ((line = reader.readLine()) != null) {
		    			result = result + line;
		    		}
		    		reader.close();
		    	} catch(Exception e){
		    		e.printStackTrace();
		    	}
		    	httpclient.getConnectionManager().shutdown();
	        
	            JSONObject  json_data   = new JSONObject(result);
	            // A missing or non-array "video" key throws and is handled as a failure.
	            JSONArray   jArray      = json_data.getJSONArray("video");
	            
	            total_items = jArray.length();
	            cargar.setProgress(20);
	            
	            // Each thumbnail is fetched synchronously inside this loop, so rows become ready
	            // one image at a time. Html.fromHtml turns entities such as &amp; in titles into
	            // plain text.
	            for(int i=0; i<jArray.length(); i++) {
	        		//primero cargamos el title
	        		String nombre = ((JSONObject) jArray.get(i)).get("title").toString();
	        		//luego el url del video
	        		String url    = "https://www.youtube.com/watch?v="+((JSONObject) jArray.get(i)).get("encrypted_id");
	        		//luego el icono
	        		String img    = ((JSONObject) jArray.get(i)).get("thumbnail").toString();

	        		// Rows go into output from the worker thread; it is a synchronized list, as the
	        		// UI thread reads it meanwhile. items continues across calls, so row indices keep
	        		// counting after a retry.
	        		output.add(new Fila(items, Html.fromHtml(nombre).toString(), url, LoadImageFromWebOperations(img), 0));
	        		cargando         = true;
	        		items++;
	        	}
	            
	          // items is not reset between tasks, so this placeholder appears only while no task
	          // has added a row. It does not increment items.
	          if (items == 0) {
	        	  output.add(new Fila(items, "Sin resultados", "", null,0));
	        	  cargando = true;
	      	}
	        	
	        } catch (Exception e) {
		        e.printStackTrace();
		        
		        // "e" and "a" are one character long, so only a failure after a fallback URL was
		        // stored sets petao.
		        if (backup.length() > 2 ) {petao = true;}
		        
		        }

			  Log.d("total items", ""+total_items);
	        // Retries only from the first task, and only when the array was empty or the failure
	        // came before total_items was set. A failure inside the loop leaves total_items above
	        // 0.
	        if (total_items == 0 && backup.equals("e")) {backup(parametros[0]);}
			return null;
			
		}
		
		 
	 };
	
	
	
	
	
	
	/**
	 * Returns null on any error; the counter counts failed loads too, so the poller can finish.
	 */
	public static Drawable LoadImageFromWebOperations(String url) {
		try {
			InputStream is      = new URL(url).openStream();
			// Blocks the worker on network I/O. An image that fails to decode still counts as an
			// attempt.
			Drawable drawable   = Drawable.createFromStream(is, "src name");
			is.close();
			
			imagenescargadas++;
			return drawable;			
		} catch (Exception e) {
			imagenescargadas++;
			return null;
		}
	};
	
	
	//Chequeo si se habia terminado el proceso de carga del objetivo
	private Runnable mUpdateTimeTask = new Runnable() {
	       // mHandler was created on the UI thread, so this runs there. Each pass with data
	       // refreshes the grid so newly appended rows and images show.
	       public void run() {
	    	  Log.d("loop", imagenescargadas+"");
	    	  if (cargando) {
	    		  if (inicio) {
	    			  actualiza();
	    			  inicio = false;
	    		  }
	    		  nuevo.notifyDataSetChanged();
	    	  }
	    	  // Finishes once every thumbnail has been tried, when there is at least one item, or
	    	  // through petao. Otherwise it polls every 500 ms.
	    	  if ((Cuentos.imagenescargadas >= Cuentos.this.total_items && total_items > 0) || petao) {
	    		  // For 12 videos, 7 thumbnails tried means another poll is posted, while 12 tried
	    		  // ends loading.
	    		  Cuentos.this.fin();
	    	  } else {
	    		 
	    	
	    	  mHandler.postDelayed(this, 500); 
	    		  
	    	  };
	    	  
	    	  
	       }
	     };

	     /**
	      * Filters output by case-insensitive substring into a new list and shows it through a
	      * fresh adapter. For example, "lobo" matches a title containing "Lobo".
	      */
	     public void buscartron(String what){
	    	 final List temporal = new ArrayList();
	    	 int cont = 0;
	    	 for(int i=0; i<Cuentos.this.output.size(); i++){
	    		 if (output.get(i).getNombre().toLowerCase().contains(what.toLowerCase())) {
	    			 temporal.add(cont, output.get(i));
	    			 cont++;
	    			
	    		 };
	    	 };
	    	 
	    	 listview = (GridView) findViewById(R.id.listView1);
			 nuevo = new Adaptador(this, temporal);
			 listview.setAdapter(nuevo);
			 nuevo.notifyDataSetChanged();
	    	 
	    	 
	    	 // Replaces actualiza's click listener so positions index the filtered list. This
	    	 // listener sends no analytics event.
	    	 listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	 			public void onItemClick(AdapterView<?> parentAdapter, View view,
	 					int position, long id) {
	 				
	 				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(((Fila) temporal.get(position)).getUrl()));
	 			  startActivity(myIntent);
	 			  
	 				
	 			}
	 		});
	    	 
	     };
	     

	    
	/**
	 * Removing the callback keeps the poller from running against this activity after it is
	 * destroyed.
	 */
	public void onDestroy() {
		 mHandler.removeCallbacks(mUpdateTimeTask);
		 super.onDestroy();
	 }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the menu stays empty.
		return true;
	}
}
