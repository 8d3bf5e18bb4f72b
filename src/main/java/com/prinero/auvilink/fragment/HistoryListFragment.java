/*
 * Shows history file items in a ListView backed by a HistoryListAdapter. Callers first pass items
 * to setData, which only stores a copy. They then call setAdapter, which hands that copy to the
 * adapter.
 */
package com.prinero.auvilink.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.amcap.jsx.R;
import com.prinero.auvilink.adapter.HistoryListAdapter;
import com.prinero.auvilink.network.FileList;
import com.prinero.auvilink.utils.AppLog;

import java.util.ArrayList;
import java.util.List;

public class HistoryListFragment extends Fragment implements View.OnClickListener {

	private ArrayList<FileList.FileItem> mDatas = new ArrayList<FileList.FileItem>();
	private HistoryListAdapter mAdapter;
	private ListView mList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_history_list, null);
		mList = (ListView) view.findViewById(R.id.history_list);
		// onCreate runs before the list exists, so attach the adapter here
		if (mAdapter != null) {
			mList.setAdapter(mAdapter);
		}
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAdapter = new HistoryListAdapter(getActivity(), this);
		// onCreate normally runs before onCreateView, so mList is still null here and onCreateView
		// attaches the adapter instead.
		if (mList != null) {
			mList.setAdapter(mAdapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	public void setData(List<FileList.FileItem> data) {
		// The list is copied, so later changes to the caller's list do not reach mDatas. Nothing
		// is shown until setAdapter runs, and a null argument throws here.
		mDatas = new ArrayList<FileList.FileItem>(data);
		AppLog.d("count---fragment", data.size() + "+++" + mDatas.size());
	}

	public void setAdapter() {
		AppLog.d("count---fragment", "+++" + mDatas.size());
		// This path needs mList, so setAdapter must be called after onCreateView has run.
		if (mAdapter == null) {
			mAdapter = new HistoryListAdapter(getActivity(), this);
			mList.setAdapter(mAdapter);
		}
		mAdapter.setData(mDatas);
	}
}
