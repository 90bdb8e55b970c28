/*
 * Shows the images of one pack, received as the "imagePack" extra, in a grid, and lets the user
 * include the pack in the game or exclude it. Tapping an image opens EditActivity for the image id
 * held in the cell's tag. The long-press menu either picks a gallery image, which is added to this
 * pack and opened in EditActivity as new, or switches to ImagePackListActivity. The pack and the
 * ImageProvider built from it are shared by all handlers, and onResume rebuilds the grid from the
 * pack each time the screen comes back.
 */
package me.garmedor.activities;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import me.garmedor.R;
import me.garmedor.WMApplication;
import me.garmedor.adapters.ImageAdapter;
import me.garmedor.data.ImagePack;
import me.garmedor.util.ImageProvider;

public class SetupActivity extends Activity  {
	/**
	 * Item ids that onCreateContextMenu adds and onContextItemSelected matches.
	 */
	final static public int CONTEXT_ADD = 0;
	final static public int CONTEXT_DOWNLOAD = 1;
	final static public int CONTEXT_CANCEL = 2;
	
    private GridView grid;
	CheckBox includedCheckbox;
	ImagePack imagePack;
	private ImageProvider imageprovider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup);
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
		imagePack = (ImagePack)getIntent().getParcelableExtra("imagePack");
		if (imagePack != null)
		{
			// The unparcelled pack gets this activity as its context before the ImageProvider is
			// built from it.
			imagePack.setContext(this);
		}
		imageprovider = new ImageProvider(this,imagePack);
		grid = (GridView) findViewById(R.id.setup_grid);
		grid.setNumColumns(app.getCols());
		// A long-press on the pictures opens the "Add Images" menu below.
		registerForContextMenu(grid);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				// The tapped cell's tag is read as the image id and sent with this pack, so
				// EditActivity works on that image within this pack.
				String imageID = (String)view.getTag();
				Intent i = new Intent(SetupActivity.this, EditActivity.class);
				i.putExtra("imageID", imageID);
				i.putExtra("imagePack", imagePack);
				startActivity(i);
			}
		});
		
		includedCheckbox = (CheckBox) findViewById(R.id.setup_include_checked);
		includedCheckbox.setTypeface(app.getStandardTypeFace());
		includedCheckbox.setChecked(imagePack.isIncluded());
		// Toggling writes straight to the pack through Include or Exclude. The setChecked call
		// above runs before this listener is attached, so it triggers neither call.
		includedCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		     public void onCheckedChanged(CompoundButton buttonView,
		    	        boolean isChecked) {
		    	 if (isChecked)
		    	 {
		    		 imagePack.Include();
		    	 }
		    	 else
		    	 {
		    		 imagePack.Exclude();
		    	 }
		     }
		 });
	}
	
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("Add Images");
        menu.setHeaderIcon(android.R.drawable.ic_dialog_alert);
        menu.add(Menu.NONE, CONTEXT_ADD, Menu.NONE, "Add From Your Collection");
        menu.add(Menu.NONE, CONTEXT_DOWNLOAD, Menu.NONE, "Download Image Packs");
        super.onCreateContextMenu(menu, v, menuInfo);
	}
	
    public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
            // Add new image
            case CONTEXT_ADD:
            	promptForNewPhoto();
                return true;
                
            case CONTEXT_DOWNLOAD:
               	Intent imagePackListIntent = new Intent(this, ImagePackListActivity.class);
               	startActivity(imagePackListIntent);
                // This activity is finished, so backing out of the pack list does not return to
                // this grid.
                finish();
                return true;
                
            case CONTEXT_CANCEL:
                return true;
        }
        return super.onContextItemSelected(item);
    }

	@Override
	protected void onResume() {
        super.onResume();
        // Rebuilt on every resume so images added or edited in EditActivity show up. The label
        // counts the adapter's items; e.g. 12 images give "Include these (12) images in game".
        ImageAdapter adapter = new ImageAdapter(this, imagePack.getListOfImages(), imageprovider);
        grid.setAdapter(adapter);
        includedCheckbox.setText(String.format("Include these (%d) images in game", adapter.getCount()));
    }

	private void promptForNewPhoto() {
		Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 17 must match the check in onActivityResult, which is how the picked image
		// is recognised.
		startActivityForResult(i, 17);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK &&
		          requestCode == 17){
			// The picked image's content URI as a string. addImageFromGallery returns null when it
			// cannot add the image, which selects the failure toast.
			String imageUri = data.getDataString();
			String imageID = imageprovider.addImageFromGallery(imageUri);
			
			if (imageID == null)
			{
	        	Toast toast = Toast.makeText(this, "Unable to load image", Toast.LENGTH_SHORT);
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
				// Unlike the grid-tap path, this one sets "new" to true; it is sent together with
				// this pack.
				i.putExtra("new",true);
				i.putExtra("imagePack", imagePack);
				startActivity(i);
			}
		}
	}
}
