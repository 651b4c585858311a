/*
 * Shows two buttons inflated from fragment_perolehan. The add button swaps container_fragment to a
 * new InputPerolehan_Fragment with slide animations; the edit button has a listener that does
 * nothing.
 */
package com.norrelix.skhapps.ui.perolehan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.norrelix.skhapps.R;

public class Perolehan_Fragment extends Fragment {
    private static final String TAG = "Perolehan_Fragment";
    /**
     * This instance's own view, inflated in onCreateView; initViews looks its buttons up in it.
     */
    private View view;

    private Button btnAddPerolehan;
    private Button btnEditPerolehan;

    public Perolehan_Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static Fragment newInstance() {
        return new Perolehan_Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews reads the buttons from this view, so it has to run after the inflate and
        // before setListeners.
        view = inflater.inflate(R.layout.fragment_perolehan, container, false);

        initViews();
        setListeners();

        return view;
    }

    private void initViews() {
        btnAddPerolehan = view.findViewById(R.id.btn_add_perolehan);
        btnEditPerolehan = view.findViewById(R.id.btn_edit_perolehan);

    }

    private void setListeners() {
        btnAddPerolehan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Fragment frgInput = new InputPerolehan_Fragment();

                // addToBackStack lets the back button return to this fragment; getActivity() is
                // used without a null check, so the click relies on the fragment being attached.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.right_enter, R.anim.left_out)
                         .replace(R.id.container_fragment, frgInput)
                         .addToBackStack(null)
                         .commit();
            }
        });

        btnEditPerolehan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }
}
