/*
 * Feeds a list view with voter rows grouped by family card number: items flagged as separators
 * become section headings showing their NKK, and the other items become plain voter rows with
 * name, NIK, address, RT/RW and district. The adapter reads the list it was given directly, so
 * changes the caller makes to that list appear on the next redraw.
 */
package com.norrelix.skhapps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrelix.skhapps.modeldb.ModelPemilih;

import java.util.ArrayList;

public class ListViewGrpPemilihAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<ModelPemilih> rowItems;
    LayoutInflater inflater;
    String TAG = "ListViewGrpPemilihAdapter";
    /**
     * The type of simple row items.
     */
    private static final int ITEM_VIEW_TYPE_REGULAR = 1;

    /**
     * The type of separators.
     */
    private static final int ITEM_VIEW_TYPE_SEPARATOR = 0;

    private LayoutInflater mInflater;

    /**
     * The total amount of view types.
     */
    private static final int ITEM_VIEW_TYPE_COUNT = 2;

    /**
     * Keeps the caller's list as given; every count, lookup and row view reads it directly.
     */
    public ListViewGrpPemilihAdapter(Context context, ArrayList<ModelPemilih> items) {
        mContext = context;
        rowItems = items;
    }

    @Override
    public int getCount() {
        return rowItems.size();
    }

    @Override
    public Object getItem(int position) {
        return rowItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first matching position, so if the same object appears twice, both
        // rows get the lower index as their id.
        return rowItems.indexOf(getItem(position));
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts are recycled separately, and the type values 0 and 1 stay below this count
        // as the list view requires.
        return ITEM_VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // The separator flag decides the layout, so a recycled view passed back in convertView
        // always matches this row's type.
        return rowItems.get(position).mIsSeparator
                ? ITEM_VIEW_TYPE_SEPARATOR
                : ITEM_VIEW_TYPE_REGULAR;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ModelPemilih rowItem = rowItems.get(position);
        int rowType = getItemViewType(position);

        // A new view is inflated only when nothing is recycled; otherwise the passed-in view of
        // the same type is refilled below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            switch (rowType) {
                case ITEM_VIEW_TYPE_SEPARATOR:
                    convertView = inflater.inflate(R.layout.pemilih_section_header, null);
                    break;
                case ITEM_VIEW_TYPE_REGULAR:
                    convertView = inflater.inflate(R.layout.pemilih_list_item, null);
                    convertView.setBackgroundResource(R.drawable.list_row_selector);
                    break;
            }
        }

        //Put the data into the views, specializing based on separators.
        switch (rowType) {
            case ITEM_VIEW_TYPE_SEPARATOR:
                TextView mSeparatorTxt = convertView.findViewById(R.id.separator);
                // A heading shows only the family card number it groups by.
                mSeparatorTxt.setText(rowItem.getNKK());
                break;
            case ITEM_VIEW_TYPE_REGULAR:
                TextView mNamePemilihTxt = convertView.findViewById(R.id.ed_nama);
                TextView mNIKTxt = convertView.findViewById(R.id.ed_nik);
                TextView mNKKTxt = convertView.findViewById(R.id.ed_nkk);
                TextView mALMTxt = convertView.findViewById(R.id.ed_alamat);
                TextView mRTTxt = convertView.findViewById(R.id.ed_rt);
                TextView mKECTxt = convertView.findViewById(R.id.ed_kec);

                mNamePemilihTxt.setText(rowItem.getNamaPemilih());
                mNIKTxt.setText(rowItem.getNIK());
                // The family number field is cleared in each voter row, so it appears only in the
                // separator heading above the group.
                mNKKTxt.setText("");
                mALMTxt.setText(rowItem.getAlamat());
                mRTTxt.setText(rowItem.getRT_RW());
                mKECTxt.setText(rowItem.getKecamatan());
                break;
        }
        return convertView;
    }
}
