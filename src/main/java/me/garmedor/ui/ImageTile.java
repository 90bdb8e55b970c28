package me.garmedor.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import me.garmedor.R;

/**
 * One grid cell: the picture, with the correct and error marks laid over it. The marks stay
 * hidden until GameActivity shows them.
 */
public class ImageTile extends FrameLayout {

    private ImageView correctView;

    private ImageView errorView;

    /**
     * picture is the view ImageProvider fills; its tag must already be the image id.
     */
    public ImageTile(Context context, ImageView picture) {
        super(context);
        addView(picture, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        correctView = addMark(context, R.drawable.right);
        errorView = addMark(context, R.drawable.wrong);
    }

    private ImageView addMark(Context context, int drawable) {
        ImageView mark = new ImageView(context);
        mark.setImageResource(drawable);
        mark.setVisibility(View.INVISIBLE);
        addView(mark, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return mark;
    }

    public ImageView getCorrectView() {
        return correctView;
    }

    public ImageView getErrorView() {
        return errorView;
    }
}
