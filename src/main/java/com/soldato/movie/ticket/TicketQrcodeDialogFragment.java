/*
 * Shows a ticket's QR code in a dialog. newInstance stores the ticket id as the fragment argument,
 * and onCreateView inflates the layout and starts GetQrcodeTask, which fetches the code through
 * MovieTicketInfoProvider off the main thread. Back on the main thread, the task either toasts the
 * error message or decodes the base64 image and shows it in ivTicketQrcode.
 */
package com.soldato.movie.ticket;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.soldato.R;

/**
 * Shows a ticket's QR code, fetched from the server as a base64 data URI.
 */
public class TicketQrcodeDialogFragment extends DialogFragment {
    private static final String ARG_TICKET_ID = "ticketId";

    /**
     * Assigned in onCreateView before the task starts, so onPostExecute finds it set.
     */
    private ImageView ivTicketQrcode;

    public static TicketQrcodeDialogFragment newInstance(String ticketId, String userId, String token) {
        TicketQrcodeDialogFragment fragment = new TicketQrcodeDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TICKET_ID, ticketId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ticket_qrcode_dialog, container, false);
        ivTicketQrcode = (ImageView) view.findViewById(R.id.ivTicketQrcode);
        new GetQrcodeTask(getActivity()).execute(getArguments().getString(ARG_TICKET_ID));
        return view;
    }

    private class GetQrcodeTask extends AsyncTask<String, Void, String> {
        private Context context;
        private String errorMsg;

        GetQrcodeTask(Context context) {
            // Keeps the application context rather than the activity, so the toast can still use
            // it after the activity has gone.
            this.context = context.getApplicationContext();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                return new MovieTicketInfoProvider(context).getQRCode(params[0]);
            } catch (Exception e) {
                // A failure is reported through its message. The null return is what tells
                // onPostExecute to show that message instead of an image.
                errorMsg = e.getMessage();
                return null;
            }
        }

        /**
         * Only the text after the first comma is decoded. For "data:image/png;base64,AAAA" the
         * comma is at index 21, so decoding starts at 22. With no comma, indexOf gives -1 and the
         * whole string is decoded.
         */
        @Override
        protected void onPostExecute(String data) {
            if (data == null) {
                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                return;
            }
            // Only the part after "data:image/png;base64," is the image.
            byte[] image = Base64.decode(data.substring(data.indexOf(',') + 1), Base64.DEFAULT);
            ivTicketQrcode.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
        }
    }
}
