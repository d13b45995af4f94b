/*
 * Shows a non-cancelable permission dialog whose two buttons run listeners handed to showDialog,
 * and loads an image for it from a fixed URL. showDialog stores the listeners in static fields,
 * creates a bare instance and shows it under the tag "PermissionDialogFragment". onCreateView then
 * attaches those listeners and starts a background download. The download's onPostExecute places
 * the bitmap into the image view held by the fragment.
 */
package com.sk.vas.tshare.ui.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.galtanor.android.skeleton.app.GaltanorActivity;
import com.galtanor.android.skeleton.util.LogTag;
import com.sk.vas.tshare.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class PermissionDialogFragment extends DialogFragment {

    private static LogTag TAG =  new LogTag("com.sk.vas.tshare.ui.dialog.PermissionDialogFragment", "PermissionDialogFragment", Thread.currentThread());


    /**
     * Static, so a fragment built without arguments can still reach them in onCreateView; each
     * showDialog call replaces them for every view created afterwards.
     */
    private static View.OnClickListener positiveClickListner = null;
    private static View.OnClickListener negativeClickListner = null;

    private ImageView iv_image;
    private String permImgURI = "https://notice.example/app/perms_img/tshare_v2.png";

    private static PermissionDialogFragment newInstance() {
        PermissionDialogFragment fragment = new PermissionDialogFragment();
        return fragment;
    }

    /**
     * Looks up the same tag showDialog uses and does nothing when no such fragment is attached.
     */
    public static void dismissDialog(FragmentManager manager) {
        Fragment prev = manager.findFragmentByTag("PermissionDialogFragment");
        if(prev != null) {
            DialogFragment confirm = (DialogFragment) prev;
            confirm.dismiss();
        }
    }

    public static PermissionDialogFragment showDialog(GaltanorActivity mActivity, FragmentManager manager, View.OnClickListener positiveClickListner, View.OnClickListener negativeClickListner) {
        // Only an activity that is alive, not changing configuration and flagged isForground gets
        // a dialog; otherwise the stored listeners are left untouched and null is returned.
        if (!mActivity.isFinishing() && !mActivity.isDestroyed() && !mActivity.isChangingConfigurations() && (mActivity.isForground)) {
            PermissionDialogFragment.positiveClickListner = positiveClickListner;
            PermissionDialogFragment.negativeClickListner = negativeClickListner;

            PermissionDialogFragment alert = PermissionDialogFragment.newInstance();
            try
            {
                // Exceptions from show, such as committing after state is saved, are printed, and
                // the unshown instance is still returned.
                alert.show(manager, "PermissionDialogFragment");
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            return alert;
        }
        else {
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.TShareDialog);
        // Back and outside touches cannot dismiss it, so the button listeners or dismissDialog
        // must close it.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.dialog_fragment_permissions, container, false);
            // get buttons
            Button negative = (Button) view.findViewById(R.id.btn_negative);
            Button positive = (Button) view.findViewById(R.id.btn_positive);


            // set negative button
            negative.setOnClickListener(PermissionDialogFragment.negativeClickListner);

            // set positive button
            positive.setOnClickListener(PermissionDialogFragment.positiveClickListner);


            try {
                // The view is kept in a field so onPostExecute can reach it, and each view
                // creation starts its own download.
                iv_image = (ImageView) view.findViewById(R.id.permImg);
                DownloadFilesTask asyncTask = new DownloadFilesTask();
                asyncTask.execute(permImgURI);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;

    }
    private class DownloadFilesTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * Opens the first URL and decodes the response into a bitmap on a worker thread; malformed
         * URLs and I/O failures are printed and yield null.
         */
        protected Bitmap doInBackground(String... downLoadUrl)
        {
            try {
                URL url = new URL(downLoadUrl[0]);
                URLConnection connection = url.openConnection();
                InputStream inputStream = connection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

                return bitmap;

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the main thread; a null bitmap simply leaves the image view without an image,
         * and any exception from the view is printed.
         */
        protected void onPostExecute(Bitmap result) {
            try
            {
                iv_image.setImageBitmap(result);
            } catch (Exception e)
            {
                e.printStackTrace();
            }

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

}
