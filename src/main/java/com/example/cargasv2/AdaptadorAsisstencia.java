/*
 * Feeds a RecyclerView with Asistencia records. onCreateViewHolder inflates one item_rv_asistencia
 * row, the holder looks up its seven TextViews once, and onBindViewHolder copies the getters of
 * the record at each position into them. The list given to the constructor is held by reference,
 * and its size is the item count.
 */
package com.example.cargasv2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class AdaptadorAsisstencia extends RecyclerView.Adapter<AdaptadorAsisstencia.AsistenciaViewHolder> {

    Context context;
    List<Asistencia> listaAsistencia;

    public AdaptadorAsisstencia(Context context, List<Asistencia> listaAsistencia) {
        this.context = context;
        this.listaAsistencia = listaAsistencia;
    }

    @NonNull
    @Override
    public AsistenciaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated without being attached, because RecyclerView adds each holder's view
        // to the list itself.
        View vista = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_asistencia, null, false);

        return new AsistenciaViewHolder(vista);
    }

    @Override
    public void onBindViewHolder(@NonNull AsistenciaViewHolder holder, int position) {
        // Each getter's value goes straight to setText, so if a getter returned an int, Android
        // would read it as a string resource id instead of showing the number.
        holder.fecha.setText(listaAsistencia.get(position).getFecha());
        holder.ubicacion.setText(listaAsistencia.get(position).getUbicacion());
        holder.idUser.setText( listaAsistencia.get(position).getIdusurario());
        holder.ruta.setText( listaAsistencia.get(position).getRuta());
        holder.rutaAsignada.setText( listaAsistencia.get(position).getRutaAsignada());
        holder.ECO.setText( listaAsistencia.get(position).getECO());
        holder.odometro.setText( listaAsistencia.get(position).getOdometro());

    }

    @Override
    public int getItemCount() {
        return listaAsistencia.size();
    }

    /**
     * Each holder resolves its views once per inflated row, so rebinding a recycled row needs no
     * further lookups.
     */
    public class AsistenciaViewHolder extends RecyclerView.ViewHolder {
        TextView ruta; TextView fecha; TextView idUser; TextView ubicacion; TextView rutaAsignada;
        TextView ECO; TextView odometro;

        public AsistenciaViewHolder(@NonNull View itemView) {
            super(itemView);
            ruta = itemView.findViewById(R.id.txruta2);
            fecha = itemView.findViewById(R.id.txfechar2);
            idUser = itemView.findViewById(R.id.txidusuario2);
            ubicacion = itemView.findViewById(R.id.txubicacion2);
            rutaAsignada = itemView.findViewById(R.id.txrutaAsignada2);
            ECO = itemView.findViewById(R.id.ECO2);
            odometro = itemView.findViewById(R.id.odometro);

        }
    }
}
