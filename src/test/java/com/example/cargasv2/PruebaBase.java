/*
 * Shared set-up for the Robolectric tests. Each test gets a fresh ServidorPhp on a free port,
 * system properties that give the app the server address and the ping command, and a writable
 * handle on the same BaseDeDatosLocal database the app opens. The helpers drive the app as a user
 * would: open a screen, click a button by its text, advance or drain the main looper, and follow
 * the intent a screen started. A test may change the properties after iniciar, and they stay set
 * until the next test's iniciar overwrites them.
 */
package com.example.cargasv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servidor.ServidorPhp;

/** Starts the server stand-in on a free port and points the app at it and at a local ping. */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaBase {

    ServidorPhp servidor;
    SQLiteDatabase db;

    @Before
    public void iniciar() throws Exception {
        servidor = new ServidorPhp();
        System.setProperty("cargasv2.servidor", servidor.direccion());
        System.setProperty("cargasv2.ping", "ping -c 1 127.0.0.1");
        // Uses the same name and version 4 as MainActivity, so the tests and the app share one
        // file and schema.
        db = new BaseDeDatos(RuntimeEnvironment.getApplication(), "BaseDeDatosLocal", null, 4).getWritableDatabase();
    }

    @After
    public void detener() {
        // Runs after every test, including failed ones, so each server is stopped before the next
        // is started.
        servidor.detener();
    }

    /** The catalog as PausaInicio stores it, and jperez logged in. */
    void sesion() {
        // These are plain inserts, so calling sesion twice duplicates every row. The Temporal row
        // is the logged-in user, with id '1' and the log-in name.
        db.execSQL("insert into Usuario values ('1', 'Juan Perez', 'jperez', '1234')");
        db.execSQL("insert into Unidad values ('1', 'ECO-101', 'A', 'ABC-123')");
        db.execSQL("insert into Zona values ('1', 'Norte', 'R1', '1')");
        db.execSQL("insert into Temporal (NombreUsu, id_usuario) values ('jperez', '1')");
    }

    long contar(String tabla, String donde) {
        // donde is a raw SQL condition without the word where. A null donde counts every row.
        return DatabaseUtils.queryNumEntries(db, tabla, donde);
    }

    /** Runs the main looper until the condition holds, ten seconds at most. */
    static void esperar(BooleanSupplier condicion) throws InterruptedException {
        // Up to 200 rounds of 50 ms of real sleep give background threads wall-clock time. Each
        // round then drains the main looper so their posted results are applied. The final assert
        // fails the test if the condition never held.
        for (int i = 0; i < 200 && !condicion.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condicion.getAsBoolean());
    }

    static void pasar(long milisegundos) {
        // Advances the paused main-looper clock and runs the delayed posts that fall due. It does
        // not sleep, so work on other threads is not awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milisegundos));
    }

    /** Clicks the button that shows this text, as a user would. */
    static void pulsar(Activity activity, String texto) {
        // If no button shows the text, buscar returns null and the click throws
        // NullPointerException.
        buscar(activity.getWindow().getDecorView(), texto).performClick();
    }

    /**
     * Searches depth-first, so the first matching Button in view order wins. Visibility is not
     * checked.
     */
    static View buscar(View vista, String texto) {
        if (vista instanceof Button && ((Button) vista).getText().toString().equals(texto)) {
            return vista;
        }
        for (int i = 0; vista instanceof ViewGroup && i < ((ViewGroup) vista).getChildCount(); i++) {
            View hallada = buscar(((ViewGroup) vista).getChildAt(i), texto);
            if (hallada != null) {
                return hallada;
            }
        }
        return null;
    }

    /** Asserts that the activity started this screen, and opens it. */
    static <T extends Activity> T abrio(Activity activity, Class<T> pantalla) {
        // Consumes the next started intent, so each started screen can be checked only once. If
        // nothing was started, the following line throws NullPointerException.
        Intent siguiente = shadowOf(activity).getNextStartedActivity();
        assertEquals(pantalla.getName(), siguiente.getComponent().getClassName());
        // The screen is built with the captured intent, so any extras reach it.
        return Robolectric.buildActivity(pantalla, siguiente).setup().get();
    }

    static <T extends Activity> T abrir(Class<T> pantalla) {
        return Robolectric.buildActivity(pantalla).setup().get();
    }
}
