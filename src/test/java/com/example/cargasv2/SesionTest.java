/*
 * Checks log-in and log-out. A right user and password opens MainInicio and writes one Temporal
 * row. A wrong password or an empty field shows a toast, starts nothing and writes nothing.
 * Log-out asks for confirmation in a SweetAlertDialog: cancel keeps the session, and confirm
 * empties Temporal and returns to the log-in screen.
 */
package com.example.cargasv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** J2 log in, J3 log out. */
public class SesionTest extends PruebaBase {

    private MainActivity ingresar(String usuario, String password) {
        // Opens a new log-in screen on each call, so started intents are checked per screen, while
        // the latest toast is shared across calls.
        MainActivity login = abrir(MainActivity.class);
        ((EditText) login.findViewById(R.id.txtUsuario)).setText(usuario);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        pulsar(login, "Ingresar");
        return login;
    }

    @Test
    public void ingresaGuardaTemporalYMuestraElUsuario() {
        db.execSQL("insert into Usuario values ('7', 'Ana Lopez', 'alopez', 'abcd')");
        MainInicio inicio = abrio(ingresar("alopez", "abcd"), MainInicio.class);
        // Temporal keeps the log-in name and the id, not the full name.
        assertEquals(1, contar("Temporal", "NombreUsu = 'alopez' and id_usuario = '7'"));
        // MainInicio shows the full name from Usuario in txNombre and the log-in name in
        // txUsuario.
        assertEquals("Ana Lopez", ((TextView) inicio.findViewById(R.id.txNombre)).getText().toString());
        assertEquals("alopez", ((TextView) inicio.findViewById(R.id.txUsuario)).getText().toString());
    }

    @Test
    public void passwordIncorrectoOCamposVaciosNoGuardanNada() {
        db.execSQL("insert into Usuario values ('7', 'Ana Lopez', 'alopez', 'abcd')");
        MainActivity login = ingresar("alopez", "abce");
        assertEquals("Usuario o contraseña incorrectos", ShadowToast.getTextOfLatestToast());
        // No started intent means the screen stayed on the log-in form.
        assertNull(shadowOf(login).getNextStartedActivity());

        login = ingresar("alopez", "");
        assertEquals("Ingresa usuario y contraseña", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // Neither failed attempt wrote a Temporal row.
        assertEquals(0, contar("Temporal", null));
    }

    @Test
    public void cerrarSesionVaciaTemporalYCancelarLaConserva() {
        sesion();
        MainInicio inicio = abrir(MainInicio.class);
        pulsar(inicio, "Cerrar sesion");
        // Cancel must leave the one Temporal row in place and start no screen.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        assertEquals(1, contar("Temporal", null));
        assertNull(shadowOf(inicio).getNextStartedActivity());

        pulsar(inicio, "Cerrar sesion");
        SweetAlertDialog dialogo = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Cerrar Sesion", dialogo.getTitleText());
        dialogo.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(0, contar("Temporal", null));
        // Confirm finishes MainInicio and starts the log-in screen.
        assertTrue(inicio.isFinishing());
        abrio(inicio, MainActivity.class);
    }
}
