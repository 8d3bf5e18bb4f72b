/*
 * Backs a list of file-name rows with two modes switched by setIsCheck. In check mode each row
 * shows a checkbox, and the positions of ticked rows are kept in checkDatas. Otherwise, tapping a
 * row opens PhotoActivity for that entry. Row listeners are created once per inflated view and
 * read the position stored in its Holder, so getView must refresh that position on every bind.
 * Callers read the selection through getCheckDatas and rewrite it with setSelectAll or
 * setDeselectAll.
 */
package com.prinero.auvilink.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amcap.jsx.R;
import com.prinero.auvilink.activity.PhotoActivity;

import java.util.ArrayList;
import java.util.List;

public class PhotoFileAdapter extends BaseAdapter {
	public List<String> datas = new ArrayList<String>();
	/**
	 * Holds row indices, not paths, so it only means something against the current order of datas.
	 */
	private List<Integer> checkDatas = new ArrayList<Integer>();
	private Context context;
	private boolean isCheck = false;
	private boolean isCheckAll = false;

	public PhotoFileAdapter(Context context, List<String> datas) {
		this.datas = datas;
		this.context = context;
	}

	/**
	 * For three entries this leaves checkDatas as [0, 1, 2], then redraws so every visible
	 * checkbox is ticked.
	 */
	public void setSelectAll() {
		checkDatas.clear();
		for (int i = 0; i < datas.size(); i++) {
			checkDatas.add(i);
			Log.d("checkDatas   select->",checkDatas.get(i)+"-");
		}
		notifyDataSetChanged();
	}

	public void setDeselectAll() {
		checkDatas.clear();
		notifyDataSetChanged();
	}

	/**
	 * Swaps the list without redrawing or clearing checkDatas, so stored indices now point into
	 * the new list.
	 */
	public void setData(ArrayList<String> datas) {
		this.datas = datas;
	}

	/**
	 * Redraws so every visible row shows or hides its checkbox to match the new mode.
	 */
	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
		notifyDataSetChanged();
	}

	public void setCheckAll(boolean isCheckAll) {
		this.isCheckAll = isCheckAll;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int i) {
		return datas.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		final Holder holder;
		if (view == null) {
			view = LinearLayout.inflate(context, R.layout.photo_file_list_item,
					null);
			holder = new Holder();
			holder.textView = (TextView) view.findViewById(R.id.file_name);
			holder.checkBox = (CheckBox) view.findViewById(R.id.toggle_button);
			holder.checkBox
					.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// The contains checks keep each position in checkDatas at most once,
							// however often the box is toggled.
							if (isChecked) {
								if (!checkDatas.contains(holder.position)) {
									checkDatas.add(holder.position);
								}
							} else {
								if (checkDatas.contains(holder.position)) {
									for (int i = 0; i < checkDatas.size(); i++) {
										if(checkDatas.get(i)==holder.position) {
											checkDatas.remove(i);
										}
									}
								}
							}
						}
					});
			// In check mode a tap flips the checkbox, which runs the listener above; otherwise it
			// opens the entry at the row's current position.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isCheck) {
						holder.checkBox.setChecked(!holder.checkBox.isChecked());
					} else {
						Intent intent = PhotoActivity.getIntent(context,
								datas.get(holder.position));
						context.startActivity(intent);
					}
				}
			});
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		// the row view may be reused for another position
		holder.position = position;
		holder.textView.setText(datas.get(position));
		// setChecked below runs the row listener, which already sees the new holder.position, so
		// the value written back matches checkDatas.
		if (isCheck) {
			holder.checkBox.setVisibility(View.VISIBLE);
			if(isSelect(position)) {
				Log.d("checkDatas-->> positon",position+"true");
				holder.checkBox.setChecked(true);
			} else {
				Log.d("checkDatas-->> positon",position+"false");
				holder.checkBox.setChecked(false);
			}
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}
		return view;
	}
	
	/**
	 * The linear scan unboxes each Integer, so values are compared, not references.
	 */
	private boolean isSelect(int position) {
		for(int i=0;i<checkDatas.size();i++) {
			Log.d("checkDatas--", i+"--"+position+"---"+checkDatas.get(i));
			if(checkDatas.get(i)==position) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the live list, so changes made by the caller change what the adapter shows as
	 * ticked.
	 */
	public List<Integer> getCheckDatas() {
		return checkDatas;
	}

	/**
	 * Caches a row's views and the position it currently shows, for the listeners created with
	 * that row.
	 */
	private class Holder {
		private TextView textView;
		private CheckBox checkBox;
		private int position;
	}

}
