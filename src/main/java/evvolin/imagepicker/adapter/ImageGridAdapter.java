package evvolin.imagepicker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import evvolin.imagepicker.R;
import evvolin.imagepicker.model.ImageFile;
import evvolin.imagepicker.utils.ImageUtils;

/**
 * Tiles of the picker grid: position 0 is the camera, later positions the images. Selected
 * images carry their selection order when selection marks are shown.
 */
public class ImageGridAdapter extends BaseAdapter {

    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_IMAGE = 1;
    private static final int THUMBNAIL_SIZE = 240;

    private final Context mContext;
    private final int mMaxCount;
    private boolean mShowSelectedAction = false;
    private List<ImageFile> mImages = new ArrayList<>();
    private ArrayList<String> mSelected = new ArrayList<>();

    /** @param maxCount most images that can be selected, 0 for no limit */
    public ImageGridAdapter(Context context, int maxCount) {
        mContext = context;
        mMaxCount = maxCount;
    }

    public void setShowSelectedAction(boolean show) {
        mShowSelectedAction = show;
        notifyDataSetChanged();
    }

    public void resetData(List<ImageFile> images, ArrayList<String> selectedPaths) {
        mImages = images == null ? new ArrayList<>() : new ArrayList<>(images);
        mSelected = new ArrayList<>(selectedPaths);
        notifyDataSetChanged();
    }

    /**
     * Selects the image, or unselects it when selected already. False when the maximum is
     * reached and the image stays unselected.
     */
    public boolean select(ImageFile image) {
        if (!mSelected.remove(image.path)) {
            if (mMaxCount > 0 && mSelected.size() >= mMaxCount) {
                return false;
            }
            mSelected.add(image.path);
        }
        notifyDataSetChanged();
        return true;
    }

    /** The selected paths in the order they were selected. */
    public ArrayList<String> getSelectedList() {
        return new ArrayList<>(mSelected);
    }

    @Override
    public int getCount() {
        return mImages.size() + 1;
    }

    @Override
    public ImageFile getItem(int position) {
        return position == 0 ? null : mImages.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_CAMERA : TYPE_IMAGE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            int layout = position == 0 ? R.layout.item_picker_camera : R.layout.item_picker_image;
            convertView = LayoutInflater.from(mContext).inflate(layout, parent, false);
        }
        // Square tiles: as tall as the grid's columns are wide.
        convertView.getLayoutParams().height = ((GridView) parent).getColumnWidth();
        if (position == 0) {
            return convertView;
        }

        ImageFile image = getItem(position);
        ImageView thumbnail = convertView.findViewById(R.id.ivImage);
        thumbnail.setImageBitmap(ImageUtils.decodeThumbnail(image.path, THUMBNAIL_SIZE));

        TextView check = convertView.findViewById(R.id.tvCheck);
        int order = mSelected.indexOf(image.path);
        check.setVisibility(mShowSelectedAction ? View.VISIBLE : View.GONE);
        check.setSelected(order >= 0);
        check.setText(order >= 0 ? String.valueOf(order + 1) : "");
        return convertView;
    }
}
