/*
 * Shows Asistencia records in a RecyclerView, inflating the same item_rv_asistencia row layout but
 * reading it through its own holder, which looks up the tw-prefixed view ids. Rows are created in
 * onCreateViewHolder, their TextViews are resolved once in the holder constructor, and they are
 * filled per position in onBindViewHolder from the list passed to the constructor. The size of
 * that list sets the item count.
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

public class AdapterServidorAsistencia  extends RecyclerView.Adapter<AdapterServidorAsistencia.servidorViewHolder> {

    Context context;
    List<Asistencia> listaServidor;

    public AdapterServidorAsistencia(Context context, List<Asistencia> listaServidor) {
        this.context = context;
        this.listaServidor = listaServidor;
    }

    @NonNull
    @Override
    public AdapterServidorAsistencia.servidorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_asistencia, null, false);
        return new servidorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterServidorAsistencia.servidorViewHolder holder, int position) {
        // The position runs from 0 to getItemCount() minus 1, so get(position) stays in range as
        // long as the list is not changed without notifying the adapter.
        holder.fechaw.setText(listaServidor.get(position).getFecha());
        holder.ubicacionw.setText(listaServidor.get(position).getUbicacion());
        holder.id_usuariow.setText(listaServidor.get(position).getIdusurario());
        holder.rutaw.setText(listaServidor.get(position).getRuta());
        holder.rutaAsignadaw.setText(listaServidor.get(position).getRutaAsignada());
        holder.ECOw.setText(listaServidor.get(position).getECO());
        holder.odometrow.setText(listaServidor.get(position).getOdometro());

    }

    @Override
    public int getItemCount() {
        // The list is read live, so items added to it after construction appear once the adapter
        // is notified.
        return listaServidor.size();
    }

    /**
     * This is a non-static inner class, so each holder keeps a reference to the adapter instance
     * that created it.
     */
    public class  servidorViewHolder extends RecyclerView.ViewHolder {
        TextView fechaw; TextView ubicacionw; TextView id_usuariow; TextView rutaw;  TextView rutaAsignadaw;
        TextView ECOw; TextView odometrow;


        public servidorViewHolder(@NonNull View itemView) {
            super(itemView);
            fechaw = itemView.findViewById(R.id.twfechaw);
            ubicacionw = itemView.findViewById(R.id.twubicacionw);
            id_usuariow = itemView.findViewById(R.id.twid_usuariow);
            rutaw = itemView.findViewById(R.id.twrutaw);
            rutaAsignadaw = itemView.findViewById(R.id.twrutaAsignadaw);
            ECOw = itemView.findViewById(R.id.twECOw);
            odometrow = itemView.findViewById(R.id.twOdometrow);

        }
    }
}
