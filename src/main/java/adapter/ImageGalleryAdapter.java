/*
 * Supplies a Gallery with one image per drawable id; the count, the item and the view all read the
 * same array, so a position is both the array index and the item id.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * Shows one image per drawable id, so a gallery position is an index into that array.
 */
public class ImageGalleryAdapter extends BaseAdapter {

    private final Context context;
    private final int[] drawableIds;

    public ImageGalleryAdapter(Context context, int[] drawableIds) {
        this.context = context;
        this.drawableIds = drawableIds;
    }

    @Override
    public int getCount() {
        return drawableIds.length;
    }

    @Override
    public Object getItem(int position) {
        return drawableIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is an ImageView; anything else, null included, is
        // replaced by a new one.
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        imageView.setImageResource(drawableIds[position]);
        // The width follows the image and the height fills the gallery row, and adjusted bounds
        // then keep the image's proportions.
        imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setAdjustViewBounds(true);
        return imageView;
    }
}
