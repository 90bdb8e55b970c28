/*
 * Downloads a CSV list of image packs on a background task, turns each well-formed row into an
 * ImagePack, keeps only packs that are not already local, and lists them with alternating row
 * colours. onCreate shows a progress dialog and starts DownloadFile through loadList. The task
 * feeds progress into that shared dialog and, when it finishes, installs an IconicAdapter. Tapping
 * a row looks the pack up in that adapter and opens ImagePackActivity with it as the "imagePack"
 * extra.
 */
package me.garmedor.activities;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import me.garmedor.R;
import me.garmedor.WMApplication;
import me.garmedor.data.ImagePack;

public class ImagePackListActivity extends ListActivity {
	ProgressDialog mProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagepacklist);
		
		WMApplication app = (WMApplication) getApplication();
		TextView tv = (TextView) findViewById(R.id.titletext);
		tv.setTypeface(app.getBoldTypeFace());
		
		Button helpButton = (Button)findViewById(R.id.titlehelp);
		final ImagePackListActivity activity=this;
		helpButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(activity, HelpActivity.class));				
			}
		});		
		loadList();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	private void loadList() {
		mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Downloading Image Packs List");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.show();
		DownloadFile downloadFile = new DownloadFile();
		downloadFile.execute("https://downloads.example/packs/android/packs_android.csv");	
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter set in onPostExecute is an IconicAdapter, whose getImagePack indexes the
		// same list the rows were built from.
		ImagePack imagePack = ((IconicAdapter) l.getAdapter()).getImagePack(position);
		Intent imagePackDownloadIntent = new Intent(this, ImagePackActivity.class);
		imagePackDownloadIntent.putExtra("imagePack", imagePack);
		startActivity(imagePackDownloadIntent);
		super.onListItemClick(l, v, position, id);
	}
	
	private class DownloadFile extends AsyncTask<String, Integer, String> {
		/**
		 * Stays null if the download fails before parsing starts, and onPostExecute then sets no
		 * adapter.
		 */
		private List<ImagePack> imagePacks;
		protected String doInBackground(String... url) {
			try {
				URL aurl = new URL(url[0]);
				URLConnection connection = aurl.openConnection();
				connection.connect();
				// The length comes from this connection, while the content is read through a
				// separate stream from openStream below.
				int lengthOfFile = connection.getContentLength();
				if (lengthOfFile == -1) {
					lengthOfFile = 5000; // fudge it
				}
				// Reading is measured against 105% of the length, so it ends near 95 and leaves 95
				// to 100 for parsing; e.g. 10000 characters give a progressLength of 10500 and a
				// last read value of 1000000 / 10500 = 95.
				int progressLength = (int)(lengthOfFile*1.05);
				InputStream input = new BufferedInputStream(aurl.openStream());
				 Reader in = new InputStreamReader(input, "UTF-8");
				StringBuilder output = new StringBuilder();
				char[] data = new char[1024];
				long total = 0;
				int count;
				while ((count = in.read(data)) != -1) {
					// total counts decoded characters, so multi-byte UTF-8 can leave it below the
					// byte length and reading then ends a little under 95.
					total += count;
					publishProgress((int) ((total * 100) / progressLength));
					output.append(data, 0, count);
				}
				in.close();
				input.close();
				imagePacks = new ArrayList<ImagePack>();
				String[] split = output.toString().split("\r?\n|\r");
				for (int i=0; i<split.length; i++)
				{
					String[] row=split[i].split(",");
					// Rows without exactly four comma-separated fields are skipped. A non-numeric
					// third or fourth field throws, which ends the loop in the catch and keeps the
					// packs parsed so far.
					if (row.length == 4)
					{
						ImagePack imagePack = new ImagePack(row[0],row[1],Integer.parseInt(row[2]),Double.parseDouble(row[3]), ImagePackListActivity.this);
						if (!imagePack.isLocal())
						{
							imagePacks.add(imagePack);
						}
					}
					// Maps the row index into 95..99; e.g. with 10 rows, i = 4 gives 20 / 10 + 95
					// = 97.
					publishProgress((i * 5) / split.length + 95);
				}
				publishProgress(100);
			} catch (Exception e) {
				// A failure is only logged; the task still returns null and onPostExecute still
				// runs.
				Log.d("momme", e.getLocalizedMessage(), e);
			}
			return null;
		}
		public void onProgressUpdate(Integer... args) {
			mProgressDialog.setProgress(args[0]);	
		}

		/**
		 * Runs on the UI thread, so the list and the dialog may be touched here; the dialog is
		 * dismissed whether or not a list was built.
		 */
		protected void onPostExecute(String result) {
			if (imagePacks != null)
			{
				IconicAdapter ia = new IconicAdapter(ImagePackListActivity.this, imagePacks);
				getListView().setAdapter(ia);
			}
			mProgressDialog.dismiss();
			super.onPostExecute(result);
		}
	}


class IconicAdapter extends ArrayAdapter<ImagePack> {
	ListActivity context;
	List<ImagePack> imagePacks;
	
	IconicAdapter(ListActivity context, List<ImagePack> imagePacks) {
		super(context, R.layout.imagepacklistitem, R.id.menuItem, imagePacks);
		this.context=context;
		this.imagePacks=imagePacks;
	}
	
	public ImagePack getImagePack(int position)
	{
		return imagePacks.get(position);
	}
	
	 /**
	  * Even positions get light_purple and odd ones purple; the pack's name and purchase label
	  * fill the two text views.
	  */
	 public View getView(int position, View convertView, ViewGroup parent) {
		 View main_row_layout = context.getLayoutInflater().inflate(R.layout.imagepacklistitem, null);
		 TextView item = (TextView) main_row_layout.findViewById(R.id.menuItem);
		 TextView description = (TextView) main_row_layout.findViewById(R.id.description);
		 ImagePack imagePack = imagePacks.get(position);
		 item.setText(imagePack.getName());
		 description.setText(imagePack.getPurchaseLabel());
		
		 if (position%2 == 0)
		 {
			 main_row_layout.setBackgroundResource(R.drawable.light_purple);
		 }
		 else
		 {
			 main_row_layout.setBackgroundResource(R.drawable.purple);
		 }
		 return main_row_layout;
	 }
}
}
