/*
 * Checks the launcher PausaInicio in three ways. First, where it goes after its delay, with and
 * without a Temporal session. Second, that it downloads users, units and zones from the
 * ServidorPhp server into the local tables. Third, that a failing ping, a slow ping or no network
 * each show the no-connection dialog and store no users. The last test follows the back button of
 * three screens.
 */
package com.example.cargasv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J1 start, J4 catalog download, J10 back. */
public class InicioTest extends PruebaBase {

    @Test
    public void abreElLoginSinSesionYElInicioConSesion() {
        PausaInicio pausa = abrir(PausaInicio.class);
        // 1000 ms covers the launcher's delay. With no Temporal row it opens the log-in screen.
        pasar(1000);
        abrio(pausa, MainActivity.class);

        sesion();
        pausa = abrir(PausaInicio.class);
        pasar(1000);
        abrio(pausa, MainInicio.class);
    }

    @Test
    public void descargaUsuariosUnidadesYZonas() throws Exception {
        sesion();
        abrir(PausaInicio.class);
        // Polls until each catalog table holds exactly two rows, then checks one downloaded zone
        // and one downloaded user.
        esperar(() -> contar("Usuario", null) == 2 && contar("Unidad", null) == 2 && contar("Zona", null) == 2);
        assertEquals(1, contar("Zona", "id_Zona = '2' and zona = 'Sur'"));
        assertEquals(1, contar("Usuario", "User = 'alopez' and Password = 'abcd'"));
    }

    @Test
    public void sinRedSinPingOPingLentoMuestraSinConexion() {
        // "false" is a command that exits non-zero, so the ping counts as failed.
        System.setProperty("cargasv2.ping", "false");
        abrir(PausaInicio.class);
        assertSinConexion();

        System.setProperty("cargasv2.ping", "sleep 9");
        abrir(PausaInicio.class);
        assertSinConexion();

        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        abrir(PausaInicio.class);
        assertSinConexion();
        // None of the three runs may store any user.
        assertEquals(0, contar("Usuario", null));
    }

    /**
     * Each case dismisses its dialog, so the next case's isShowing check can pass only on a newly
     * shown dialog.
     */
    private static void assertSinConexion() {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());
        assertEquals(" ¡ SIN CONEXION ! ", ((TextView) dialogo.findViewById(android.R.id.message)).getText().toString());
        dialogo.dismiss();
    }

    @Test
    public void atrasLlevaAlInicioPorLasPausas() {
        sesion();
        MainCargas cargas = abrir(MainCargas.class);
        cargas.onBackPressed();
        PausaCargas pausa = abrio(cargas, PausaCargas.class);
        pasar(1000);
        abrio(pausa, MainInicio.class);

        PausaInicio inicio = abrir(PausaInicio.class);
        // Back on the launcher starts PausaInicio again rather than leaving the app.
        inicio.onBackPressed();
        abrio(inicio, PausaInicio.class);

        MainAsistencia asistencia = abrir(MainAsistencia.class);
        asistencia.onBackPressed();
        // Back on the attendance screen goes through its pause screen.
        abrio(asistencia, MainPausaAsistencia.class);
    }
}
