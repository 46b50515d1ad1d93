/*
 * Checks the fuel-load screen MainCargas in three areas. The first is the unit lookup, which fills
 * plates and zone and brings the last load from the server. The second is the live computation of
 * distance and total. The third is saving to Carga_gasolina. Before each test the session rows are
 * written and the server is given one load for ECO-101 ending at 12000 km. The last test makes the
 * ping slow or removes the network, and expects the no-connection label and disabled inputs.
 */
package com.example.cargasv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J5 unit lookup, J6 total and distance, J7 saving a fuel load. */
public class CargasTest extends PruebaBase {

    MainCargas cargas;

    @Before
    public void unidadConCarga() throws Exception {
        sesion();
        // The one server load: 30 litres at 22 each, 300 km from 11700 to 12000. Its km_carga is
        // what the lookup must show as the last odometer.
        servidor.agregarCargas("{\"Cargas\":[{\"unidad\":\"ECO-101\",\"fecha\":\"2026-12-01 10:00:00\",\"litros\":\"30\","
                + "\"p_litros\":\"22\",\"p_carga\":\"660\",\"km_carga\":\"12000\",\"km_anterior\":\"11700\",\"km_reco\":\"300\","
                + "\"rendimiento\":\"10\",\"semana\":\"48\",\"region\":\"Norte\",\"forma_pago\":\"---\",\"observacion\":\"Juan Perez\"}]}");
        cargas = abrir(MainCargas.class);
    }

    private void consultar(String unidad) {
        cargas.txUnidad.requestFocus();
        cargas.txUnidad.setText(unidad);
        // Types the unit into a focused field and presses the lookup button. When the server is
        // involved the result may arrive later, so callers wait with esperar.
        pulsar(cargas, "Consultar ruta");
    }

    private static String texto(TextView vista) {
        return vista.getText().toString();
    }

