/*
 * Shows the detail page for one image pack received as the "imagePack" intent extra: its name,
 * image count, and a thumbnail sheet fetched in the background while a progress dialog shows the
 * percentage. The download button installs a free pack at once. For a paid pack it sends a
 * purchase request through BillingService, and ImagePacksPurchaseObserver starts the download when
 * a PURCHASED state for this pack's id arrives. The observer is registered in onCreate and onStart
 * and unregistered in onStop, and the billing service is unbound in onDestroy.
 */
package me.garmedor.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import me.garmedor.R;
import me.garmedor.WMApplication;
import me.garmedor.billing.BillingService;
import me.garmedor.billing.Consts;
import me.garmedor.billing.PurchaseObserver;
import me.garmedor.billing.ResponseHandler;
import me.garmedor.data.ImagePack;
import me.garmedor.services.DownloadService;

public class ImagePackActivity extends Activity implements View.OnClickListener {

    ImagePack imagePack;
    /**
     * Shared with DownloadFile, which feeds progress into it and dismisses it when the fetch ends.
     */
    ProgressDialog mProgressDialog;
    Button downloadButton;
    WMApplication app;
    ImageView thumbnailsImageView;

    private static final boolean TEST = false;
    /**
     * Preference key set once a restore of past transactions succeeds, so restoreDatabase does not
     * request it again.
     */
    private static final String DB_INITIALIZED = "db_initialized";
    /**
     * Ids passed to showDialog and turned into dialogs by onCreateDialog.
     */
    private static final int DIALOG_CANNOT_CONNECT_ID = 1;
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
    private BillingService mBillingService;
    private Handler mHandler;
    private ImagePacksPurchaseObserver mImagePacksPurchaseObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagepack);

        app = (WMApplication) getApplication();
        TextView tv = (TextView) findViewById(R.id.titletext);
        tv.setTypeface(app.getBoldTypeFace());
        Button b = (Button) findViewById(R.id.titlehelp);
        final Activity activity = this;
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, HelpActivity.class));
            }
        });

        final TextView countTextView = (TextView) findViewById(R.id.imagepack_count_text);
        downloadButton = (Button) findViewById(R.id.imagepack_download_button);
        downloadButton.setOnClickListener(this);
        thumbnailsImageView = (ImageView) findViewById(R.id.imagepack_thumbnails_image);

        imagePack = (ImagePack) getIntent().getParcelableExtra("imagePack");
        if (imagePack != null) {
            imagePack.setContext(this);
        }

        tv.setText(imagePack.getName());
        downloadButton.setText(imagePack.getDownloadLabel());
        downloadButton.setTypeface(app.getStandardTypeFace());
        countTextView.setText(imagePack.getNumberOfImagesLabel());

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Downloading Image Pack Details");
        mProgressDialog.setIndeterminate(false);
        // A maximum of 100 matches the percentage values that DownloadFile publishes.
        mProgressDialog.setMax(100);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.show();

        final DownloadFile downloadFile = new DownloadFile();
        // Runs the thumbnail fetch off the main thread; the progress dialog stays up until
        // onPostExecute.
        downloadFile.execute(imagePack.getThumbnailsImageUrl());

        // Billing is set up only for paid packs, so mBillingService and the observer stay null for
        // free ones; the lifecycle methods check for null before using them.
        if (!imagePack.isFree()) {

            mBillingService = new BillingService();
            mBillingService.setContext(this);
            mHandler = new Handler();
            mImagePacksPurchaseObserver = new ImagePacksPurchaseObserver(
                    mHandler);
            // The asynchronous answer to the support check below arrives in onBillingSupported.
            ResponseHandler.register(mImagePacksPurchaseObserver);
            // If the check cannot even be sent, the cannot-connect dialog is shown; a negative
            // answer that does arrive shows the billing-not-supported dialog instead.
            if (!isBillingSupported()) {
                showDialog(DIALOG_CANNOT_CONNECT_ID);
            }
        }
    }

    private void restorePurchasedItemsDatabase() {
        mBillingService.restoreTransactions();
    }
    
    /**
     * Returns false when the request could not be sent, which onClick turns into the
     * billing-not-supported dialog.
     */
    private boolean requestPurchase(String productId) {
        return mBillingService.requestPurchase(productId, null);
    }
    
    private boolean isBillingSupported() {
        return mBillingService.checkBillingSupported();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        if (mImagePacksPurchaseObserver != null) {
            ResponseHandler.register(mImagePacksPurchaseObserver);
        }
    }
    @Override
    public void onPause() {
        app.dispatchTracker();
        super.onPause();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so the observer is removed and added again
        // around each stop and restart.
        if (mImagePacksPurchaseObserver != null) {
            ResponseHandler.unregister(mImagePacksPurchaseObserver);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBillingService != null) {
            mBillingService.unbind();
        }
    }
    @Override
    public void onClick(View v) {
        // Free packs are tracked and downloaded directly; for paid packs this only sends the
        // purchase request, and the download starts later from onPurchaseStateChange.
        if (imagePack.isFree()) {
            app.trackDownload(imagePack);
            doDownloadOfImagePack();
        } else {
            Log.d("wheresmomme", "buying: " + imagePack.getName() + " sku: " + imagePack.getId());
            if (!requestPurchase(imagePack.getId())) {
                showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
            }
            
        }
    }
    
    private void doDownloadOfImagePack() {
        // A pack already on the device goes straight to SetupActivity, and this screen finishes so
        // that back does not return to it; otherwise DownloadService fetches the pack, and the
        // toast points to the notification for progress.
        if (imagePack.isLocal()) {
            Intent intent = new Intent(this, SetupActivity.class);
            intent.putExtra("imagePack", imagePack);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, DownloadService.class);
            intent.putExtra("imagePack", imagePack);

            Toast toast = Toast
                    .makeText(
                            this,
                            String.format(
                                    "Downloading %s, check notification bar for progress",
                                    imagePack.getName()), Toast.LENGTH_LONG);
            // Shown at the top, 24 pixels down, instead of the default toast position.
            toast.setGravity(Gravity.TOP, 0, 24);
            toast.show();

            startService(intent);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case DIALOG_CANNOT_CONNECT_ID:
            dialog = createDialog(R.string.cannot_connect_title,
                    R.string.cannot_connect_message);
            break;
        case DIALOG_BILLING_NOT_SUPPORTED_ID:
            dialog = createDialog(R.string.billing_not_supported_title,
                    R.string.billing_not_supported_message);
            break;
        default:
            dialog = null;
            break;
        }
        return dialog;
    }
    private Dialog createDialog(int titleId, int messageId) {
        // The help link may contain %lang% and %region% placeholders, which are filled from the
        // default locale before use.
        String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));
        Log.i("wheresmomme", helpUrl);
        final Uri helpUri = Uri.parse(helpUrl);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the dialog closes only through OK, which just dismisses it, or Learn
        // more, which opens the help link in a viewer.
        builder.setTitle(titleId)
                .setIcon(android.R.drawable.stat_sys_warning)
                .setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.learn_more,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                Intent intent = new Intent(
                                        Intent.ACTION_VIEW, helpUri);
                                startActivity(intent);
                            }
                        });
        return builder.create();
    }

    private String replaceLanguageAndRegion(String str) {
        // Both placeholders become lower-cased locale parts: with an English, United States
        // default locale, "help/%lang%-%region%" becomes "help/en-us". A string without either
        // placeholder is returned unchanged.
        if (str.contains("%lang%") || str.contains("%region%")) {
            Locale locale = Locale.getDefault();
            str = str.replace("%lang%", locale.getLanguage().toLowerCase());
            str = str.replace("%region%", locale.getCountry().toLowerCase());
        }
        return str;
    }

    private void restoreDatabase() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        boolean initialized = prefs.getBoolean(DB_INITIALIZED, false);
        // Past transactions are restored only until a successful restore response sets
        // DB_INITIALIZED; after an error the flag stays false, and the next supported-billing
        // callback asks again.
        if (!initialized) {
            restorePurchasedItemsDatabase();
        }
    }
    
    /**
     * Reads the thumbnail sheet at the given URL into memory and decodes it as a Bitmap;
     * doInBackground runs off the main thread, and the progress and completion callbacks run on
     * it.
     */
    private class DownloadFile extends AsyncTask<String, Integer, String> {
        private Bitmap image;

        @Override
        protected String doInBackground(String... url) {
            try {
                URL aurl = new URL(url[0]);
                URLConnection connection = aurl.openConnection();
                connection.connect();
                // The length comes from this first connection, while the bytes are read from a
                // second stream opened on the same URL.
                int lengthOfFile = connection.getContentLength();
                if (lengthOfFile == -1) {
                    // An unknown length falls back to an estimate of 50000 bytes, so progress is
                    // then approximate: 12500 bytes read shows 25, and a larger file can pass 100.
                    lengthOfFile = 50000;
                }
                final int IO_BUFFER_SIZE = 0x40000;

                InputStream input = new BufferedInputStream(aurl.openStream(),
                        IO_BUFFER_SIZE);
                ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                OutputStream output = new BufferedOutputStream(dataStream,
                        IO_BUFFER_SIZE);

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data, 0, data.length)) != -1) {
                    total += count;
                    // Percent of the expected length read so far, e.g. 30000 of 120000 bytes gives
                    // 100 * 30000 / 120000 = 25.
                    publishProgress((int) (100 * total / lengthOfFile));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                byte[] imageData = dataStream.toByteArray();
                BitmapFactory.Options options = new BitmapFactory.Options();
                image = BitmapFactory.decodeByteArray(imageData, 0,
                        imageData.length, options);
            } catch (Exception e) {
                // Any failure, including a bad URL or unreadable data, is logged and leaves image
                // null, so onPostExecute keeps the current thumbnail but still dismisses the
                // dialog.
                Log.d("momme", e.getLocalizedMessage(), e);
            }
            // The result string is unused; the decoded bitmap reaches onPostExecute through the
            // image field.
            return null;
        }

        @Override
        public void onProgressUpdate(Integer... args) {
            mProgressDialog.setProgress(args[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            if (image != null) {
                thumbnailsImageView.setImageBitmap(image);
            }
            mProgressDialog.dismiss();
            super.onPostExecute(result);
        }
    }

    private class ImagePacksPurchaseObserver extends PurchaseObserver {
        public ImagePacksPurchaseObserver(Handler handler) {
            super(ImagePackActivity.this, handler);
        }

        @Override
        public void onBillingSupported(boolean supported) {
            Log.i("wheresmomme", "supported: " + supported);
            // When billing is supported, the one-time restore of past transactions is triggered
            // and the download button is enabled.
            if (supported) {
                restoreDatabase();
                downloadButton.setEnabled(true);
            } else {
                showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
            }
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState,
                String itemId, int quantity, long purchaseTime,
                String developerPayload) {
            Log.i("wheresmomme", "onPurchaseStateChange() itemId: " + itemId + " "
                    + purchaseState);

            // Only a PURCHASED state for this pack's own id starts the download; other items and
            // other states are just logged.
            if (purchaseState == Consts.PurchaseState.PURCHASED) {
                if (imagePack.getId().equals(itemId)) {
                    app.trackDownload(imagePack);
                    doDownloadOfImagePack();
                }
            }
        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
                Consts.ResponseCode responseCode) {
            Log.d("wheresmomme", request.mProductId + ": " + responseCode);
            // RESULT_OK only means the request reached the billing service; the purchase outcome
            // itself arrives through onPurchaseStateChange.
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                Log.i("wheresmomme", "purchase was successfully sent to server");
            } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
                Log.i("wheresmomme", "user canceled purchase");
            } else {
                Log.i("wheresmomme", "purchase failed");
            }
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
                Consts.ResponseCode responseCode) {
            // On success, DB_INITIALIZED is saved in this activity's private preferences so that
            // restoreDatabase skips later restores.
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                Log.d("wheresmomme", "completed RestoreTransactions request");
                SharedPreferences prefs = getPreferences(MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean(DB_INITIALIZED, true);
                edit.commit();
            } else {
                Log.d("wheresmomme", "RestoreTransactions error: " + responseCode);
            }
        }
    }
}
