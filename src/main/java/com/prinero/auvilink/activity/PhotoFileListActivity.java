/*
 * Lists the subfolders of the app's picture folder and lets the user select and delete whole
 * folders. onCreate finds the ListView, then calls initListView to build the PhotoFileAdapter and
 * initEditView to wire the edit toggle, then wires the select-all and delete buttons. The adapter
 * holds the selection as positions in its datas list. delFile turns those positions into folder
 * paths, deletes each folder with FileUtils.deleteDirectory, then rebuilds the list and resets the
 * header and bottom-bar state.
 */
package com.prinero.auvilink.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amcap.jsx.R;
import com.prinero.auvilink.adapter.PhotoFileAdapter;
import com.prinero.auvilink.mainapp.AppConst;
import com.prinero.auvilink.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoFileListActivity extends Activity {

    private ListView mListView;
    private PhotoFileAdapter fileAdapter;
    /**
     * True while edit mode is on, with the bottom bar shown and the header label set to cancel.
     */
    private boolean isChecked = false;
    private TextView selectAllTv;
    /**
     * Names the action the next select-all tap performs, and is reset to true after a delete.
     */
    private boolean isCheckAll = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_file);
        mListView = (ListView) findViewById(R.id.photo_file_list);
        // Must run before any button is tapped, since every listener calls fileAdapter.
        initListView();
        initEditView();
        findViewById(R.id.common_header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        selectAllTv = (TextView) findViewById(R.id.tv_checked);
        selectAllTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCheckAll) {
                    selectAllTv.setText(getResources().getString(R.string.dis_check_all));
                    fileAdapter.setSelectAll();
                } else {
                    selectAllTv.setText(getResources().getString(R.string.check_all));
                    fileAdapter.setDeselectAll();
                }
                isCheckAll = !isCheckAll;
            }
        });
        findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delFile();
            }
        });
    }

    /**
     * 初始化编辑按钮
     */
    public void initEditView() {
        // Declared final so the anonymous listener can capture them.
        final TextView editView = (TextView) findViewById(R.id.common_header_right);
        final View btmView = findViewById(R.id.bottom_bar);
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isChecked = !isChecked;
                if (isChecked) {
                    editView.setText(getResources().getString(R.string.string_cancel));
                    btmView.setVisibility(View.VISIBLE);
                } else {
                    editView.setText(getResources().getString(R.string.compile));
                    btmView.setVisibility(View.GONE);
                }
                // The adapter gets the new mode after the label and bar are updated.
                fileAdapter.setIsCheck(isChecked);
            }
        });
    }

    /**
     * 获得SD卡中picture文件夹下面的所有文件夹
     */
    public void initListView() {
        // Holds bare folder names, not paths. delFile rebuilds each full path by prefixing the
        // same root.
        List<String> list = new ArrayList<>();


        String pathName = "/drone/picture/";
        try {
            PackageManager manager = AppConst.getInstance().getPackageManager();
            PackageInfo info = manager.getPackageInfo(AppConst.getInstance().getPackageName(), 0);
            String packageName = info.packageName;
            String packageCut = packageName.substring(packageName.indexOf(".") + 1, packageName.lastIndexOf("."));
            pathName = "/" + packageCut + "/picture/";
            Log.d("packageNames++", pathName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String pathImage = Environment.getExternalStorageDirectory().getAbsolutePath() + pathName;

        File file = new File(pathImage);
        // If the folder is missing, the list stays empty, but the buttons still have an adapter.
        if (!file.exists()) {
            fileAdapter = new PhotoFileAdapter(PhotoFileListActivity.this, list);
            mListView.setAdapter(fileAdapter);
            return;
        }

        // listFiles returns null when the folder can't be listed; the list then stays empty.
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                // Only subfolders are listed, in the order listFiles returned them. Plain files in
                // the root are not shown.
                list.add(files[i].getName());
            }
        }

        fileAdapter = new PhotoFileAdapter(PhotoFileListActivity.this, list);
        mListView.setAdapter(fileAdapter);
    }


    /**
     * 删除选中文件
     */
    private void delFile() {
        // Positions into the current adapter's datas. They are resolved here, before initListView
        // replaces fileAdapter.
        List<Integer> list = fileAdapter.getCheckDatas();
        String pathName = "/drone/picture/";
        try {
            PackageManager manager = AppConst.getInstance().getPackageManager();
            PackageInfo info = manager.getPackageInfo(AppConst.getInstance().getPackageName(), 0);
            String packageName = info.packageName;
            String packageCut = packageName.substring(packageName.indexOf(".") + 1, packageName.lastIndexOf("."));
            pathName = "/" + packageCut + "/picture/";
            Log.d("packageNames++", pathName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String pathImage = Environment.getExternalStorageDirectory().getAbsolutePath() + pathName;
        for (int i = 0; i < list.size(); i++) {
            // For example, position 1 with datas ["a", "b"] deletes the folder pathImage + "b".
            FileUtils.deleteDirectory(pathImage + fileAdapter.datas.get(list.get(i)));
            Log.d("delect File name", pathImage + fileAdapter.datas.get(list.get(i)));
        }
        // Clears the old adapter's selection before initListView builds a new adapter from the
        // folders that remain.
        fileAdapter.setDeselectAll();
        initListView();
        ((TextView) findViewById(R.id.common_header_right)).setText(getResources().getString(R.string.compile));
        selectAllTv.setText(getResources().getString(R.string.check_all));
        isCheckAll = true;
        findViewById(R.id.bottom_bar).setVisibility(View.GONE);
        // The delete button is only visible in edit mode, so this flip sets isChecked back to
        // false to match the compile label.
        isChecked = !isChecked;
    }


}
