package com.telbelix.cuentos;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app with Robolectric as its host: resolves the launcher intent as a launcher does,
 * starts that activity and prints the name of each category that its screen shows.
 * Run with: mvn -q test -Dtest=Arranque
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {
    @Test
    public void arranca() throws Exception {
        // Limiting the package keeps launcher activities of other installed apps out of the
        // resolution.
        Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(lanzador, 0).activityInfo;
        // A launcher starts an explicit intent, so the resolved component is set on it.
        lanzador.setClassName(info.packageName, info.name);
        Activity pantalla = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), lanzador)
                .setup().get();
        GridView grid = pantalla.findViewById(R.id.listView);
        // Only cells the grid has laid out are children, so this prints what fits on screen.
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println(((TextView) grid.getChildAt(i).findViewById(R.id.nombre)).getText());
        }
    }
}
