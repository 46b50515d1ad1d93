/*
 * Checks the attendance screen MainAsistencia under Robolectric. Each test runs with the session
 * rows, a granted fine-location permission, and a geocoder shadow that returns one address line
 * built from the latitude. One test feeds a GPS fix, registers, and follows the screens that open
 * afterwards. The other test covers the refusals: no coordinates, empty fields, and a second
 * record on the same day. Stored rows are read back directly through the db handle from
 * PruebaBase.
 */
package com.example.cargasv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** J8 attendance. */
@Config(shadows = AsistenciaTest.GeocoderDeCalle.class)
public class AsistenciaTest extends PruebaBase {

    /** A geocoder that knows one street at every point. */
    @Implements(Geocoder.class)
    public static class GeocoderDeCalle {
        /**
         * Ignores longitud and maximo and appends the latitude to a fixed street text, so the test
         * can tell which fix was geocoded. A fix at 19.5 ends in ", 19.5".
         */
        @Implementation
        protected List<Address> getFromLocation(double latitud, double longitud, int maximo) {
            Address calle = new Address(Locale.getDefault());
            calle.setAddressLine(0, "Av. Reforma 1, " + latitud);
            return Collections.singletonList(calle);
        }
    }

    /**
     * JUnit runs PruebaBase.iniciar first, so these session rows go into the same database file
     * the screen opens.
     */
    @Before
    public void conPermiso() {
        sesion();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Robolectric never shows the window, so the clock is told it is shown, as on a device. */
    private static MainAsistencia abrirAsistencia() {
        MainAsistencia asistencia = abrir(MainAsistencia.class);
        asistencia.reloj.onVisibilityAggregated(true);
        return asistencia;
    }

    /**
     * Fills route, unit and odometer with the values that the stored row is later compared
     * against.
     */
    private MainAsistencia llenar(MainAsistencia asistencia) {
        asistencia.txt_Ruta.setText("R1");
        asistencia.txt_Eco.setText("ECO-101");
        asistencia.txtOdometro.setText("500");
        return asistencia;
    }

    /**
     * SQLite's date() keeps only the YYYY-MM-DD part of fecha. This count therefore matches only
     * if fecha11 shows the day in that same format.
     */
    private long deHoy(MainAsistencia asistencia) {
        return contar("Asistencia", "date(fecha) = '" + asistencia.fecha11.getText() + "'");
    }

    @Test
    public void registraConLaUbicacionYMuestraLaCalle() {
        // Built through a controller rather than abrir, so the test can later destroy the activity
        // and check that its location listeners are gone.
        ActivityController<MainAsistencia> control = Robolectric.buildActivity(MainAsistencia.class).setup();
        MainAsistencia asistencia = control.get();
        asistencia.reloj.onVisibilityAggregated(true);
        // Usuario shows the log-in name from Temporal, while Tx_Nombre shows the user id '1'.
        assertEquals("jperez", asistencia.Usuario.getText().toString());
        assertEquals("1", asistencia.Tx_Nombre.getText().toString());
        // Advances the main looper one second, so work the screen posted with a delay has run
        // before the fix is fed.
        pasar(1000);

        Location fijo = new Location(LocationManager.GPS_PROVIDER);
        fijo.setLatitude(19.5);
        fijo.setLongitude(-99.25);
        ShadowLocationManager ubicacion = shadowOf(asistencia.getSystemService(LocationManager.class));
        ubicacion.simulateLocation(fijo);
        // The simulated fix is delivered through the main looper. The 10 ms idle lets tx_mensaje2
        // show "lat,long" and tx_mensaje show the geocoded line.
        pasar(10);
        assertEquals("19.5,-99.25", asistencia.tx_mensaje2.getText().toString());
        assertEquals("Av. Reforma 1, 19.5", asistencia.tx_mensaje.getText().toString());

        pulsar(llenar(asistencia), "Registrar asistencia");
        Cursor fila = db.rawQuery("select fecha, ubicacion, id_usuario, ruta, rutaAsignada, ECO, Odometro, sincronizar from Asistencia", null);
        assertTrue(fila.moveToFirst());
        // fecha must be the day shown in fecha11, a space, and a two-digit hh:mm:ss time.
        assertTrue(fila.getString(0).matches(asistencia.fecha11.getText() + " \\d\\d:\\d\\d:\\d\\d"));
        // rutaAsignada equals ruta here, and sincronizar starts at '0', so the row counts as
        // pending for upload.
        assertEquals("19.5,-99.25|1|R1|R1|ECO-101|500|0", String.join("|", fila.getString(1), fila.getString(2),
                fila.getString(3), fila.getString(4), fila.getString(5), fila.getString(6), fila.getString(7)));
        MainPausaAsistencia pausa = abrio(asistencia, MainPausaAsistencia.class);
        control.destroy();
        // Destroying the screen must unregister every location listener. The back-press path below
        // is checked the same way.
        assertTrue(ubicacion.getLocationUpdateListeners().isEmpty());
        MainAsistencia dejada = abrirAsistencia();
        dejada.onBackPressed();
        // The 1000 ms idle also fires the 650 ms delay of the pause opened after registering,
        // which must then start MainInicio.
        pasar(1000);
        abrio(pausa, MainInicio.class);
        assertTrue(shadowOf(dejada.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void sinCoordenadasOCamposVaciosNoRegistraYSoloUnaVezAlDia() {
        MainAsistencia asistencia = llenar(abrirAsistencia());
        // No fix has been fed and no earlier row exists, so the screen refuses with a toast and
        // writes nothing, even with all fields filled.
        pulsar(asistencia, "Registrar asistencia");
        assertEquals("OBTENIENDO COORDENADAS", ShadowToast.getTextOfLatestToast());
        assertEquals(0, contar("Asistencia", null));

        // An old, already synced row dated on a past day. It must not block today's record, and
        // its ubicacion is what the next record stores, because no fix is fed in this test.
        db.execSQL("insert into Asistencia (fecha, ubicacion, id_usuario, sincronizar) values ('2000-01-01 08:00:00', '19.1,-99.1', '1', '1')");
        asistencia = abrirAsistencia();
        pulsar(asistencia, "Registrar asistencia");
        // Coordinates are now available, so the empty route fields are the reason for the refusal.
        assertEquals("Verifica que los todos los campos esten correctos", ShadowToast.getTextOfLatestToast());
        assertEquals(0, deHoy(asistencia));

        pulsar(llenar(asistencia), "Registrar asistencia");
        // The new row takes the old row's coordinates and is stored as pending.
        assertEquals(1, contar("Asistencia", "ubicacion = '19.1,-99.1' and sincronizar = '0'"));

        asistencia = llenar(abrirAsistencia());
        pulsar(asistencia, "Registrar asistencia");
        // A fresh screen on the same day is refused, and deHoy still counts one row. Only one
        // record per day is kept.
        assertEquals("Tu Asistencia ya a sido Registrada :D", ShadowToast.getTextOfLatestToast());
        assertEquals(1, deHoy(asistencia));
    }
}
