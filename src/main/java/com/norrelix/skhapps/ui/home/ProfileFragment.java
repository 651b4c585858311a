/*
 * Shows the signed-in user's id as a zero-padded code, both as text and as a QR code image.
 * onCreate builds the session helper, which onCreateView later relies on through initViews.
 * initViews reads the id, encodes it with ZXing and puts the text and bitmap on screen.
 */
package com.norrelix.skhapps.ui.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norrelix.skhapps.R;
import com.norrelix.skhapps.helper.SQLiteHandler;
import com.norrelix.skhapps.helper.SessionManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class ProfileFragment extends Fragment {
    Bitmap bitmap;
    private static final String TAG = "ProfileFragment";
    private View view;
    private ImageView iv;
    private TextView tv_kode_referal;
    public static final int QRcodeWidth = 300 ;
    private SQLiteHandler db;
    private SessionManager session;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionManager(getActivity());
        db = new SQLiteHandler(getActivity());

    }

    /**
     * Returns null when ZXing rejects the input with IllegalArgumentException, while a
     * WriterException propagates to the caller.
     */
    private Bitmap TextToImageEncode(String Value) throws WriterException {
        BitMatrix bitMatrix;
        try {
            bitMatrix = new MultiFormatWriter().encode(
                    Value,
                    BarcodeFormat.QR_CODE,
                    QRcodeWidth, QRcodeWidth, null
            );

        } catch (IllegalArgumentException e) {

            return null;
        }
        int bitMatrixWidth = bitMatrix.getWidth();

        int bitMatrixHeight = bitMatrix.getHeight();

        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

        for (int y = 0; y < bitMatrixHeight; y++) {
            // Pixels are stored row-major: with a width of 300, module (5, 2) lands at 2 * 300 + 5
            // = 605.
            int offset = y * bitMatrixWidth;

            for (int x = 0; x < bitMatrixWidth; x++) {

                // Set modules become the black colour resource and unset ones white. getResources
                // needs the fragment attached, which holds when this runs from onCreateView.
                pixels[offset + x] = bitMatrix.get(x, y) ? getResources().getColor(R.color.black):getResources().getColor(R.color.white);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);

        bitmap.setPixels(pixels, 0, QRcodeWidth, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_qrcode, container, false);

        initViews();
        setListeners();
        return view;
    }

    private void initViews() {
        // The user id padded to four digits, e.g. 7 becomes "0007", while 12345 stays "12345".
        String KodeReferal = String.format("%04d", session.getUserId());
        iv = view.findViewById(R.id.ivQrcode);
        tv_kode_referal = view.findViewById(R.id.tv_kode_referal);
        try {
            // A null bitmap goes straight to setImageBitmap, leaving the image empty while the
            // text is still set. A WriterException skips setting the text as well.
            bitmap = TextToImageEncode(KodeReferal);

            iv.setImageBitmap(bitmap);
            tv_kode_referal.setText(KodeReferal);

        } catch (WriterException e) {
            e.printStackTrace();
        }
    }


    private void setListeners() {
    }
}
