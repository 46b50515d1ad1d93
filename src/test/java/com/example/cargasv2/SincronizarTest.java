/*
 * Checks uploading from MainSincronizar. Pressing Sincronizar opens PausaSincronizar, which sends
 * the pending fuel loads and then the pending attendance rows to the ServidorPhp server. It marks
 * the sent rows and lists local and server rows in RecyclerViews. Every test starts with one
 * pending row in each table. The second test makes the server refuse both rows, and checks that
 * they stay pending and listed locally.
 */
package com.example.cargasv2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;

/** J9 upload of pending rows and the server lists. */
public class SincronizarTest extends PruebaBase {

    @Before
    public void pendientes() {
        sesion();
        // The same values as the row CargasTest saves, with sincro '0' so it counts as pending.
        db.execSQL("insert into Carga_gasolina (unidad, fecha, litros, p_litros, p_carga, km_carga, km_anterior, km_reco, rendimiento,"
                + " semana, region, forma_pago, observacion, sincro) values ('ECO-101', '2026-12-17 10:00:00', '40', '22.5', '900.0',"
                + " '12350', '12000', '350.0', '8.75', '50', 'Norte', '---', 'Juan Perez', '0')");
        db.execSQL("insert into Asistencia (fecha, ubicacion, id_usuario, ruta, rutaAsignada, ECO, Odometro, sincronizar)"
                + " values ('2026-12-17 08:00:00', '19.5,-99.25', '1', 'R1', 'R1', 'ECO-101', '500', '0')");
    }

    private static PausaSincronizar sincronizar() {
        MainSincronizar main = abrir(MainSincronizar.class);
        pulsar(main, "Sincronizar");
        // abrio consumes the started intent, so the caller gets the pause screen but cannot check
        // that intent again.
        return abrio(main, PausaSincronizar.class);
    }

    /** The text that the adapter shows in the given view of its first row. */
    private static String primeraFila(RecyclerView.Adapter adaptador, RecyclerView lista, int vista) {
        // Creates and binds a holder of view type 0 directly, without laying out the list. Only
        // position 0 is read.
        RecyclerView.ViewHolder fila = adaptador.createViewHolder(lista, 0);
        adaptador.bindViewHolder(fila, 0);
        return ((TextView) fila.itemView.findViewById(vista)).getText().toString();
    }

    @Test
    public void subeLasPendientesYListaLasDelServidor() throws Exception {
        PausaSincronizar pausa = sincronizar();
        // Fuel loads are uploaded first. The test waits until none is pending and the server list
        // holds the one uploaded row, and the local list is then empty.
        esperar(() -> contar("Carga_gasolina", "sincro = '0'") == 0 && pausa.listaServidor.size() == 1);
        assertEquals("Juan Perez", servidor.cargas().getJSONObject(0).getString("observacion"));
        assertEquals("900.0", primeraFila(pausa.adapterServidor, pausa.rvServidor, R.id.ttxp_carga));
        assertEquals(0, pausa.adapterLocal.getItemCount());

        // Attendance is uploaded only after the looper clock advances, and 400 ms is enough here.
        pasar(400);
        esperar(() -> contar("Asistencia", "sincronizar = '0'") == 0);
        assertEquals("19.5,-99.25", servidor.asistencia().getJSONObject(0).getString("ubicacion"));
        // A further 600 ms, 1000 ms in all, brings the pause back to MainSincronizar.
        pasar(600);
        MainSincronizar main = abrio(pausa, MainSincronizar.class);

        pulsar(main, "Sincronizar");
        PausaSincronizar otra = abrio(main, PausaSincronizar.class);
        // A second run finds nothing pending in either table. The server attendance list shows the
        // uploaded row with id_usuario 1.
        assertEquals(0, otra.listaLocal.size() + otra.listaLocalAsistencia.size());
        esperar(() -> otra.listaServidorAsistencia.size() == 1);
        assertEquals("1", primeraFila(otra.adapterServidorAsistencia, otra.rvServidorAsistencia, R.id.twid_usuariow));
    }

    @Test
    public void unaRespuestaDistintaDeOkLasDejaPendientes() throws Exception {
        // A null unit and a null ECO make the server answer something other than ok.
        db.execSQL("update Carga_gasolina set unidad = null");
        db.execSQL("update Asistencia set ECO = null");
        PausaSincronizar pausa = sincronizar();
        pasar(400);
        // Waits for four handled requests, then gives 200 ms of real time and drains the looper so
        // the replies are applied before the checks.
        esperar(() -> servidor.atendidas() == 4);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, servidor.cargas().length() + servidor.asistencia().length());
        assertEquals(1, contar("Carga_gasolina", "sincro = '0'"));
        assertEquals(1, contar("Asistencia", "sincronizar = '0'"));
        // The pending load stays in the local list with its id and odometer.
        assertEquals("1", primeraFila(pausa.adapterLocal, pausa.rvLocal, R.id.ttxid_gas));
        assertEquals("12350", primeraFila(pausa.adapterLocal, pausa.rvLocal, R.id.ttxkm_carga));
    }
}
