/*
 * Backs the picker's grid. Each cell is a square thumbnail loaded with Glide plus a checkbox that
 * mirrors whether its path is selected. The selected list is the one passed in by the activity and
 * is changed in place; each change redraws the grid and reports the new count to the listener.
 * Photos come later through setPhotos, so until then the grid has no cells.
 */
package com.github.angads25.picture.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.angads25.picture.PickerManagerListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of photo thumbnails with a tick on each selected one; selection is kept in tap order and
 * every change is reported to the listener with the new count.
 */
public class PhotoGridAdapter extends BaseAdapter implements Selectable<String> {

    private Context context;
    private List<String> photos = new ArrayList<>();
    /**
     * Paths in the order they were ticked; the activity returns this same list as its result.
     */
    private ArrayList<String> selectedPhotos;
    /**
     * Width and height of each cell in pixels, as computed by the activity.
     */
    private int size;
    private PickerManagerListener listener;

    public PhotoGridAdapter(Context context, ArrayList<String> selectedPhotos, int size, PickerManagerListener listener) {
        this.context = context;
        this.selectedPhotos = selectedPhotos;
        this.size = size;
        this.listener = listener;
    }

    //files found on the device; preselected paths that are gone are dropped
    public void setPhotos(List<String> photos) {
        this.photos = photos;
        // retainAll keeps the tap order of the survivors. With ticks a, b, c and only a and c
        // found, the selection becomes a, c and the listener is told 2.
        selectedPhotos.retainAll(photos);
        notifyDataSetChanged();
        listener.onItemSelected(selectedPhotos.size());
    }

    public ArrayList<String> getSelectedPhotos() {
        return selectedPhotos;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public String getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled cell when one is given. Only a new cell gets its image view at child 0
        // and its checkbox at child 1, which the lines below rely on.
        FrameLayout cell = (FrameLayout) convertView;
        if (cell == null) {
            cell = new FrameLayout(context);
            cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(imageView, new FrameLayout.LayoutParams(size, size));
            CheckBox checkBox = new CheckBox(context);
            // The checkbox neither takes focus nor handles clicks, so taps fall through to the
            // grid's item click, which decides whether the selection may change.
            checkBox.setFocusable(false);
            checkBox.setClickable(false);
            cell.addView(checkBox, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        }
        String path = photos.get(position);
        ImageView imageView = (ImageView) cell.getChildAt(0);
        Glide.with(context).load(new File(path)).apply(new RequestOptions().centerCrop()).into(imageView);
        ((CheckBox) cell.getChildAt(1)).setChecked(isSelected(path));
        return cell;
    }

    @Override
    public int getSelectedItemCount() {
        return selectedPhotos.size();
    }

    @Override
    public void toggleSelection(String path) {
        // remove returns false when the path was not selected, so one call either unticks the path
        // or appends it at the end.
        if (!selectedPhotos.remove(path)) {
            selectedPhotos.add(path);
        }
        notifyDataSetChanged();
        listener.onItemSelected(selectedPhotos.size());
    }

    @Override
    public void clearSelection() {
        selectedPhotos.clear();
        notifyDataSetChanged();
        listener.onItemSelected(0);
    }

    @Override
    public boolean isSelected(String path) {
        return selectedPhotos.contains(path);
    }
}
