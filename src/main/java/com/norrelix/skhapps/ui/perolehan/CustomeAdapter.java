package com.norrelix.skhapps.ui.perolehan;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.norrelix.skhapps.R;
import com.norrelix.skhapps.conf.AppController;

import java.util.ArrayList;

/**
 * One row per candidate: photo, name and an editable vote value. What is typed is written to the
 * row's EditModel, so it survives the row view being recycled for another candidate.
 */
public class CustomeAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<EditModel> editModelArrayList;

    public CustomeAdapter(Context context, ArrayList<EditModel> editModelArrayList) {
        this.context = context;
        this.editModelArrayList = editModelArrayList;
    }

    @Override
    public int getCount() {
        return editModelArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return editModelArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_vote, parent, false);
            holder = new ViewHolder();
            holder.ivFoto = convertView.findViewById(R.id.ivFotoCalon);
            holder.tvNama = convertView.findViewById(R.id.tvNamaCalon);
            holder.editText = convertView.findViewById(R.id.edtSuara);
            holder.editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Written to the model of the row this view shows now
                    editModelArrayList.get(holder.position).setEditTextValue(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The position is set before the text, so the watcher writes the text back to its own row
        holder.position = position;
        EditModel model = editModelArrayList.get(position);
        holder.ivFoto.setImageUrl(model.getUrlImage(), AppController.getInstance(context).getImageLoader());
        holder.tvNama.setText(model.getNamaCalon());
        holder.editText.setText(model.getEditTextValue());

        return convertView;
    }

    private static class ViewHolder {
        NetworkImageView ivFoto;
        TextView tvNama;
        EditText editText;
        int position;
    }
}
