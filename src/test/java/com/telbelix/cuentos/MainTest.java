/*
 * Tests the category screen Main: the six cells with their names and images, reuse of a recycled
 * cell by Adaptador, the click that opens Cuentos with a list address, the share chooser and the
 * options menu. It also holds assertCompartir and assertEvento, which CuentosTest calls as well;
 * assertEvento reads back analytics hits that the stub Tracker writes to the log.
 */
package com.telbelix.cuentos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private Main main;
    private GridView grid;

    @Before
    public void abre() {
        main = Robolectric.buildActivity(Main.class).setup().get();
        grid = main.findViewById(R.id.listView);
    }

    @Test
    public void muestraLasSeisCategoriasConNombreEImagen() {
        // Expected names in grid order; the count must match the grid's children.
        String[] nombres = {"Clasicos", "Otros", "Fabulas", "Princesas y hadas", "Divertidos", "Miedo"};
        assertEquals(nombres.length, grid.getChildCount());
        for (int i = 0; i < nombres.length; i++) {
            View celda = grid.getChildAt(i);
            assertEquals(nombres[i], ((TextView) celda.findViewById(R.id.nombre)).getText().toString());
            assertNotNull(((ImageView) celda.findViewById(R.id.imagen)).getDrawable());
            // textView2 is the "new" label, and it stays hidden for all six categories.
            assertEquals(View.INVISIBLE, celda.findViewById(R.id.textView2).getVisibility());
        }
    }

    @Test
    public void unaCeldaRecicladaVuelveAMostrarLaEtiquetaDeNuevo() {
        // Row 0 has isnew 0 and row 1 has isnew 1, so the cell built for row 0 has its label
        // hidden.
        Adaptador adaptador = new Adaptador(main, Arrays.asList(new Fila(0, "a", "", null, 0), new Fila(1, "b", "", null, 1)));
        // Passing row 0's cell as the convertView makes getView(1, ...) reuse it, so it must turn
        // the label visible again.
        View celda = adaptador.getView(1, adaptador.getView(0, null, grid), grid);
        assertEquals(View.VISIBLE, celda.findViewById(R.id.textView2).getVisibility());
    }

    @Test
    public void tocarUnaCategoriaAbreCuentosConSuUrl() {
        // Position 2 is the third cell, Fabulas.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent abierto = shadowOf(main).getNextStartedActivity();
        assertEquals(Cuentos.class.getName(), abierto.getComponent().getClassName());
        assertEquals("http://lista.example/web/cuentos/fabulas.txt", abierto.getStringExtra("url"));
        // The category's list address must also go out as the label of the analytics hit.
        assertEvento("entra_categoria", "http://lista.example/web/cuentos/fabulas.txt");
    }

    @Test
    public void compartirAbreElSelector() {
        main.findViewById(R.id.imageButton2).performClick();
        assertCompartir(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void elMenuTieneAjustesYLosAtiende() {
        // A PopupMenu only supplies an empty Menu for onCreateOptionsMenu to fill.
        Menu menu = new PopupMenu(main, grid).getMenu();
        assertTrue(main.onCreateOptionsMenu(menu));
        assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
    }

    static void assertCompartir(Intent selector) {
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        // A chooser carries the real share intent in EXTRA_INTENT.
        Intent envio = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals("text/plain", envio.getType());
        assertEquals("App de Cuenta Cuentos", envio.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the end of the text is checked: the store address with the app's package.
        assertTrue(envio.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.telbelix.cuentos"));
    }

    /** The last analytics hit that the app sent holds this action and label. */
    static void assertEvento(String accion, String etiqueta) {
        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("Tracker");
        // Only the newest hit counts; with no hits logged, get(-1) throws.
        String ultimo = hits.get(hits.size() - 1).msg;
        // The stub logs the hit map's toString, so its fields appear as "action=..." and
        // "label=...".
        assertTrue(ultimo, ultimo.contains("action=" + accion) && ultimo.contains("label=" + etiqueta));
    }
}
