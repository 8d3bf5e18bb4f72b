/*
 * Lists remote file items by name with ".mp4" appended and paints the row at newIndex orange.
 * setData replaces the rows and setIndex moves the highlight; both redraw the list. Clicks on each
 * row's download icon go to the listener passed in by the caller.
 */
package com.prinero.auvilink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amcap.jsx.R;
import com.prinero.auvilink.network.FileList;
import com.prinero.auvilink.utils.AppLog;

import java.util.ArrayList;
import java.util.List;

public class HistoryListAdapter extends BaseAdapter{

	private Context context;
	private List<FileList.FileItem> fileItems = new ArrayList<>();
	private int newIndex = 0;
	private View.OnClickListener onClick;
	public class Holder{
		private TextView nameTv;
		private ImageView downImg;
		private View bgView;
	}
	
	public HistoryListAdapter(Context context,View.OnClickListener onClick){
		this.context = context;
		this.onClick = onClick;
	}
	
	public void setData(List<FileList.FileItem> fileItems){
		// The items are copied into a new list, so later changes to the caller's list do not alter
		// the rows until setData is called again. A null argument throws here.
		this.fileItems = new ArrayList<>(fileItems);
		notifyDataSetChanged();
	}
	
	public List<FileList.FileItem> getData(){
		return this.fileItems;
	}

	@Override
	public int getCount() {
		AppLog.d("count2",fileItems.hashCode()+" : " + fileItems.size());
		return fileItems.size();
	}

	@Override
	public FileList.FileItem getItem(int position) {
		if(fileItems==null){
			return null;
		}
		return fileItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setIndex(int index){
		// The index is not range-checked. A value outside 0..getCount()-1 highlights no row.
		this.newIndex = index;
		notifyDataSetChanged();
	}
	
	public int getIndex(){
		return newIndex;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder = null;
		if(view==null){
			view = LayoutInflater.from(context).inflate(R.layout.history_list_item, null);
			holder = new Holder();
			holder.nameTv = (TextView) view.findViewById(R.id.name);
			holder.downImg = (ImageView) view.findViewById(R.id.hostory_item_download);
			holder.bgView = view.findViewById(R.id.history_list_bg);
			holder.downImg.setOnClickListener(onClick);
			view.setTag(holder);
		}else{
			holder = (Holder) view.getTag();
		}
		FileList.FileItem fileItem = getItem(position);
		if(fileItem==null){
			return null;
		}
		if(position==newIndex){
			holder.bgView.setBackgroundColor(context.getResources().getColor(R.color.history_list_bg_orange));
		}else{
			// Colour 0 is transparent. Setting it clears the orange that a recycled row may still
			// carry from the highlighted position.
			holder.bgView.setBackgroundColor(0);
		}
		holder.nameTv.setText(fileItem.strFileName+".mp4");
		return view;
	}

}
