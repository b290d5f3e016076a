/*
 * Tests the Cuentos screen against a list server that runs inside the test process on loopback.
 * Before each test, the server starts on a port the system picks. It serves a PNG for /img.png, a
 * 404 for /nada and a JSON video list for each other path, and it counts every request in pedidos.
 * Each test opens Cuentos with the list address in the "url" extra. It then pumps the main looper
 * through corre or cargada while the download runs on its own thread. Finally it checks the grid,
 * started intents, the no-network dialog, and the ad and analytics lines that the stub classes
 * write to the log.
 */
package com.telbelix.cuentos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Cuentos against a list server on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class CuentosTest {
    private HttpServer servidor;
    /**
     * Scheme, loopback address and port; video puts it into each thumbnail address, so the images
     * also come from this server.
     */
    private String base;
    /**
     * Counts every request the server handles, image requests included; the fallback test relies
     * on this to prove that only one request arrived.
     */
    private final AtomicInteger pedidos = new AtomicInteger();

    @Before
    public void arrancaServidor() throws Exception {
        // Port 0 makes the system pick a free port; a backlog of 0 takes the system default.
        servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + servidor.getAddress().getPort();
        // The path is resolved against the working directory, so the tests must run from the
        // module root.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable-nodpi/fabulas.png"));
        // The "/" context matches every path, so this one handler answers all requests.
        servidor.createContext("/", pedido -> {
            pedidos.incrementAndGet();
            String ruta = pedido.getRequestURI().getPath();
            // getPath drops the query, so /nada?de=... is handled as /nada; every path except
            // /img.png gets the text from lista, which is "no" for /nada.
            byte[] cuerpo = ruta.equals("/img.png") ? png : lista(ruta).getBytes(StandardCharsets.UTF_8);
            // Only /nada answers 404; an unknown path such as /x answers 200 with the non-JSON
            // body "no".
            pedido.sendResponseHeaders(ruta.equals("/nada") ? 404 : 200, cuerpo.length);
            try (OutputStream salida = pedido.getResponseBody()) {
                salida.write(cuerpo);
            }
        });
        servidor.start();
    }

    /**
     * The lobo title carries the entity &amp;, and the tests expect the app to show it as "&";
     * /sinimagen.txt points that title's thumbnail at /nada, so its image gets a 404.
     */
    private String lista(String ruta) {
        String lobo = video("El lobo &amp; los siete cabritos", "lobo0000001");
        switch (ruta) {
            case "/dos.txt": return "{\"video\":[" + lobo + "," + video("Caperucita Roja", "cape0000002") + "]}";
            case "/uno.txt": return "{\"video\":[" + lobo + "]}";
            case "/sinimagen.txt": return "{\"video\":[" + lobo.replace("/img.png", "/nada") + "]}";
            case "/vacio.txt": return "{\"video\":[]}";
            default: return "no";
        }
    }

    /**
     * The title goes into the JSON unescaped, so it must hold no double quote or backslash.
     */
    private String video(String titulo, String id) {
        return "{\"title\":\"" + titulo + "\",\"encrypted_id\":\"" + id + "\",\"thumbnail\":\"" + base + "/img.png\"}";
    }

    @After
    public void paraServidor() {
        // A delay of 0 stops the server without waiting for open exchanges.
        servidor.stop(0);
    }

    /**
     * setup() takes the activity through create, start and resume, so the download has already
     * begun when this returns.
     */
    private Cuentos abre(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Cuentos.class).putExtra("url", url);
        return Robolectric.buildActivity(Cuentos.class, intent).setup().get();
    }

    /** Runs the main looper in 500 ms steps while the download goes on in its own thread, until listo holds. */
    private static void corre(BooleanSupplier listo) throws InterruptedException {
        // Runs at most 200 rounds of a 50 ms real sleep (about 10 s in all), advancing the looper
        // clock 500 ms each round; it never fails on timeout, so callers assert afterwards.
        for (int i = 0; i < 200 && !listo.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
    }

    /** Runs the poller while the download goes on in its own thread, until the loading text hides. */
    private Cuentos cargada(String ruta) throws InterruptedException {
        // The screen shows its loading text until the list is in, so its hiding marks the end of
        // the load.
        Cuentos cuentos = abre(base + ruta);
        View cargando = cuentos.findViewById(R.id.actualiza);
        corre(() -> cargando.getVisibility() == View.GONE);
        assertEquals(View.GONE, cargando.getVisibility());
        // The progress bar must hide along with the text.
        assertEquals(View.GONE, cuentos.findViewById(R.id.actualizabar).getVisibility());
        // One more second runs work still queued after the loading views hide, before the caller
        // reads the grid.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return cuentos;
    }

    /**
     * getChildAt only counts cells that have been laid out, which covers every cell of these short
     * lists.
     */
    private static String nombre(GridView grid, int posicion) {
        return ((TextView) grid.getChildAt(posicion).findViewById(R.id.nombre)).getText().toString();
    }

    @Test
    public void cargaLaListaConTitulosEImagenes() throws Exception {
        GridView grid = cargada("/dos.txt").findViewById(R.id.listView1);
        assertEquals(2, grid.getChildCount());
        // The server sent "&amp;", so this checks that the app decodes the entity.
        assertEquals("El lobo & los siete cabritos", nombre(grid, 0));
        assertEquals("Caperucita Roja", nombre(grid, 1));
        for (int i = 0; i < 2; i++) {
            // Both thumbnails came from /img.png, so both cells must hold a drawable.
            assertNotNull(((ImageView) grid.getChildAt(i).findViewById(R.id.imagen)).getDrawable());
        }
    }

    @Test
    public void unaListaDeUnSoloCuentoTerminaDeCargar() throws Exception {
        // A single-entry list must still end loading and give exactly one cell.
        GridView grid = cargada("/uno.txt").findViewById(R.id.listView1);
        assertEquals(1, grid.getChildCount());
    }

    @Test
    public void unaImagenQueNoBajaNoDejaLaCargaSinTerminar() throws Exception {
        // The thumbnail answers 404, yet loading must still end and the cell keeps its title.
        GridView grid = cargada("/sinimagen.txt").findViewById(R.id.listView1);
        assertEquals(1, grid.getChildCount());
        // The failed image leaves the ImageView with no drawable.
        assertNull(((ImageView) grid.getChildAt(0).findViewById(R.id.imagen)).getDrawable());
    }

    @Test
    public void tocarUnCuentoAbreSuVideoYLoCuenta() throws Exception {
        Cuentos cuentos = cargada("/dos.txt");
        GridView grid = cuentos.findViewById(R.id.listView1);
        // Position 1 and id 1 select the second entry, Caperucita Roja.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent visto = shadowOf(cuentos).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, visto.getAction());
        // The watch address is built from the entry's encrypted_id.
        assertEquals("https://www.youtube.com/watch?v=cape0000002", visto.getDataString());
        // The analytics hit is read back from the log line that the stub Tracker writes.
        MainTest.assertEvento("ver_cuento", "Caperucita Roja");
    }

    @Test
    public void buscarFiltraSinMayusculasYAbreElCuentoFiltrado() throws Exception {
        Cuentos cuentos = cargada("/dos.txt");
        ((EditText) cuentos.findViewById(R.id.searchView)).setText("ROJA");
        // Lets the text change reach the filter and the grid.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        GridView grid = cuentos.findViewById(R.id.listView1);
        // "ROJA" matches "Caperucita Roja" with case ignored; the lobo title has no "roja", so one
        // cell is left.
        assertEquals(1, grid.getChildCount());
        assertEquals("Caperucita Roja", nombre(grid, 0));
        // Position 0 of the filtered grid must map to Caperucita, not to the first entry of the
        // full list.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("https://www.youtube.com/watch?v=cape0000002",
                shadowOf(cuentos).getNextStartedActivity().getDataString());
    }

    @Test
    public void compartirAbreElSelector() {
        // /nada is enough here, because the share button works without waiting for a list.
        Cuentos cuentos = abre(base + "/nada");
        cuentos.findViewById(R.id.imageButton).performClick();
        MainTest.assertCompartir(shadowOf(cuentos).getNextStartedActivity());
    }

    @Test
    public void sinRedAvisaYElOkCierraLaPantalla() {
        ConnectivityManager red = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(red).setActiveNetworkInfo(null);
        Cuentos cuentos = abre(base + "/nada");
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(cuentos.getString(R.string.adver), shadowOf(aviso).getTitle().toString());
        assertEquals(cuentos.getString(R.string.internet), shadowOf(aviso).getMessage().toString());
        assertEquals(R.drawable.logo1, shadowOf(aviso).getIconId());
        assertFalse(cuentos.isFinishing());
        // The test name calls the negative button the OK button, and pressing it must close the
        // screen.
        aviso.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the work that the click posted before isFinishing is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(cuentos.isFinishing());
    }

    @Test
    public void unaListaVaciaMuestraSinResultados() throws Exception {
        Cuentos cuentos = abre(base + "/vacio.txt");
        GridView grid = cuentos.findViewById(R.id.listView1);
        // Waits only until any cell appears, since no loading-text condition is used here.
        corre(() -> grid.getChildCount() > 0);
        assertEquals(1, grid.getChildCount());
        // An empty list yields a single placeholder cell instead of no cells.
        assertEquals("Sin resultados", nombre(grid, 0));
    }

    @Test
    public void unaDescargaFallidaProbaraLaListaDeRespaldoYTermina() throws Exception {
        // The list address sits in the query, so the server still sees /nada and answers 404.
        Cuentos cuentos = cargada("/nada?de=http://lista.example/web/cuentos/fabulas.txt");
        // After the failed download, backup must hold this playlist address.
        assertEquals("https://www.youtube.com/list_ajax?style=json&action_get_list=1&list=PLA10BDA1347FACCAB",
                cuentos.backup);
        // A count of 1 means this server got only the failed list request and no image request.
        assertEquals(1, pedidos.get());
    }

    @Test
    public void poneElBannerUnaVezYPideElIntersticial() throws Exception {
        // The admob layout must hold exactly one child, so the banner is added only once.
        LinearLayout admob = cargada("/uno.txt").findViewById(R.id.admob);
        assertEquals(1, admob.getChildCount());
        assertTrue(admob.getChildAt(0) instanceof AdView);
        // The stub InterstitialAd logs one line for each loadAd call, so this checks that exactly
        // one interstitial was requested.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
    }
}
