/*
 * Transition screen that, on creation, checks whether the local Temporal table holds a session row
 * and tests network reachability. When a ping succeeds, it starts three downloads that replace the
 * local Usuario, Unidad and Zona tables with the server's lists. It then schedules a delayed jump
 * to MainInicio when a session exists, or to MainActivity when it does not. The downloads run
 * asynchronously through Volley, the navigation does not wait for them, and each response handler
 * writes only its own table. Pressing Back restarts this screen instead of leaving.
 */
package com.example.cargasv2;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PausaInicio extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pausa_inicio);


        BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
        SQLiteDatabase db=dbs.getWritableDatabase();
        // Only the presence of a row matters here, so one row is enough; the row's contents are
        // never read.
        Cursor fila=db.rawQuery("select * from Temporal limit 1",null);
        if (fila.moveToFirst()){
            // conectado runs to completion on this thread before the delayed navigation is posted.
            // The 650 ms therefore counts from after the connectivity check, which can include
            // waiting up to three seconds for the ping.
            conectado(getApplicationContext());

            // A Handler made with no argument posts to this thread's looper, so the Runnable runs
            // on the UI thread and can start the next activity.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent ventana=new Intent(getApplicationContext(),MainInicio.class);
                    startActivity(ventana);
                    finish();
                }
            },650);
        }else {
            // Same check and sync as the session branch; only the target screen and the shorter
            // 300 ms delay differ.
            conectado(getApplicationContext());

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent ventana=new Intent(getApplicationContext(),MainActivity.class);
                    startActivity(ventana);
                    finish();
                }
            },300);

        }
        fila.close();
        // Closing here does not affect metodos, whose callbacks keep using the connection opened
        // by their own BaseDeDatos instance.
        db.close();
    }

    /**
     * Decides whether to download. With no active network it shows the no-connection dialog. On
     * mobile data or Wi-Fi it pings and calls metodos only when the ping exits with 0, and shows
     * the same dialog otherwise. Any other network type matches no case, so nothing is downloaded
     * and no dialog appears.
     */
    public void conectado(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which leads to the
        // else branch below.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null) { // connected to the internet

            switch (activeNetwork.getType()) {

                case ConnectivityManager.TYPE_MOBILE:
                    try {
                        // A single ping checks that the network really reaches the internet;
                        // one still running after three seconds counts as no connection, so the
                        // screen never waits long enough to stop responding.
                        Process ipProcess = Runtime.getRuntime().exec(System.getProperty("cargasv2.ping", "/system/bin/ping -c 1 8.8.8.8"));
                        // waitFor returns false on timeout, and that case is mapped to status 1
                        // without reading exitValue, because exitValue throws while the process is
                        // still running. A ping that gets a reply exits 0; one with no reply exits
                        // non-zero and also leads to the dialog.
                        int exitValue = ipProcess.waitFor(3, TimeUnit.SECONDS) ? ipProcess.exitValue() : 1;
                        // destroy stops a ping still running after the timeout and has no effect
                        // on one that already ended.
                        ipProcess.destroy();

                        if (exitValue == 0) {
                            metodos();
                        } else {
                            AlertDialog.Builder dialogo2 = new AlertDialog.Builder(this);
                            dialogo2.setTitle("   :(      ");
                            dialogo2.setMessage(" ¡ SIN CONEXION ! ");
                            // Not cancelable, so only ACEPTAR closes it. The dialog does not stop
                            // the navigation that onCreate posts right after conectado returns, so
                            // the screen still changes after its delay.
                            dialogo2.setCancelable(false);
                            dialogo2.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            dialogo2.show();
                        }
                    } catch (IOException | InterruptedException e) {
                        // exec throws IOException when the command cannot be started, and waitFor
                        // throws InterruptedException if the thread is interrupted. Either way
                        // nothing is downloaded and the error text is shown.
                        Toast.makeText(this, "Error en:" + e, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Wi-Fi follows exactly the same steps as mobile data.
                case ConnectivityManager.TYPE_WIFI:
                    try {
                        // The ping command can be replaced through the cargasv2.ping system
                        // property; exec splits the string on whitespace into the program and its
                        // arguments.
                        Process ipProcess = Runtime.getRuntime().exec(System.getProperty("cargasv2.ping", "/system/bin/ping -c 1 8.8.8.8"));
                        int exitValue = ipProcess.waitFor(3, TimeUnit.SECONDS) ? ipProcess.exitValue() : 1;
                        ipProcess.destroy();

                        if (exitValue == 0) {
                            metodos();
                        } else {
                            AlertDialog.Builder dialogo2 = new AlertDialog.Builder(this);
                            dialogo2.setTitle("   :(      ");
                            dialogo2.setMessage(" ¡ SIN CONEXION ! ");
                            dialogo2.setCancelable(false);
                            dialogo2.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            dialogo2.show();
                        }
                    } catch (IOException | InterruptedException e) {
                        Toast.makeText(this, "Error en:" + e, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        } else { // not connected to the internet
            AlertDialog.Builder dialogo2 = new AlertDialog.Builder(this);
            dialogo2.setTitle("   :(      ");
            dialogo2.setMessage(" ¡ SIN CONEXION ! ");
            dialogo2.setCancelable(false);
            dialogo2.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            dialogo2.show();
        }

    }

    /**
     * Builds three GET requests whose URLs join the cargasv2.servidor base with a fixed path, and
     * adds each to its own new queue, so they run in parallel and may finish in any order. A
     * failed request only shows a toast and leaves that table's previous contents untouched.
     */
    public void metodos(){
        BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
        // Declared final so the anonymous listeners can capture it; all three handlers share this
        // one connection.
        final SQLiteDatabase Bases = dbs.getWritableDatabase();

        JsonArrayRequest jsonArrayRequest=new JsonArrayRequest(System.getProperty("cargasv2.servidor", "https://servidor.example") + "/datos/Escaneo/ObtenerUsuarios.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The table is emptied before any row is parsed, so an empty array leaves
                        // it empty. A row whose fields fail to parse is skipped while the rest
                        // still load. Example: five objects with the third missing Password insert
                        // four rows and show one toast.
                        Bases.execSQL("DELETE FROM Usuario");

                        // Procesamos la respuesta Json
                        for (int i=0;i<response.length(); i++){
                            try {
                                // Obtener objeto json
                                JSONObject jsonObject=response.getJSONObject(i);

                                ContentValues Usus= new ContentValues();
                                // getString also accepts numbers and converts them to text, so
                                // every column receives a string value.
                                Usus.put("id_Usuario" , jsonObject.getString("id_Usuario"));
                                Usus.put("Nombre" , jsonObject.getString("Nombre"));
                                Usus.put("User" , jsonObject.getString("User"));
                                Usus.put("Password" , jsonObject.getString("Password"));
                                Bases.insert("Usuario", null, Usus);

                            }catch (JSONException e){
                                Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_SHORT).show();}
                        }
                    }
                },


                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(),"Error de conexion, intente mas tarde"+ error,Toast.LENGTH_SHORT).show();

                    }
                }

        );

        //instanciamos RequesQuee
        RequestQueue requestQueue= Volley.newRequestQueue(this);
        // Volley delivers these listener calls on the main thread, so the deletes and inserts
        // above run there.
        requestQueue.add(jsonArrayRequest);


        //Unidad Json
        JsonArrayRequest jsonArrayRequestUnidad=new JsonArrayRequest(System.getProperty("cargasv2.servidor", "https://servidor.example") + "/datos/Escaneo/Cargas/ObtenerUnidad.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Same replace-then-insert steps as the Usuario handler, with toasts
                        // prefixed Unidad for a bad row.
                        Bases.execSQL("DELETE FROM Unidad");

                        // Procesamos la respuesta Json
                        for (int i=0;i<response.length(); i++){
                            try {
                                // Obtener objeto json
                                JSONObject jsonObject=response.getJSONObject(i);

                                ContentValues Usus= new ContentValues();
                                Usus.put("id_zona" , jsonObject.getString("id_zona"));
                                Usus.put("ECO" , jsonObject.getString("ECO"));
                                Usus.put("Inicial" , jsonObject.getString("Inicial"));
                                Usus.put("PLACAS" , jsonObject.getString("PLACAS"));
                                Bases.insert("Unidad", null, Usus);

                            }catch (JSONException e){
                                Toast.makeText(getApplicationContext(),"Unidad: "+e.getMessage(),Toast.LENGTH_SHORT).show();}
                        }
                    }
                },


                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(),"Error de conexion, intente mas tarde Unidad",Toast.LENGTH_SHORT).show();
                    }
                }

        );

        //instanciamos RequesQuee
        RequestQueue requestQueueUnidad= Volley.newRequestQueue(this);
        requestQueueUnidad.add(jsonArrayRequestUnidad);

        //Zona Json
        JsonArrayRequest jsonArrayRequestZona=new JsonArrayRequest(System.getProperty("cargasv2.servidor", "https://servidor.example") + "/datos/Escaneo/Cargas/ObtenerZona.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Bases.execSQL("DELETE FROM Zona");

                        // Procesamos la respuesta Json
                        for (int i=0;i<response.length(); i++){
                            try {
                                // Obtener objeto json
                                JSONObject jsonObject=response.getJSONObject(i);

                                ContentValues Usus= new ContentValues();
                                // The JSON key is id_zona and the column name is written id_Zona.
                                // SQLite compares column names without regard to case, so both
                                // spellings refer to the same column.
                                Usus.put("id_Zona" , jsonObject.getString("id_zona"));
                                Usus.put("zona" , jsonObject.getString("zona"));
                                Usus.put("Rutas" , jsonObject.getString("Rutas"));
                                Usus.put("Status" , jsonObject.getString("Status"));
                                Bases.insert("Zona", null, Usus);

                            }catch (JSONException e){
                                Toast.makeText(getApplicationContext(),"Zona: "+e.getMessage(),Toast.LENGTH_SHORT).show();}
                        }
                    }
                },


                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(),"Error de conexion, intente mas tarde Zona",Toast.LENGTH_SHORT).show();
                    }
                }

        );

        //instanciamos RequesQuee
        RequestQueue requestQueueZona= Volley.newRequestQueue(this);
        requestQueueZona.add(jsonArrayRequestZona);

    }

    /**
     * super finishes this activity and a fresh PausaInicio is started, so Back repeats the session
     * check, the connectivity test and the downloads instead of leaving the app.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent ventana=new Intent(getApplicationContext(),PausaInicio.class);
        startActivity(ventana);
        finish();
    }
}
