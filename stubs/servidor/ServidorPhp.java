// Stand-in for the app's PHP server (the scripts under /datos/Escaneo/), which can't be had here.
// Users, units and zones come from stubs/datos.json; loads and attendance are the rows posted to it.
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServidorPhp {

    static final String[] CAMPOS_CARGAS = {"unidad", "fecha", "litros", "p_litros", "p_carga", "km_carga", "km_anterior",
            "km_reco", "rendimiento", "semana", "region", "forma_pago", "observacion"};
    static final String[] CAMPOS_ASISTENCIA = {"fecha", "ubicacion", "id_usuario", "ruta", "rutaAsignada", "ECO", "Odometro"};

    final JSONObject datos;
    final JSONArray cargas = new JSONArray();
    final JSONArray asistencia = new JSONArray();
    final HttpServer http;
    int atendidas;

    /** Starts on a free port of this machine. */
    public ServidorPhp() throws IOException, JSONException {
        datos = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/datos.json")), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/datos/Escaneo/", this::atender);
        http.start();
    }

    public String direccion() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void detener() {
        http.stop(0);
    }

    void atender(HttpExchange ex) throws IOException {
        String respuesta;
        try {
            Map<String, String> param = leerForma(ex.getRequestURI().getRawQuery());
            param.putAll(leerForma(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            respuesta = responder(ex.getRequestURI().getPath().substring("/datos/Escaneo/".length()), param);
        } catch (JSONException e) {
            respuesta = "ERROR: " + e.getMessage();
        }
        byte[] cuerpo = respuesta == null ? new byte[0] : respuesta.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(respuesta == null ? 404 : 200, cuerpo.length == 0 ? -1 : cuerpo.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(cuerpo);
        }
        synchronized (this) {
            atendidas++;
        }
    }

    synchronized String responder(String script, Map<String, String> param) throws JSONException {
        switch (script) {
            case "ObtenerUsuarios.php":
                return datos.getJSONArray("Usuarios").toString();
            case "Cargas/ObtenerUnidad.php":
                return datos.getJSONArray("Unidades").toString();
            case "Cargas/ObtenerZona.php":
                return datos.getJSONArray("Zonas").toString();
            case "Cargas/UltimoOdometro.php":
                JSONArray ultimas = new JSONArray();
                for (int i = cargas.length() - 1; i >= 0; i--) {
                    if (cargas.getJSONObject(i).getString("unidad").equals(param.get("unidad"))) {
                        ultimas.put(cargas.getJSONObject(i));
                    }
                }
                return ultimas.toString();
            case "Cargas/AgregarCargas.php":
                return agregarCargas(param.get("json"));
            case "Cargas/ObtenerCargas.php":
                return new JSONObject().put("Cargas", cargas).toString();
            case "Sincross/AgregarAsistencia.php":
                return agregar(asistencia, new JSONObject(param.get("json")).getJSONArray("Asistencia"), CAMPOS_ASISTENCIA);
            case "Sincross/ObtenerAsistencia.php":
                JSONArray delUsuario = new JSONArray();
                for (int i = 0; i < asistencia.length(); i++) {
                    if (asistencia.getJSONObject(i).getString("id_usuario").equals(param.get("id_usuario"))) {
                        delUsuario.put(asistencia.getJSONObject(i));
                    }
                }
                return new JSONObject().put("Asistencia", delUsuario).toString();
            default:
                return null;
        }
    }

    /** Stores every row, or none when one lacks a field; the server gives each load its id_gas. */
    String agregar(JSONArray tabla, JSONArray filas, String[] campos) throws JSONException {
        for (int i = 0; i < filas.length(); i++) {
            for (String campo : campos) {
                if (!filas.getJSONObject(i).has(campo)) {
                    return "ERROR: falta " + campo;
                }
            }
        }
        for (int i = 0; i < filas.length(); i++) {
            JSONObject fila = new JSONObject();
            for (String campo : campos) {
                fila.put(campo, filas.getJSONObject(i).getString(campo));
            }
            if (tabla == cargas) {
                fila.put("id_gas", String.valueOf(cargas.length() + 1));
            }
            tabla.put(fila);
        }
        return "OK";
    }

    /** What AgregarCargas.php stores; tests also call it to seed loads. */
    public synchronized String agregarCargas(String json) throws JSONException {
        return agregar(cargas, new JSONObject(json).getJSONArray("Cargas"), CAMPOS_CARGAS);
    }

    /** How many requests have been answered. */
    public synchronized int atendidas() {
        return atendidas;
    }

    public synchronized JSONArray cargas() {
        return cargas;
    }

    public synchronized JSONArray asistencia() {
        return asistencia;
    }

    static Map<String, String> leerForma(String forma) {
        Map<String, String> param = new HashMap<>();
        if (forma != null) {
            for (String par : forma.split("&")) {
                int igual = par.indexOf('=');
                if (igual > 0) {
                    param.put(URLDecoder.decode(par.substring(0, igual), StandardCharsets.UTF_8),
                            URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return param;
    }
}
