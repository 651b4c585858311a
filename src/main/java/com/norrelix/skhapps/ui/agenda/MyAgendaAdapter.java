/*
 * A RecyclerView adapter that turns each ModelAgenda in a caller-supplied list into one page. Each
 * page shows the item's position, title, date, time, description and address. It reads the
 * caller's list directly, so changes appear once the caller calls a notify method.
 */
package com.norrelix.skhapps.ui.agenda;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrelix.skhapps.R;
import com.norrelix.skhapps.modeldb.ModelAgenda;

import java.util.ArrayList;

public class MyAgendaAdapter extends RecyclerView.Adapter<MyAgendaAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<ModelAgenda> arrayList = new ArrayList<ModelAgenda>();

    public MyAgendaAdapter(Context context,ArrayList<ModelAgenda> arrylist) {
        this.mContext = context;
        // Keeps the caller's reference rather than a copy, replacing the empty list created at the
        // field.
        this.arrayList = arrylist;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_pager_carousel_fragment, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // The label is one-based over the total, e.g. position 0 in a list of 3 gives "1/3".
        // Because the total is in every page, a size change needs every page rebound.
        holder.tvPage.setText(String.valueOf(position+1)+"/"+String.valueOf(arrayList.size()));
        holder.tvJudul.setText(arrayList.get(position).getJudul());
        holder.tvTgKegiatan.setText(arrayList.get(position).getTg_kegiatan());
        holder.tvJamKegiatan.setText(arrayList.get(position).getJam_kegiatan());
        holder.tvUraian.setText(arrayList.get(position).getUraian());
        holder.tvAlamat.setText(arrayList.get(position).getAlamat());

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvPage;
        TextView tvJudul;
        TextView tvTgKegiatan;
        TextView tvJamKegiatan;
        TextView tvUraian;
        TextView tvAlamat;

        /**
         * Looks up the six text views once per inflated page, so binding only sets text.
         */
        public MyViewHolder(View view) {
            super(view);
            tvPage = view.findViewById(R.id.tvPageKegiatan);
            tvJudul = view.findViewById(R.id.tvJudulKegiatan);
            tvTgKegiatan = view.findViewById(R.id.tvTgkegiatan);
            tvJamKegiatan = view.findViewById(R.id.tvJamkegiatan);
            tvUraian = view.findViewById(R.id.edUraianKegitan);
            tvAlamat = view.findViewById(R.id.tvAlamatKegiatan);

        }
    }
}
