/*
 * Screen whose single action, Sincronizar, opens PausaSincronizar and finishes this screen so Back
 * does not lead back to it.
 */
package com.example.cargasv2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class MainSincronizar extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_sincronizar);
    }

    public void Sincronizar(View view) {
        Intent ventana=new Intent(getApplicationContext(),PausaSincronizar.class);
        startActivity(ventana);
        finish();
    }
}
