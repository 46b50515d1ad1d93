package com.example.cargasv2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app in its host, not a test: the launcher PausaInicio against the server stand-in, its
 * delay run, and the screen that it opens printed with its visible texts. Run: mvn -q test -Dtest=Arranque
 */
public class Arranque extends PruebaBase {

    @Test
    public void arrancar() throws Exception {
        PausaInicio pausa = abrir(PausaInicio.class);
        esperar(() -> contar("Usuario", null) > 0 && contar("Unidad", null) > 0 && contar("Zona", null) > 0);
        pasar(1000);
        Intent siguiente = shadowOf(pausa).getNextStartedActivity();
        Activity pantalla = Robolectric.buildActivity(
                Class.forName(siguiente.getComponent().getClassName()).asSubclass(Activity.class), siguiente).setup().get();
        System.out.println("Pantalla: " + pantalla.getClass().getSimpleName());
        imprimir(pantalla.getWindow().getDecorView());
    }

    static void imprimir(View vista) {
        if (!vista.isShown()) {
            return;
        }
        if (vista instanceof TextView) {
            TextView texto = (TextView) vista;
            System.out.println("Pantalla |   " + (texto.getText().length() > 0 ? texto.getText() : "[" + texto.getHint() + "]"));
        }
        for (int i = 0; vista instanceof ViewGroup && i < ((ViewGroup) vista).getChildCount(); i++) {
            imprimir(((ViewGroup) vista).getChildAt(i));
        }
    }
}