    private static void enter(TextView vista) {
        // Sends a single Enter key-down event and no key-up.
        vista.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private void odometro(String km) {
        cargas.txtOdometroUltimo.setText(km);
        enter(cargas.txtOdometroUltimo);
        // After Enter, a 100 ms idle lets the screen's posted updates of txRecorrido run.
        pasar(100);
    }

    private int colorRecorrido() {
        // The background must be a GradientDrawable, otherwise the cast throws ClassCastException.
        // Only its default fill colour is read.
        return ((GradientDrawable) cargas.txRecorrido.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void consultaCalculaYGuardaLaCarga() throws Exception {
        assertEquals("Juan Perez", texto(cargas.NombreUsuario));
        consultar("ECO-101");
        // The lookup result arrives asynchronously, so the test polls until the last odometer
        // shows 12000.
        esperar(() -> texto(cargas.txUltimoOdometro).equals("12000"));
        assertEquals("ABC-123", texto(cargas.txPlacas));
        assertEquals("Norte", texto(cargas.txZona));
        assertEquals(View.VISIBLE, cargas.txZona.getVisibility());
        assertTrue(cargas.txtOdometroUltimo.isEnabled());

        // 12350 − 12000 = 350, shown as the double 350.0 on the green 0xFFA5D6A7 background.
        odometro("12350");
        assertEquals("350.0", texto(cargas.txRecorrido));
        assertEquals(0xFFA5D6A7, colorRecorrido());

        cargas.txGasolina.setText("22.5");
        enter(cargas.txGasolina);
        enter(cargas.txLitros);
        pasar(100);
        // With litres still empty, the total shows the price alone, 22.5.
        assertEquals("22.5", texto(cargas.txTotal));
        cargas.txLitros.setText("40");
        // Losing focus on litres also recomputes the total: 40 × 22.5 = 900.0.
        cargas.txLitros.getOnFocusChangeListener().onFocusChange(cargas.txLitros, false);
        pasar(100);
        assertEquals("900.0", texto(cargas.txTotal));

        pulsar(cargas, "Guardar");
        Cursor fila = db.rawQuery("select unidad, litros, p_litros, p_carga, km_carga, km_anterior, km_reco, rendimiento,"
                + " region, forma_pago, observacion, sincro from Carga_gasolina", null);
        assertTrue(fila.moveToFirst());
        // rendimiento is distance over litres: 350.0 / 40 = 8.75. km_anterior is the server's last
        // odometer, observacion holds the same name as NombreUsuario, and sincro '0' marks the row
        // as pending. fecha and semana are not checked.
        assertEquals("ECO-101|40|22.5|900.0|12350|12000|350.0|8.75|Norte|---|Juan Perez|0",
                String.join("|", fila.getString(0), fila.getString(1), fila.getString(2), fila.getString(3), fila.getString(4),
                        fila.getString(5), fila.getString(6), fila.getString(7), fila.getString(8), fila.getString(9),
                        fila.getString(10), fila.getString(11)));
        // Saving opens PausaCargas, whose 650 ms delay then opens MainInicio.
        PausaCargas pausa = abrio(cargas, PausaCargas.class);
        pasar(1000);
        abrio(pausa, MainInicio.class);
    }

    @Test
    public void unidadSinCargasVaciaODesconocida() throws Exception {
        // A second unit that has no load on the server.
        db.execSQL("insert into Unidad values ('1', 'ECO-102', 'B', 'XYZ-987')");
        consultar("ECO-101");
        esperar(() -> texto(cargas.txUltimoOdometro).equals("12000"));
        consultar("ECO-102");
        // Looking up a unit without loads, right after one with loads, must empty Carga_UO and
        // reset the last odometer to 0.
        esperar(() -> contar("Carga_UO", null) == 0);
        assertEquals("0", texto(cargas.txUltimoOdometro));

        // An unknown unit hides the plates and keeps the odometer field disabled. An empty unit
        // gets a toast of its own.
        consultar("ECO-999");
        assertEquals("Unidad no encontrada", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, cargas.txPlacas.getVisibility());
        assertFalse(cargas.txtOdometroUltimo.isEnabled());

        consultar("");
        assertEquals("Por favor Ingresa la Unidad", ShadowToast.getTextOfLatestToast());
        assertFalse(cargas.txtOdometroUltimo.isEnabled());
    }

    @Test
    public void recorridoNoPositivoOCampoVacioNoGuardan() throws Exception {
        consultar("ECO-101");
        esperar(() -> texto(cargas.txUltimoOdometro).equals("12000"));
        cargas.txGasolina.setText("22.5");
        cargas.txLitros.setText("40");
        // 11900 − 12000 = −100.0, so the background turns red (0xFFEF9A9A), the field is cleared
        // and a toast is shown.
        odometro("11900");
        assertEquals("-100.0", texto(cargas.txRecorrido));
        assertEquals(0xFFEF9A9A, colorRecorrido());
        assertEquals("", texto(cargas.txtOdometroUltimo));
        assertEquals("Error: Valor Negativo", ShadowToast.getTextOfLatestToast());

        // Because the odometer was cleared, the save fails on the empty-field check first.
        pulsar(cargas, "Guardar");
        assertEquals("Verifica que todos los campos esten llenos", ShadowToast.getTextOfLatestToast());

        // 12000 gives 0 km, which is refused with the same message. The distance must be above
        // zero, and nothing is written to the table.
        cargas.txtOdometroUltimo.setText("12000");
        pulsar(cargas, "Guardar");
        assertEquals("Error: Valor Negativo", ShadowToast.getTextOfLatestToast());
        assertEquals(0, contar("Carga_gasolina", null));
    }

    @Test
    public void sinRedOPingLentoMuestraSinConexion() {
        // The app runs the ping command taken from this property. A nine-second sleep must count
        // as no connection, even with a network present.
        System.setProperty("cargasv2.ping", "sleep 9");
        consultar("ECO-101");
        assertEquals(View.VISIBLE, cargas.txtConexion.getVisibility());

        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network, the lookup also disables the save button and the odometer field.
        shadowOf(cm).setActiveNetworkInfo(null);
        consultar("ECO-101");
        assertEquals(View.VISIBLE, cargas.txtConexion.getVisibility());
        assertFalse(cargas.btnBoton.isEnabled());
        assertFalse(cargas.txtOdometroUltimo.isEnabled());
    }
}
