/*
 * Home screen shown once a user is signed in. On creation it reads the newest row of the local
 * Temporal table, joins it to Usuario and shows that user's full name and login. Each button
 * handler opens another screen and finishes this one. Closing the session empties Temporal and
 * returns to MainActivity; an empty Temporal is also the case PausaInicio uses to route away from
 * this screen.
 */
package com.example.cargasv2;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class MainInicio extends AppCompatActivity {

  TextView Tx_Nombre, Tx_Usuario;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_inicio);
        Tx_Nombre = findViewById(R.id.txNombre);
        Tx_Usuario = findViewById(R.id.txUsuario);

        BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
        SQLiteDatabase db=dbs.getWritableDatabase();
        // The subquery takes NombreUsu from the Temporal row with the highest id, and the join
        // keeps the Usuario row whose User equals it; column 0 is that login and column 1 the
        // name. Example: Temporal ids 1 and 2 holding ana and luis shows luis.
        Cursor fila2=db.rawQuery("select Temporal.NombreUsu, Usuario.Nombre  from Usuario, Temporal where Usuario.User =" +
                "(SELECT NombreUsu FROM Temporal ORDER BY id DESC LIMIT 1) and Usuario.User = Temporal.NombreUsu",null);
        // With Temporal empty, or with no matching Usuario, the cursor has no row and both
        // TextViews keep their layout text.
        if (fila2.moveToFirst()) {
            Tx_Nombre.setText(fila2.getString(1));
            Tx_Usuario.setText(fila2.getString(0));
        }
        fila2.close();
        db.close();
    }

    public void Cargas(View view) {
        Intent ventana=new Intent(getApplicationContext(),MainCargas .class);
        startActivity(ventana);
        // Finishing takes this screen off the back stack, so Back in the opened screen does not
        // return here.
        finish();
    }


    public void SincroLocal(View view) {
        Intent ventana=new Intent(getApplicationContext(),PausaInicio.class);
        startActivity(ventana);
        finish();
    }

    public void Asistencia(View view) {
        Intent ventana=new Intent(getApplicationContext(),MainAsistencia.class);
        startActivity(ventana);
        finish();
    }

    public void Sincronizar(View view) {
        Intent ventana=new Intent(getApplicationContext(),MainSincronizar.class);
        startActivity(ventana);
        finish();
    }

    public void Sesion(View view) {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Cerrar Sesion")
                .setContentText("Decea cerrar sesion?")
                .setConfirmText("ACEPTAR!")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        BaseDeDatos dbs = new BaseDeDatos(MainInicio.this, "BaseDeDatosLocal", null, 4);
                        SQLiteDatabase db = dbs.getWritableDatabase();
                        // Every Temporal row is removed, not only the newest, so the query in
                        // onCreate cannot pick up an earlier session.
                        db.execSQL("DELETE FROM Temporal");

                        Intent ventana=new Intent(getApplicationContext(),MainActivity.class);
                        startActivity(ventana);
                        finish();
                    }
                })
                .setCancelButton("CANCELAR", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                    }
                })
                .show();
    }
}
