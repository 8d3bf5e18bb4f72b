/*
 * Backs PhotoActivity's grid with one cell per photo path. In delete mode, checkbox changes go
 * back to the activity. Otherwise a tap opens PhotoViewActivity at the tapped photo. Both lists
 * are held by reference, so the next getView sees any change made to them. mSelectedPhotos holds
 * positions, not paths. isDelete switches the mode, and both binding and tapping read the mode at
 * that moment.
 */
package com.prinero.auvilink.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.amcap.jsx.R;
import com.prinero.auvilink.activity.PhotoActivity;
import com.prinero.auvilink.activity.PhotoViewActivity;
import com.prinero.auvilink.utils.ImageLoaderUtils;

import java.util.ArrayList;

/**
 * Photo thumbnails of PhotoActivity. In delete mode each cell shows a checkbox whose changes go to
 * the activity; otherwise a tap opens the photo viewer at that photo. mSelectedPhotos is only read
 * here.
 */
public class GridViewAdapter extends BaseAdapter {

    private PhotoActivity activity;
    private ArrayList<String> mPhotos;
    private ArrayList<Integer> mSelectedPhotos;
    /**
     * Tap handling reads this at tap time, so a switch changes taps at once, but checkboxes only
     * show or hide once cells are bound again.
     */
    private boolean isDeleteMode = false;

    public GridViewAdapter(PhotoActivity activity, ArrayList<String> mPhotosList,
                           ArrayList<Integer> mSelectedPhotosList) {
        this.activity = activity;
        mPhotos = mPhotosList;
        mSelectedPhotos = mSelectedPhotosList;
    }

    /**
     * Returns the value just stored, which is always the argument.
     */
    public boolean isDelete(boolean isDelete) {
        this.isDeleteMode = isDelete;
        return this.isDeleteMode;
    }

    @Override
    public int getCount() {
        return mPhotos.size();
    }

    @Override
    public Object getItem(int position) {
        return mPhotos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the photo, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.photo_recycler_item, parent, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.toggle_button);
            // One listener is made per inflated view and reads holder.position when it fires, so
            // it reports the position the cell is bound to now, not the one it was created for.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        activity.setCheckedId(holder.position);
                    } else {
                        activity.delCheckedId(holder.position);
                    }
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In delete mode a tap on the cell only flips the box, and the report to the
                    // activity comes from the checkbox listener above.
                    if (isDeleteMode) {
                        holder.checkBox.setChecked(!holder.checkBox.isChecked());
                    } else {
                        Intent intent = new Intent(activity, PhotoViewActivity.class);
                        // The viewer gets the whole path list plus the index to open at.
                        intent.putStringArrayListExtra("photos", mPhotos);
                        intent.putExtra("page", holder.position);
                        activity.startActivity(intent);
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // the cell view may be reused for another position
        holder.position = position;
        ImageLoaderUtils.displayImg(mPhotos.get(position), holder.imageView);
        if (isDeleteMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // holder.position is updated above, so if setChecked changes the box, the listener
            // reports the new position, matching what mSelectedPhotos already holds.
            holder.checkBox.setChecked(mSelectedPhotos.contains(position));
        } else {
            // GONE frees the box's space outside delete mode; its checked state is left as is and
            // set again when delete mode binds the cell.
            holder.checkBox.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Kept in the view's tag so a reused cell skips findViewById; position is rewritten on every
     * bind.
     */
    private class ViewHolder {
        ImageView imageView;
        CheckBox checkBox;
        int position;
    }
}
