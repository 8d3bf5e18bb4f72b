/*
 * Shows each video by file name in a reusable row. Outside delete mode, tapping a row sends a view
 * intent for the file with type video/mp4. In delete mode, tapping flips the row's checkbox, and
 * each change calls setCheckedId or delCheckedId on the hosting context using the position kept in
 * the checkbox tag. Ticks are restored from mSelectedVideos when rows are bound. isDelete changes
 * the mode without redrawing, so the caller must refresh the list afterwards.
 */
package com.prinero.auvilink.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.amcap.jsx.R;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prinero.auvilink.activity.VideoActivity;
import com.prinero.auvilink.utils.AppLog;
import com.prinero.auvilink.utils.Util;

import java.util.ArrayList;

/**
 * Lists video files. In delete mode each row shows a checkbox whose changes are reported to the
 * hosting VideoActivity; mSelectedVideos is only read here.
 */
public class VideoListAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private ArrayList<String> mVideos; // all videos
	private ArrayList<Integer> mSelectedVideos; // the videos selected for deletion
	private LayoutInflater mInflater;
	private ImageLoadingListener animateFirstListener = new Util.AnimateFirstDisplayListener();
	private String TAG = VideoListAdapter.class.getSimpleName();
	private boolean isDeleteMode = false;

	public VideoListAdapter(Context context, ArrayList<String> mVideosList,
	                        ArrayList<Integer> mSelectedVideosList) {
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mVideos = mVideosList;
		// Both lists are kept by reference, so changes the caller makes to them show up on the
		// next getView.
		mSelectedVideos = mSelectedVideosList;
	}

	/**
	 * Fills the held list in place so it stays the caller's object; if passed that same list,
	 * clear empties it first and it ends up empty.
	 */
	public void setVideosList(ArrayList<String> mVideosList) {
		mVideos.clear();
		mVideos.addAll(mVideosList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is never asked for one.
		return mVideos != null ? mVideos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; rows read paths straight from mVideos.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.video_list_item, parent,
					false);
			holder = new ViewHolder();
			holder.tv_video_name = (TextView) convertView
					.findViewById(R.id.tv_video_name);
			holder.mToggleButton = (CheckBox) convertView
					.findViewById(R.id.toggle_button);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isDeleteMode) {
						holder.mToggleButton.setChecked(!holder.mToggleButton
								.isChecked());
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						Uri uri = Uri.parse("file://" + mVideos.get(holder.position));
						intent.setDataAndType(uri, "video/mp4");
						context.startActivity(intent);
					}
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// the row view may be reused for another position
		holder.position = position;
		AppLog.d(TAG, String.format(" poistion = %d", position));
		holder.tv_video_name.setText(Util.getFilename(mVideos.get(position)));
		if (isDeleteMode) {
			holder.mToggleButton.setVisibility(View.VISIBLE);
			// The tag is set before setChecked so that any callback it fires reports this row's
			// current position.
			holder.mToggleButton.setTag(position);
			if (isInSelectedDataList(position)) {
				// On a reused row this fires the listener from the previous bind, which reads the
				// tag just updated.
				holder.mToggleButton.setChecked(true);
			} else {
				holder.mToggleButton.setChecked(false);
			}
		} else {
			holder.mToggleButton.setVisibility(View.GONE);
		}
		// The listener is replaced on every bind; the cast means the context must be a
		// VideoActivity, or a ClassCastException is thrown on the first toggle.
		holder.mToggleButton
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
					                             boolean isChecked) {
						if (isChecked) {
							((VideoActivity) context)
									.setCheckedId((Integer) buttonView.getTag());
						} else {
							((VideoActivity) context)
									.delCheckedId((Integer) buttonView.getTag());
						}
					}

				});
		return convertView;
	}

	public boolean isDeleteMode() {
		return isDeleteMode;
	}


	/**
	 * Stores and returns the new mode without calling notifyDataSetChanged.
	 */
	public boolean isDelete(boolean isDelete) {
		this.isDeleteMode = isDelete;

		return this.isDeleteMode;
	}

	public class ViewHolder {
		public TextView tv_video_name;
		public CheckBox mToggleButton;
		public int position;
	}

	/**
	 * Unboxing on == compares values, so positions above the small Integer cache still match.
	 */
	private boolean isInSelectedDataList(int position) {
		int size = mSelectedVideos.size();
		for (int i = 0; i < size; i++) {
			if (mSelectedVideos.get(i) == position) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Does nothing; rows handle taps through their own listeners set in getView.
	 */
	@Override
	public void onClick(View v) {
	}
}
