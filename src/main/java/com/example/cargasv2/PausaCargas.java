package com.example.cargasv2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Pause shown after a fuel load is saved or the screen is left: it opens MainInicio.
 */
public class PausaCargas extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pausa_inicio);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent ventana=new Intent(getApplicationContext(),MainInicio.class);
                startActivity(ventana);
                finish();
            }
        },650);
    }
}
