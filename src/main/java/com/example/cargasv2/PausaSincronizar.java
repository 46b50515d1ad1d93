/*
 * Uploads locally stored, unsynchronized fuel-load (cargas) and attendance (asistencia) rows from
 * the SQLite database "BaseDeDatosLocal" to a remote server, and lists local and server records in
 * RecyclerViews. onCreate asks Volley for the server lists, which arrive later, and reads the
 * local lists from SQLite straight away. Because those reads finish first, listaLocal and
 * listaLocalAsistencia are filled before sincronizar runs and before the 400 ms timer starts
 * sincronizarAsistencia. Each upload turns its list into JSON and POSTs it as the form field
 * "json". A trimmed "OK" reply deletes rows through BaseDeDatos and reloads the cargas lists, and
 * a 1000 ms timer moves on to MainSincronizar without waiting for any reply.
 */
package com.example.cargasv2;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PausaSincronizar extends AppCompatActivity {
    /**
     * onCreate binds rv and rvAsistencia, rvLocal and rvLocalAsistencia, and rvServidor and
     * rvServidorAsistencia to the same view ids. Each pair therefore refers to one RecyclerView,
     * and the adapter set last on it is the one shown.
     */
    RecyclerView rv, rvServidor, rvLocal, rvServidorAsistencia, rvLocalAsistencia, rvAsistencia;
    List<Cargas> notiList;
    List<Asistencia> notiListAsistencia;
    AdapterServidorCargas adapterServidor;
    AdapterServidorCargas adapterLocal;
    AdapterServidorAsistencia adapterServidorAsistencia;
    AdaptadorAsisstencia adapterLocalAsistencia;
    /**
     * These lists are reused across reloads. Each obtener method clears its list and then refills
     * it, and a new adapter is built around the same list instance.
     */
    List<Cargas> listaServidor = new ArrayList<>();
    List<Cargas> listaLocal = new ArrayList<>();
    List<Asistencia> listaServidorAsistencia = new ArrayList<>();
    List<Asistencia> listaLocalAsistencia = new ArrayList<>();
    TextView MensajePersonalizado, Usuario;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pausa_sincronizar);

        rvLocalAsistencia = findViewById(R.id.rvLocal);
        rvLocalAsistencia.setLayoutManager(new GridLayoutManager(this, 1));

        rvServidorAsistencia = findViewById(R.id.rvServidor);
        rvServidorAsistencia.setLayoutManager(new GridLayoutManager(this, 1));

        // Returns at once. listaServidorAsistencia is filled later, when Volley delivers the reply
        // on the main thread.
        obtenerServidorAsistencia();

        // This SQLite read finishes before the call returns, which is why sincronizarAsistencia
        // already has the pending rows 400 ms later.
        obtenerLocalAsistencia();

        rvAsistencia = findViewById(R.id.lv);
        rvAsistencia.setHasFixedSize(true);
        rvAsistencia.setLayoutManager(new LinearLayoutManager(this));
        notiListAsistencia = new ArrayList<>();


        rvLocal = findViewById(R.id.rvLocal);
        rvLocal.setLayoutManager(new GridLayoutManager(this, 1));

        rvServidor = findViewById(R.id.rvServidor);
        rvServidor.setLayoutManager(new GridLayoutManager(this, 1));

        // Also asynchronous. Its reply may arrive before or after the uploads below.
        obtenerServidor();

        // Fills listaLocal before sincronizar runs, so the upload below carries the rows with
        // sincro = '0'.
        obtenerLocal();

        rv = findViewById(R.id.lv);

        rv.setHasFixedSize(true);

        rv.setLayoutManager(new LinearLayoutManager(this));

        notiList = new ArrayList<>();

        // With no pending rows this still posts {"Cargas":[]}. A reply of "OK" would then still
        // trigger the deletion in registrarServidor.
        sincronizar();

        // A Handler built without a looper argument uses the current thread's looper, here the
        // main thread. The attendance upload starts about 400 ms after the cargas upload.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        sincronizarAsistencia();
                    }
                }, 400);

        // Fires about 1000 ms after onCreate whether or not the POST replies have come back.
        // Replies that arrive later still run their listeners, which hold this activity.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(PausaSincronizar.this, "SINCRONIZACION FINALIZADA", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getApplicationContext(), MainSincronizar.class);
                        startActivity(intent);
                        finish();
                    }
                }, 1000);

    }

    /**
     * Builds {"Cargas":[{...}, ...]} with one object per listaLocal entry. Each object uses the
     * same fourteen keys that obtenerServidor reads back. The finished string goes to
     * registrarServidor.
     */
    public void sincronizar() {


        JSONArray jsonArrayCargas = new JSONArray();
        for (int i = 0; i < listaLocal.size(); i++)
        {
            JSONObject jsonObjectCarga = new JSONObject();
            try {
                jsonObjectCarga.put("id_gas", listaLocal.get(i).getId_gas());
                jsonObjectCarga.put("unidad", listaLocal.get(i).getUnidad());
                jsonObjectCarga.put("fecha", listaLocal.get(i).getFecha());
                jsonObjectCarga.put("litros", listaLocal.get(i).getLitros());
                jsonObjectCarga.put("p_litros", listaLocal.get(i).getP_litros());
                jsonObjectCarga.put("p_carga", listaLocal.get(i).getP_carga());
                jsonObjectCarga.put("km_carga", listaLocal.get(i).getKm_carga());
                jsonObjectCarga.put("km_anterior", listaLocal.get(i).getKm_anterior());
                jsonObjectCarga.put("km_reco", listaLocal.get(i).getKm_reco());
                jsonObjectCarga.put("rendimiento", listaLocal.get(i).getRendimiento());
                jsonObjectCarga.put("semana", listaLocal.get(i).getSemana());
                jsonObjectCarga.put("region", listaLocal.get(i).getRegion());
                jsonObjectCarga.put("forma_pago", listaLocal.get(i).getForma_pago());
                jsonObjectCarga.put("observacion", listaLocal.get(i).getObservacion());



            } catch (JSONException e) {
                // A failed put is only logged. The object is still appended with the keys that
                // were set before the failure.
                e.printStackTrace();
            }
            jsonArrayCargas.put(jsonObjectCarga);
        }
        JSONObject json = new JSONObject();
        try {
            json.put("Cargas", jsonArrayCargas);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        final String jsonStr = json.toString();

        registrarServidor(jsonStr);
    }


    /**
     * POSTs the JSON string to AgregarCargas.php. The base URL comes from the system property
     * cargasv2.servidor, or from the cargas default when the property is unset.
     */
    public void registrarServidor(final String json) {
        // Each network method creates its own new RequestQueue instead of sharing one.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, System.getProperty("cargasv2.servidor", "https://cargas.example") + "/datos/Escaneo/Cargas/AgregarCargas.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        //response es la respuesta del servidor... en tu caso puedes enviar un OK
                        if (response.trim().equals("OK")) {
                            // The reply is trimmed first, so "OK\n" counts as success but "ok"
                            // does not. Any other reply leaves the local rows in place for a later
                            // run.
                            BaseDeDatos admin = new BaseDeDatos(PausaSincronizar.this, "BaseDeDatosLocal", null, 4);
                            SQLiteDatabase db = admin.getWritableDatabase();

                            // borrarRegistros runs before the reloads, so obtenerLocal reads the
                            // table after the deletion.
                            admin.borrarRegistros(db);
                            obtenerServidor();
                            obtenerLocal();

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure is only logged. Nothing is deleted, so the rows are still
                // pending next time.
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams to build the POST body, encoding this map as form data
                // under the single key "json".
                Map<String, String> params = new HashMap<>();
                params.put("json", json);

                return params;

            }
        };
        requestQueue.add(stringRequest);
    }


    /**
     * Fetches the server's cargas and rebinds rvServidor. The list is cleared when the request is
     * sent, not when the reply arrives.
     */
    public void obtenerServidor() {
        listaServidor.clear();
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, System.getProperty("cargasv2.servidor", "https://cargas.example") + "/datos/Escaneo/Cargas/ObtenerCargas.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Expects {"Cargas":[...]}. A non-JSON reply or a missing key throws
                            // and is logged, and rvServidor keeps its old adapter. Entries parsed
                            // before the failure stay in listaServidor.
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("Cargas");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                listaServidor.add(new Cargas(jsonObject1.getString("id_gas"),
                                        jsonObject1.getString("unidad"), jsonObject1.getString("fecha"),
                                        jsonObject1.getString("litros"),
                                        jsonObject1.getString("p_litros"),
                                        jsonObject1.getString("p_carga"),
                                        jsonObject1.getString("km_carga"),
                                        jsonObject1.getString("km_anterior"),
                                        jsonObject1.getString("km_reco"),
                                        jsonObject1.getString("rendimiento"),
                                        jsonObject1.getString("semana"),
                                        jsonObject1.getString("region"),
                                        jsonObject1.getString("forma_pago"),
                                        jsonObject1.getString("observacion")));
                            }
                            adapterServidor = new AdapterServidorCargas(PausaSincronizar.this, listaServidor);

                            rvServidor.setAdapter(adapterServidor);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // HTTP and connection failures are shown to the user as a short Toast.
                Toast.makeText(PausaSincronizar.this, "Error en: " + error, Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(stringRequest);
    }


    /**
     * Reads the Carga_gasolina rows with sincro = '0' into listaLocal. Each of the three branches
     * sets a new adapter on rvLocal, which is empty when nothing matches.
     */
    public void obtenerLocal() {

        listaLocal.clear();
        //Hacemos una consulta en SQLITE
        BaseDeDatos admin = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
        SQLiteDatabase db = admin.getWritableDatabase();
        Cursor fila = db.rawQuery("select * from Carga_gasolina where sincro = '0'", null);

        if (fila != null) {



            // With zero rows the do-while below would read from a cursor that has no current row,
            // so the empty case is handled here.
            if (fila.getCount() == 0) {
                adapterLocal = new AdapterServidorCargas(this, listaLocal);
                rvLocal.setAdapter(adapterLocal);
            } else {


                //Si la fila existe entonces iteramos la consulta para mostrarla en el RecyclerView
                fila.moveToFirst();
                do {
                    // Fields are read by column position, id_gas first. The column
                    // order of Carga_gasolina must match the order the Cargas constructor expects.
                    listaLocal.add(new Cargas(fila.getString(0),fila.getString(1),
                            fila.getString(2), fila.getString(3),
                            fila.getString(4), fila.getString(5), fila.getString(6),
                            fila.getString(7), fila.getString(8), fila.getString(9),
                            fila.getString(10), fila.getString(11), fila.getString(12),
                            fila.getString(13)));
                } while (fila.moveToNext());
                adapterLocal = new AdapterServidorCargas(this, listaLocal);
                rvLocal.setAdapter(adapterLocal);

            }
            fila.close();
        } else {
            adapterLocal = new AdapterServidorCargas(this, listaLocal);
            rvLocal.setAdapter(adapterLocal);
        }
        // The list has already been copied out of the cursor, closed above.
        db.close();
    }

    /**
     * Same shape as sincronizar: it builds {"Asistencia":[...]} with seven keys per entry. The
     * id_usuario value comes from getIdusurario.
     */
    public void sincronizarAsistencia() {


        JSONArray jsonArrayAsistencia = new JSONArray();
        for (int i = 0; i < listaLocalAsistencia.size(); i++)
        {
            JSONObject jsonObjectAsistencia = new JSONObject();
            try {

                jsonObjectAsistencia.put("fecha", listaLocalAsistencia.get(i).getFecha());
                jsonObjectAsistencia.put("ubicacion", listaLocalAsistencia.get(i).getUbicacion());
                jsonObjectAsistencia.put("id_usuario", listaLocalAsistencia.get(i).getIdusurario());
                jsonObjectAsistencia.put("ruta", listaLocalAsistencia.get(i).getRuta());
                jsonObjectAsistencia.put("rutaAsignada",listaLocalAsistencia.get(i).getRutaAsignada());
                jsonObjectAsistencia.put("ECO",listaLocalAsistencia.get(i).getECO());
                jsonObjectAsistencia.put("Odometro",listaLocalAsistencia.get(i).getOdometro());





            } catch (JSONException e) {
                // As with cargas, a failed put is only logged, and the partly filled object is
                // still appended.
                e.printStackTrace();
            }
            jsonArrayAsistencia.put(jsonObjectAsistencia);
        }
        JSONObject json = new JSONObject();
        try {
            json.put("Asistencia", jsonArrayAsistencia);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        final String jsonStr = json.toString();

        registrarServidorAsistencia(jsonStr);
    }


    /**
     * Works like registrarServidor but posts to AgregarAsistencia.php. When cargasv2.servidor is
     * unset, its default base URL differs from the cargas default.
     */
    public void registrarServidorAsistencia(final String json) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, System.getProperty("cargasv2.servidor", "https://asistencia.example") + "/datos/Escaneo/Sincross/AgregarAsistencia.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        //response es la respuesta del servidor... en tu caso puedes enviar un OK
                        if (response.trim().equals("OK")) {
                            BaseDeDatos admin = new BaseDeDatos(PausaSincronizar.this, "BaseDeDatosLocal", null, 4);
                            SQLiteDatabase db = admin.getWritableDatabase();

                            // After borrarRegistrosAsistencia this reloads obtenerServidor and
                            // obtenerLocal, which are the cargas lists. listaLocalAsistencia is
                            // not refreshed here.
                            admin.borrarRegistrosAsistencia(db);
                            obtenerServidor();
                            obtenerLocal();

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only logged. The attendance rows stay in the table.
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("json", json);

                return params;

            }
        };
        requestQueue.add(stringRequest);
    }


    /**
     * Asks the server only for the user of the newest local Asistencia row, the one with the
     * highest id_Asistencia. If the table is empty, no request is sent and rvServidorAsistencia
     * gets no adapter.
     */
    public void obtenerServidorAsistencia() {
        listaServidorAsistencia.clear();
        RequestQueue requestQueue = Volley.newRequestQueue(this);


        BaseDeDatos admin = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
        SQLiteDatabase db = admin.getWritableDatabase();
        Cursor fila2 = db.rawQuery("select id_usuario from Asistencia Order By id_Asistencia desc Limit 1 ", null);
        if (fila2.moveToFirst()) {
            // The id is added to the query string exactly as read, with no URL encoding. The
            // request is still a POST.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, System.getProperty("cargasv2.servidor", "https://asistencia.example") + "/datos/Escaneo/Sincross/ObtenerAsistencia.php?id_usuario=" + fila2.getString(0),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Entries are built with the same Asistencia argument order that
                                // obtenerLocalAsistencia uses for its columns.
                                JSONArray jsonArray = jsonObject.getJSONArray("Asistencia");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    listaServidorAsistencia.add(new Asistencia(jsonObject1.getString("fecha"),
                                            jsonObject1.getString("ubicacion"), jsonObject1.getString("id_usuario"),
                                            jsonObject1.getString("ruta"), jsonObject1.getString("rutaAsignada"),
                                            jsonObject1.getString("ECO"), jsonObject1.getString("Odometro")));
                                }
                                adapterServidorAsistencia = new AdapterServidorAsistencia(PausaSincronizar.this, listaServidorAsistencia);

                                rvServidorAsistencia.setAdapter(adapterServidorAsistencia);


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                    }, new Response.ErrorListener() {
                // Errors are ignored, so the server attendance list stays as cleared above.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            requestQueue.add(stringRequest);
        }
        // The cursor and database can be closed right after queuing because the id has already
        // been copied into the URL string.
        fila2.close();
        db.close();
    }


    /**
     * Follows the same pattern as obtenerLocal but on the Asistencia table with sincronizar = '0'.
     * Every branch sets a new AdaptadorAsisstencia, which is empty when no rows match.
     */
    public void obtenerLocalAsistencia() {

        listaLocalAsistencia.clear();
        BaseDeDatos admin = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
        SQLiteDatabase db = admin.getWritableDatabase();
        Cursor fila = db.rawQuery("select * from Asistencia where sincronizar = '0'", null);

        if (fila != null) {
            if (fila.getCount() == 0) {
                adapterLocalAsistencia = new AdaptadorAsisstencia(this, listaLocalAsistencia);
                rvLocalAsistencia.setAdapter(adapterLocalAsistencia);
            } else {


                fila.moveToFirst();
                do {
                    // Column 0 is skipped. Columns 1 to 7 map in order to fecha, ubicacion,
                    // id_usuario, ruta, rutaAsignada, ECO and Odometro, so the table's column
                    // order must follow the constructor's argument order.
                    listaLocalAsistencia.add(new Asistencia(fila.getString(1), fila.getString(2),
                            fila.getString(3), fila.getString(4),
                            fila.getString(5), fila.getString(6),
                            fila.getString(7)));
                } while (fila.moveToNext());
                adapterLocalAsistencia = new AdaptadorAsisstencia(this, listaLocalAsistencia);
                rvLocalAsistencia.setAdapter(adapterLocalAsistencia);

            }
            fila.close();


        } else {

            adapterLocalAsistencia = new AdaptadorAsisstencia(this, listaLocalAsistencia);
            rvLocalAsistencia.setAdapter(adapterLocalAsistencia);
        }
        // The rows were copied into listaLocalAsistencia and the cursor closed above, so nothing
        // still reads from this database.
        db.close();


    }


}
