/*
 * Shows the log-in form and checks the typed user and password against the local Usuario table. On
 * a match it records the user in Temporal and replaces itself with MainInicio. Matching reads only
 * rows already stored locally, so a user can log in only after the catalog has been saved. An
 * empty field or wrong credentials only show a toast and write nothing.
 */
package com.example.cargasv2;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Log-in against the local Usuario table. The user is kept in Temporal until log-out.
 */
public class MainActivity extends AppCompatActivity {

    EditText txUsuario, txPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        txUsuario = findViewById(R.id.txtUsuario);
        txPassword = findViewById(R.id.txtPassword);
    }

    /**
     * The query takes both values as bound arguments, so quotes typed in the fields do not change
     * the SQL text.
     */
    public void Ingresar(View view) {
        String usuario = txUsuario.getText().toString();
        String password = txPassword.getText().toString();
        if (usuario.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "Ingresa usuario y contraseña", Toast.LENGTH_SHORT).show();
            return;
        }
        BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
        SQLiteDatabase db = dbs.getWritableDatabase();
        Cursor fila = db.rawQuery("select id_Usuario, User from Usuario where User = ? and Password = ?", new String[]{usuario, password});
        // Only the first matching row is used. Each successful log-in inserts one more Temporal
        // row, and NombreUsu receives the User column (the log-in name), not Nombre.
        if (fila.moveToFirst()) {
            ContentValues temporal = new ContentValues();
            temporal.put("NombreUsu", fila.getString(1));
            temporal.put("id_usuario", fila.getString(0));
            db.insert("Temporal", null, temporal);

            Intent ventana=new Intent(getApplicationContext(),MainInicio.class);
            startActivity(ventana);
            // finish() takes the log-in screen off the back stack once MainInicio has started.
            finish();
        } else {
            Toast.makeText(this, "Usuario o contraseña incorrectos", Toast.LENGTH_SHORT).show();
        }
    }
}
