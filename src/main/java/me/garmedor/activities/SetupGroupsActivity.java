/*
 * Lists every local image pack with alternating row colours and lets the user edit, include,
 * exclude or revert a pack, or add images. Two context menus share onCreateContextMenu and
 * onContextItemSelected. The add button's menu opens on a plain tap and offers a gallery pick or
 * the pack download list. A long-press on a row offers include, exclude and, for packs that are
 * not manual, revert. Item ids below CONTEXT_LIST_EDIT belong to the add menu and the rest to
 * rows, which decides whether a list position is looked up. Gallery picks go into the manually
 * added pack; onResume reloads the packs each time.
 */
package me.garmedor.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import me.garmedor.R;
import me.garmedor.WMApplication;
import me.garmedor.data.ImagePack;
import me.garmedor.services.DownloadService;
import me.garmedor.util.ImageProvider;

public class SetupGroupsActivity extends ListActivity {
	/**
	 * Ids for the add-button menu. They stay below 10 so onContextItemSelected can tell them apart
	 * from row ids.
	 */
	final static public int CONTEXT_ADD = 0;
	final static public int CONTEXT_DOWNLOAD = 1;
	final static public int CONTEXT_CANCEL = 2;
	
	/**
	 * Row menu ids start at 10, and CONTEXT_LIST_EDIT is the boundary onContextItemSelected
	 * compares against.
	 */
	final static public int CONTEXT_LIST_EDIT = 10;
	final static public int CONTEXT_LIST_INCLUDE = 11;
	final static public int CONTEXT_LIST_EXCLUDE = 12;
	final static public int CONTEXT_LIST_REVERT = 13;
	
