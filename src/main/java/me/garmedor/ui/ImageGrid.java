package me.garmedor.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import me.garmedor.util.ImageProvider;
import me.garmedor.util.MiscUtil;

/**
 * The game board: rows of equally sized ImageTiles, one per image, filled row by row.
 */
public class ImageGrid extends LinearLayout {

    public interface OnImageSelectedListener {
        void onImageSelected(String imageID, ImageTile tile);
    }

    private OnImageSelectedListener listener;

    public ImageGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnImageSelectedListener(OnImageSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces any tiles from an earlier round. Tiles of images in completed start with their
     * correct view shown.
     */
    public void setData(int rows, int cols, List<String> images, List<String> completed, ImageProvider imageProvider, Activity activity) {
        removeAllViews();
        int p = (int) MiscUtil.dipsToPixels(getContext(), 3);
        for (int r = 0; r < rows; r++) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            for (int c = 0; c < cols; c++) {
                int i = r * cols + c;
                if (i >= images.size()) {
                    break;
                }
                final String imageID = images.get(i);
                ImageView picture = new ImageView(getContext());
                picture.setPadding(p, p, p, p);
                // The tag goes on before the load, since ImageProvider only fills a view tagged
                // with the image id.
                picture.setTag(imageID);
                final ImageTile tile = new ImageTile(getContext(), picture);
                if (completed.contains(imageID)) {
                    tile.getCorrectView().setVisibility(View.VISIBLE);
                }
                tile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onImageSelected(imageID, tile);
                        }
                    }
                });
                row.addView(tile, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
                imageProvider.getThumbnail(imageID, picture, activity);
            }
        }
    }
}
