/*
 * Feeds a list of image IDs to a list or grid view as padded ImageViews, reusing recycled views
 * when it can. Each view's tag records the ID it was last filled for, so ImageProvider is asked
 * for a thumbnail only when a view is new or now shows a different ID.
 */
package me.garmedor.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import me.garmedor.util.ImageProvider;
import me.garmedor.util.MiscUtil;

public class ImageAdapter extends BaseAdapter {
    private Activity context;
    private List<String> images = new ArrayList<String>();
    private ImageProvider imageProvider;
    
    public ImageAdapter(Activity context, List<String> images, ImageProvider imageProvider) { 
        this.context = context;
        // The list reference is kept as passed, so getCount and getView see any later change the
        // caller makes to that list.
        this.images = images;
        this.imageProvider = imageProvider;
    } 
    
    public String getImage(int position) {
        return images.get(position);
    }

    public int getCount() { 
        return images.size(); 
    } 
    
    @Override
    public Object getItem(int position) { 
        return getImage(position);
    } 
    
    @Override
    public long getItemId(int position) { 
        // The position itself serves as the row ID, so IDs are stable only while the list keeps
        // its order.
        return position;
    } 
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) { 
        String imageID = getImage(position);
        // Recycled views come from this adapter, so each one is an ImageView created below.
        ImageView view = (ImageView) convertView;
        if (view == null) {
            view = new ImageView(context);
            // Three density-independent pixels are converted to device pixels so the padding looks
            // the same on every screen density.
            int p = (int) MiscUtil.dipsToPixels(context, 3); 
            view.setPadding(p, p, p, p);
        }
        // Skipping a view whose tag already equals the ID avoids reloading a thumbnail that view
        // is already showing.
        if (view.getTag() == null || !view.getTag().equals(imageID))
        {
            view.setTag(imageID);
            imageProvider.getThumbnail(imageID, view, context); 
        }
        return view;
    }
}