	TextView numGroupsTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setupgroups);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		WMApplication app = (WMApplication) getApplication();
		TextView tv = (TextView) findViewById(R.id.titletext);
		tv.setTypeface(app.getBoldTypeFace());
		
		Button helpButton = (Button)findViewById(R.id.titlehelp);
		final Activity activity=this;
		helpButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(activity, HelpActivity.class));				
			}
		});		
		
		numGroupsTextView = (TextView) findViewById(R.id.editgroups_num_groups);
		numGroupsTextView.setTypeface(app.getStandardTypeFace());
		
		// Long-presses on list rows now call onCreateContextMenu with an AdapterContextMenuInfo,
		// which the row branch relies on.
		getListView().setOnCreateContextMenuListener(this);
		
		Button addButton = (Button)findViewById(R.id.editgroups_add_image);
		// Registering the button is what lets openContextMenu show its menu on a plain tap.
		registerForContextMenu(addButton);
		addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openContextMenu(v);				
			}
		});
	}
	
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The view id decides which menu to build; any other view is taken to be a list row.
		if (v.getId() == R.id.editgroups_add_image)
		{
	        menu.setHeaderTitle("Add Images");
	        menu.add(Menu.NONE, CONTEXT_ADD, Menu.NONE, "Add From Your Collection");
	        menu.add(Menu.NONE, CONTEXT_DOWNLOAD, Menu.NONE, "Download Image Packs");
		}
		else
		{
	        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	        final ImagePack imagePack = (ImagePack) getListAdapter().getItem(info.position);
	        menu.setHeaderTitle(imagePack.getName());
	        MenuItem include = menu.add(Menu.NONE, CONTEXT_LIST_INCLUDE, Menu.NONE, "Include Group in Game");
	        MenuItem exclude = menu.add(Menu.NONE, CONTEXT_LIST_EXCLUDE, Menu.NONE, "Exclude Group from Game");
	        // Exactly one of the two items is enabled, matching the pack's current state; e.g. an
	        // included pack offers only Exclude.
	        if (!imagePack.isIncluded())
	        {
	        	include.setEnabled(true);
	        	exclude.setEnabled(false);
	        }
	        else
	        {
	        	include.setEnabled(false);
	        	exclude.setEnabled(true);
	        }
	        if (!imagePack.isManual())
	        {
	        	menu.add(Menu.NONE, CONTEXT_LIST_REVERT, Menu.NONE, "Revert to Original");
	        }
		}
        super.onCreateContextMenu(menu, v, menuInfo);
	}

    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Add-menu items carry no row position, so only row ids read AdapterContextMenuInfo. An
        // add-menu id that the switch does not match falls through to the superclass.
        if (id < CONTEXT_LIST_EDIT)
        {
        	switch(id)
        	{
		        case CONTEXT_ADD:
		           	promptForNewPhoto();
		            return true;
		            
		        case CONTEXT_DOWNLOAD:
		           	Intent imagePackListIntent = new Intent(this, ImagePackListActivity.class);
		           	startActivity(imagePackListIntent);
		        	// Unlike in SetupActivity, this activity is not finished, so backing out of
		        	// the pack list returns here.
		        	return true;
		        case CONTEXT_CANCEL:
		            return true;        	}
		}
		else
        {
	        // The pack at the long-pressed position is final so that the revert dialog's listener
	        // can use it.
	        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
	        final ImagePack imagePack = (ImagePack) getListAdapter().getItem(info.position);
	        switch (id)
	        {
	        	case CONTEXT_LIST_EDIT:		        	
	        		editItem(imagePack);
	        		return true;
	        	case CONTEXT_LIST_INCLUDE:		        	
	        		// Only the pack changes; the list is not rebuilt here, and the enabled items
	        		// are worked out again from isIncluded on the next long-press.
	        		imagePack.Include();
	        		return true;
	        	case CONTEXT_LIST_EXCLUDE:
	        		imagePack.Exclude();
	        		return true;
	        	case CONTEXT_LIST_REVERT:
        			// Revert asks first. Only the Revert button starts DownloadService with the
        			// pack, and Cancel does nothing.
        			new AlertDialog.Builder(SetupGroupsActivity.this)
        			.setTitle("Revert to Original")
        			.setIcon(android.R.drawable.ic_dialog_alert)
        			.setMessage("Are you sure you want to revert this group? If you click Revert, a download will begin in the status bar, once completed any changes which you have done to this group will be lost.")
        			.setPositiveButton("Revert", new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int whichButton) {
        		    		Intent intent = new Intent(SetupGroupsActivity.this, DownloadService.class);
        		    		intent.putExtra("imagePack", imagePack);
        		    		Toast toast = Toast.makeText(SetupGroupsActivity.this, String.format("Downloading %s, check notification bar for progress", imagePack.getName()), Toast.LENGTH_LONG);
    			        	toast.setGravity(Gravity.TOP, 0, 24);
    			        	toast.show();
        		    		startService(intent);
		        		}
        			})
        			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int which) {					
        				}
        			})
        			.show();
        			return true;
	        }
		}
		return super.onContextItemSelected(item);
	}

    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A tap opens the pack's editor directly through editItem.
		ImagePack imagePack = (ImagePack)l.getItemAtPosition(position);
		editItem(imagePack);
		super.onListItemClick(l,v,position,id);
	}

	/**
	 * Opens SetupActivity, which reads the pack from the "imagePack" extra.
	 */
	private void editItem(ImagePack imagePack) {
		Intent intent = new Intent(this, SetupActivity.class);
		intent.putExtra("imagePack", imagePack);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
        super.onResume();
		// Reloaded on every resume so changes made on other screens appear; e.g. three packs show
		// "3 groups".
		List<ImagePack> imagePacks = ImagePack.getListOfLocalImagePacks(this, false);
		
        AltArrayAdapter adapter = new AltArrayAdapter(this,  R.layout.setupgroupsitem, R.id.menuItem, imagePacks);
        setListAdapter(adapter);
        numGroupsTextView.setText(String.format("%d groups", adapter.getCount()));
    }
	
	private void promptForNewPhoto() {
		Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 17 must match the check in onActivityResult.
		startActivityForResult(i, 17);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK &&
		          requestCode == 17){
			// Images picked here go into the manually added pack, not into any listed pack.
			ImagePack imagePack = ImagePack.getManuallyAddedImagePack(this);
			ImageProvider imageprovider = new ImageProvider(this, imagePack);
			String imageUri = data.getDataString();
			String imageID = imageprovider.addImageFromGallery(imageUri);
			
			// A null id from addImageFromGallery is reported here as a duplicate.
			if (imageID == null)
			{
	        	Toast toast = Toast.makeText(this, "Image already exists, cannot add a duplicate", Toast.LENGTH_LONG);
	        	toast.setGravity(Gravity.TOP, 0, 24);
	        	toast.show();
			}
			else
			{
			   	Toast toast = Toast.makeText(this, "Image added.", Toast.LENGTH_SHORT);
	        	toast.setGravity(Gravity.TOP, 0, 24);
	        	toast.show();
	        	Intent i = new Intent(this, EditActivity.class);
				i.putExtra("imageID", imageID);
				i.putExtra("new",true);
				i.putExtra("imagePack", imagePack);
				startActivity(i);
			}
		}
	}
	
	/**
	 * ArrayAdapter fills the R.id.menuItem text view from each pack's toString. This class only
	 * adds the alternating backgrounds: light_purple on even positions, purple on odd ones.
	 */
	class AltArrayAdapter extends ArrayAdapter<ImagePack> {

		public AltArrayAdapter(Context context, int resource, int textViewResourceId, List<ImagePack> imagePacks) {
			super(context, resource, textViewResourceId, imagePacks);
		}

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	      View view = super.getView(position, convertView, parent);

	      
			 if (position%2 == 0)
			 {
		      view.setBackgroundResource(R.drawable.light_purple);
			 }
			 else
			 {
		      view.setBackgroundResource(R.drawable.purple);
			 }
		      return view;
	    }
	}
}
