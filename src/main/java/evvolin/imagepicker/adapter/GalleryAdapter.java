package evvolin.imagepicker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import evvolin.imagepicker.R;
import evvolin.imagepicker.model.Gallery;
import evvolin.imagepicker.model.ImageFile;
import evvolin.imagepicker.utils.ImageUtils;

/**
 * Rows of the gallery popup: row 0 is "view all", rows 1..n are the galleries.
 */
public class GalleryAdapter extends BaseAdapter {

    private static final int COVER_SIZE = 160;

    private final Context mContext;
    private ArrayList<Gallery> mGalleries = new ArrayList<>();
    private int mSelectIndex = 0;

    public GalleryAdapter(Context context) {
        mContext = context;
    }

    public void setData(ArrayList<Gallery> galleries) {
        mGalleries = new ArrayList<>(galleries);
        notifyDataSetChanged();
    }

    public int getSelectIndex() {
        return mSelectIndex;
    }

    public void setSelectIndex(int index) {
        mSelectIndex = index;
        notifyDataSetChanged();
    }

    /** The gallery's folder path; null for "view all". */
    public String getItemPath(int position) {
        Gallery gallery = getItem(position);
        return gallery == null ? null : gallery.path;
    }

    /** The gallery's name; null for "view all". */
    public String getItemTitle(int position) {
        Gallery gallery = getItem(position);
        return gallery == null ? null : gallery.name;
    }

    @Override
    public int getCount() {
        return mGalleries.size() + 1;
    }

    @Override
    public Gallery getItem(int position) {
        return (position > 0 && position <= mGalleries.size()) ? mGalleries.get(position - 1) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_picker_gallery, parent, false);
        }
        TextView name = convertView.findViewById(R.id.tvName);
        TextView count = convertView.findViewById(R.id.tvCount);
        ImageView cover = convertView.findViewById(R.id.ivCover);

        ImageFile coverImage;
        int size = 0;
        if (position == 0) {
            name.setText(R.string.view_all);
            coverImage = mGalleries.isEmpty() ? null : mGalleries.get(0).cover;
            for (Gallery gallery : mGalleries) {
                size += gallery.images.size();
            }
        } else {
            Gallery gallery = mGalleries.get(position - 1);
            name.setText(gallery.name);
            coverImage = gallery.cover;
            size = gallery.images.size();
        }
        count.setText(String.valueOf(size));
        cover.setImageBitmap(coverImage == null ? null : ImageUtils.decodeThumbnail(coverImage.path, COVER_SIZE));
        convertView.setBackgroundColor(position == mSelectIndex
                ? ContextCompat.getColor(mContext, R.color.picker_selected_row) : Color.TRANSPARENT);
        return convertView;
    }
}
