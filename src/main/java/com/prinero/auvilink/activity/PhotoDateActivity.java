/*
 * Lists the .jpg files under the app's picture folder, grouped by subfolder, in a four-column
 * grid. Each subfolder gets a full-width header row. onCreate calls initView to wire the header
 * and bottom-bar buttons, then initRecyclerView, which calls getPhotos. getPhotos fills photoDatas
 * with header entries (type 1) and photo entries (type 0), and fills photos with the bare paths.
 * Both lists go to a PhotoDateAdapter. Selection and deletion are handed to that adapter.
 */
package com.prinero.auvilink.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.amcap.jsx.R;
import com.prinero.auvilink.adapter.PhotoDateAdapter;
import com.prinero.auvilink.bean.PhotoDateBean;
import com.prinero.auvilink.mainapp.AppConst;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PhotoDateActivity extends Activity {
    private RecyclerView recyclerView;
    private PhotoDateAdapter photoDateAdapter;
    /**
     * A flat sequence of each folder's header bean followed by its photo beans. Indices here are
     * the RecyclerView positions.
     */
    private ArrayList<PhotoDateBean> photoDatas = new ArrayList<>();
    private TextView rightTv;
    private View editorView;
    private TextView isSelectAllTv;
    /**
     * The same photo paths in the same order, but without the headers. For example, [hdrA, a1, a2,
     * hdrB, b1] gives [a1, a2, b1], so b1 is at position 4 in photoDatas but at index 2 here.
     */
    ArrayList<String> photos = new ArrayList<>();
    /**
     * Names the action the next tap performs: true means the next tap selects everything.
     */
    private boolean isSelectAll = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photodate);
        // initView runs first. Its listeners touch photoDateAdapter only when tapped, which
        // happens after initRecyclerView has assigned it.
        initView();
        initRecyclerView();

    }

    public void initView() {
        editorView = findViewById(R.id.bottom_bar);
        findViewById(R.id.common_header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        rightTv = (TextView) findViewById(R.id.common_header_right);
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom bar's visibility serves as the edit-mode state, so no separate flag
                // is kept.
                if (editorView.isShown()) {
                    rightTv.setText(R.string.compile);
                    editorView.setVisibility(View.GONE);
                    photoDateAdapter.setSelectMode(false);
                } else {
                    rightTv.setText(R.string.string_cancel);
                    editorView.setVisibility(View.VISIBLE);
                    photoDateAdapter.setSelectMode(true);
                }
            }
        });

        isSelectAllTv = (TextView) findViewById(R.id.tv_checked);
        isSelectAllTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelectAll) {
                    isSelectAllTv.setText(getResources().getString(R.string.dis_check_all));
                } else {
                    isSelectAllTv.setText(getResources().getString(R.string.check_all));
                }
                // The adapter gets the current value before the flip. The first tap passes true
                // and switches the label to deselect-all.
                photoDateAdapter.setSelectAll(isSelectAll);
                isSelectAll = !isSelectAll;
            }
        });
        findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoDateAdapter.deletePhoto();
            }
        });
    }

    public void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.photo_recyclerview);
        getPhotos();
        photoDateAdapter = new PhotoDateAdapter();
        photoDateAdapter.setDatas(photoDatas);
        photoDateAdapter.setmPhotos(photos);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 标题项占满一行
                if (photoDateAdapter.getType(position) == 1) {
                    // A folder with 6 photos fills one row of 4 and one of 2, and the next header
                    // starts on a fresh row.
                    return 4;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(photoDateAdapter);
    }


    public void getPhotos() {

        String pathName = "/drone/picture/";
        try {
            PackageManager manager = AppConst.getInstance().getPackageManager();
            PackageInfo info = manager.getPackageInfo(AppConst.getInstance().getPackageName(), 0);
            String packageName = info.packageName;
            String packageCut = packageName.substring(packageName.indexOf(".") + 1, packageName.lastIndexOf("."));
            // Unlike PhotoActivity, no folder-name segment is added, so this is the root that
            // holds the per-folder subdirectories.
            pathName = "/" + packageCut + "/picture/";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String pathImage = Environment.getExternalStorageDirectory().getAbsolutePath() + pathName;

        File file = new File(pathImage);
        // Both lists stay empty, and initRecyclerView still creates the adapter with them.
        if (!file.exists()) {
            return;
        }

        File[] lists = file.listFiles();
        // Nor when the folder can't be listed.
        if (lists == null) {
            return;
        }
        ArrayList<File> fileList = new ArrayList<>();
        for (File f : lists) {
            // Only subfolders become groups. Files lying directly in the root folder are ignored.
            if (f.isDirectory()) {
                fileList.add(f);
            }
        }

        // Puts the most recently modified folder first.
        getReverseFile(fileList);

        for (int i = 0; i < fileList.size(); i++) {
            if (fileList.get(i).isDirectory()) {
                String dateName = fileList.get(i).getName();
                // pathImage already ends in "/", so this string has a doubled slash before the
                // folder name. The same prefix appears in every stored photo path.
                String pathList = pathImage + "/" + dateName + "/";
                File filelist = new File(pathList);
                File[] files = filelist.listFiles();

                if (files != null) {
                    // A header is added for every date folder that can be listed, even one with no .jpg inside.
                    PhotoDateBean photoDateBean = new PhotoDateBean(dateName, 1);
                    photoDatas.add(photoDateBean);
                    ArrayList<File> listFile = new ArrayList<>();
                    for (File files1 : files) {
                        listFile.add(files1);

                    }

                    // Sorts the folder's entries newest first before the .jpg filter, so photos
                    // appear most recent first within each group.
                    getReverseFile(listFile);
                    for (int j = 0; j < listFile.size(); j++) {
                        String fileName = listFile.get(j).getName();
                        if (listFile.get(j).isFile()) {
                            if (fileName.endsWith(".jpg")) {
                                System.out.println("FileName===" + listFile.get(j).getName());
                                PhotoDateBean photoDateBean1 = new PhotoDateBean(pathList + fileName, 0);
                                photoDatas.add(photoDateBean1);
                                // Kept in step with the type-0 beans added just above.
                                photos.add(pathList + fileName);
                            }
                        }
                    }
                }

            }
        }


    }

    /**
     * 倒序排列
     */
    public void getReverseFile(ArrayList<File> list) {
        Collections.sort(list, new Comparator<File>() {
            public int compare(File file, File newFile) {
                if (file.lastModified() > newFile.lastModified()) {
                    return -1;
                } else if (file.lastModified() < newFile.lastModified()) {
                    return 1;
                } else {
                    return 0;
                }

            }
        });


    }
}
