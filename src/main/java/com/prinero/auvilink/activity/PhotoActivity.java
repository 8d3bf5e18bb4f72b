/*
 * Shows the .jpg files of one picture folder in a grid and lets the user select and delete them.
 * The folder comes from the "fileName" intent extra combined with a package-derived root. initView
 * stores that extra, builds albums, registers for EventBus events and calls initGrid, which reads
 * the folder through getPhotos into mPhotos. initGrid then gives mPhotos and the shared
 * mSelectedPhotos to a new GridViewAdapter. mSelectedPhotos holds positions in mPhotos, so every
 * reload of mPhotos clears it. delPhotos turns those positions back into paths before deleting and
 * reloading.
 */
package com.prinero.auvilink.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amcap.jsx.R;
import com.prinero.auvilink.adapter.GridViewAdapter;
import com.prinero.auvilink.bean.Album;
import com.prinero.auvilink.event.MyEvent;
import com.prinero.auvilink.mainapp.AppConst;
import com.prinero.auvilink.utils.AppLog;
import com.prinero.auvilink.utils.FileUtils;
import com.prinero.auvilink.utils.Util;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PhotoActivity extends BaseActivity {
    private GridView gridView;  //网格显示缩略图
    private GridViewAdapter gridViewAdapter;

    private ArrayList<Album> albums; //显示手机里的所有图片的列表
    private EventBus eventBus;

    private LinearLayout ll_delete;
    private TextView common_header_right;
    private TextView tv_checked;
    /**
     * Full paths in the reverse of the order File.listFiles returned them. The list is replaced on
     * every reload, so positions saved against an older list no longer match.
     */
    private ArrayList<String> mPhotos = new ArrayList<>();//缩略图
    /**
     * The same list object is handed to every new GridViewAdapter, in initGrid and in onEvent. It
     * is only cleared in place and never reassigned.
     */
    private ArrayList<Integer> mSelectedPhotos = new ArrayList<>(); //选中图标的Id

    /**
     * Set from the intent in initView and used by getPhotos as the last folder segment of the path
     * it reads.
     */
    private String fileName;

    private HashMap<String, ImageView> hashMap = new HashMap<>();

    /**
     * Tracks which label the select-all button shows. It is reset after a delete.
     */
    private boolean isCheckedAll = false;
    /**
     * True while the grid is in delete mode, with the bottom bar visible and the header label set
     * to cancel.
     */
    boolean isChecked = false;
    int index = 0;

    /**
     * Static factory that puts the folder name in the extra read at the start of initView. It
     * overloads Activity's no-argument getIntent, which is the one called there.
     */
    public static Intent getIntent(Context context, String fileName) {
        Intent intent = new Intent(context, PhotoActivity.class);
        intent.putExtra("fileName", fileName);
        return intent;

    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_photo);
    }

    @Override
    public void dealLogicBeforeInitView() {

    }

    @Override
    public void initView() {
        // Must be read before initGrid runs, because getPhotos builds its path from fileName.
        fileName = getIntent().getStringExtra("fileName");

        ImageView left = (ImageView) findViewById(R.id.common_header_left);
        left.setOnClickListener(this);

        common_header_right = (TextView) findViewById(R.id.common_header_right);
        common_header_right.setOnClickListener(this);

        gridView = (GridView) findViewById(R.id.grid_view);

        // Assigned before initGrid, which reads albums.get(0).
        albums = getAlbums();
        eventBus = EventBus.getDefault();
        // Registration lets onEvent receive MyEvent posts on the default bus.
        eventBus.register(this);

        initGrid();
        ll_delete = (LinearLayout) findViewById(R.id.ll_delete);

        tv_checked = (TextView) findViewById(R.id.tv_checked);
        tv_checked.setOnClickListener(this);

        TextView tv_delete = (TextView) findViewById(R.id.tv_delete);
        tv_delete.setOnClickListener(this);


    }

    @Override
    public void dealLogicAfterInitView() {

    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.common_header_left:
                finish();
                break;
            case R.id.common_header_right:
                // Each tap flips delete mode and tells the adapter the new mode.
                // notifyDataSetChanged then redraws every cell for that mode.
                isChecked = !isChecked;
                if (isChecked) {
                    common_header_right.setText(getResources().getString(R.string.string_cancel));
                    ll_delete.setVisibility(View.VISIBLE);
                    gridViewAdapter.isDelete(isChecked);
                } else {
                    common_header_right.setText(getResources().getString(R.string.compile));
                    ll_delete.setVisibility(View.GONE);
                    gridViewAdapter.isDelete(isChecked);
                }
                gridViewAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_checked:  //全选
                // Selecting all sets positions 0 to size-1; for example, three photos give 0, 1, 2.
                isCheckedAll = !isCheckedAll;
                if (isCheckedAll) {
                    mSelectedPhotos.clear();
                    for (int i = 0; i < mPhotos.size(); i++) {
                        mSelectedPhotos.add(i);
                    }
                    tv_checked.setText(getResources().getString(R.string.dis_check_all));
                } else {
                    mSelectedPhotos.clear();
                    tv_checked.setText(getResources().getString(R.string.check_all));
                }
                // Redraws the cells so their check state matches the new contents of
                // mSelectedPhotos.
                gridViewAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_delete:     //删除
                delPhotos();
                break;
        }
    }

    private void delPhotos() {
        // Each stored position is looked up in the current mPhotos. For example, selected
        // positions [0, 2] over paths [a, b, c] delete a and c. This must run before the list is
        // cleared and reloaded, or the positions would point into the new list.
        for (int i = 0; i < mSelectedPhotos.size(); i++) {
            FileUtils.deleteFile(mPhotos.get(mSelectedPhotos.get(i)));
        }
        // Cleared before initGrid so the new adapter starts with no selection.
        mSelectedPhotos.clear();
        // Re-reads the folder, so the deleted files drop out of the grid.
        initGrid();
        common_header_right.setText(getResources().getString(R.string.compile));
        tv_checked.setText(getResources().getString(R.string.check_all));
        isCheckedAll = false;
        ll_delete.setVisibility(View.GONE);
        // The delete button sits in ll_delete, which is shown only while isChecked is true, so
        // this flip sets it back to false to match the compile label.
        isChecked = !isChecked;
    }

    /**
     * gridview 点击选中
     */
    public void setCheckedId(int i) {
        // The check keeps each position in the list at most once, so delPhotos never gets the same
        // path twice.
        if (!mSelectedPhotos.contains(i)) {
            mSelectedPhotos.add(i);
        }
    }

    /**
     * gridview 取消点击
     */
    public void delCheckedId(int i) {
        // Integer.remove(int) removes by index rather than by value, so the loop looks up the
        // index of the matching entry. Because setCheckedId keeps entries unique, at most one
        // entry matches.
        if (mSelectedPhotos.contains(i)) {
            for (int j = 0; j < mSelectedPhotos.size(); j++) {
                // Unboxes the stored Integer and compares numeric values.
                if (mSelectedPhotos.get(j) == i) {
                    mSelectedPhotos.remove(j);
                }
            }
        }
    }

    /**
     * 初始化Grid界面
     */
    private void initGrid() {
        // The folder actually read is fixed inside getPhotos from the package name and fileName.
        mPhotos = getPhotos(albums.get(0).mName);
        // A fresh adapter is built so it receives the newly loaded mPhotos.
        gridViewAdapter = new GridViewAdapter(PhotoActivity.this, mPhotos, mSelectedPhotos);
        gridView.setAdapter(gridViewAdapter);
    }

    //列表项点击事件，刷新照片网格
    public void onEvent(MyEvent event) {
        // Reloads the photo list from disk on a list item click. The selected positions belonged
        // to the old list, so the selection is cleared.
        if (event.get_string().equals("list_view_item_click")) {
            event.get_bundle();
            mSelectedPhotos.clear();
            mPhotos = getPhotos(albums.get(0).mName);
            gridViewAdapter = new GridViewAdapter(PhotoActivity.this, mPhotos, mSelectedPhotos);
            gridView.setAdapter(gridViewAdapter);

        }
    }

    /**
     * 获取所有相册，返回LIST
     */
    public ArrayList<Album> getAlbums() {
        // Builds the album list in which initGrid and onEvent read the first entry.
        ArrayList<Album> list = new ArrayList<>();
        String pathImage = Environment.getExternalStorageDirectory().getAbsolutePath() + "/drone/";

        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null,
                null, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
        cursor.moveToFirst();
        int count = cursor.getCount();
        String path = null;

        boolean exist = false;
        path = Util.getDir(pathImage);
        // The list is still empty at this point, so no name matches, exist stays false and one
        // album for the drone directory is added.
        for (Album mAlbum : list) {
            if (mAlbum.mName.equals(path)) {
                exist = true;
                break;
            }
        }

        if (exist == false) {
            Album album = new Album();
            album.mName = Util.getDir(pathImage);
            // The count is wrapped in parentheses. For example, 5 matching images give "(5)".
            album.mNum = "(" + getPicNum(album.mName) + ")";
            album.mCoverUrl = pathImage;
            list.add(album);
        }

        cursor.moveToNext();
        cursor.close();
        return list;
    }

    /**
     * 获得相册里的所有照片数
     */
    public int getPicNum(String dir) {
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null,
                null, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
        // Positions the cursor on row 0 so the first getString in the loop reads a real row. With
        // zero rows the loop does not run and 0 is returned.
        cursor.moveToFirst();
        int count = cursor.getCount();
        String path = null;
        int num = 0;
        for (int i = 0; i < count; i++) {
            String fileUrl = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            AppLog.w("tag", "---file is:" + fileUrl);

            path = Util.getDir(fileUrl);
            if (dir.equals(path)) {
                num++;
            }
            // Advances once per iteration, so the loop visits exactly count rows.
            cursor.moveToNext();
        }

        cursor.close();
        return num;
    }

    /**
     * 获取相册所有照片，返回的LIST
     */
    public ArrayList<String> getPhotos(String pathDir) {

        // Fallback path, kept only if the package lookup throws.
        String pathName = "/drone/picture/";
        try {
            PackageManager manager = AppConst.getInstance().getPackageManager();
            PackageInfo info = manager.getPackageInfo(AppConst.getInstance().getPackageName(), 0);
            String packageName = info.packageName;
            // Keeps the text between the first and last dot of the package name. For example,
            // "com.example.app" gives "example" and the path "/example/picture/<fileName>/".
            String packageCut = packageName.substring(packageName.indexOf(".") + 1, packageName.lastIndexOf("."));
            pathName = "/" + packageCut + "/picture/" + fileName + "/";
            Log.d("packageNames++", pathName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        final ArrayList<String> list = new ArrayList<>();
        String pathImage = Environment.getExternalStorageDirectory().getAbsolutePath() + pathName;


        File file = new File(pathImage);
        File[] files = file.listFiles();

        // listFiles returns null for a missing or unreadable folder, which leaves the result
        // empty.
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                String fileName = files[i].getName();
                if (files[i].isFile()) {
                    // Only regular files whose names end in lowercase ".jpg" are kept, so
                    // subfolders and other names are skipped.
                    if (fileName.endsWith(".jpg")) {
                        System.out.println("FileName===" + files[i].getName());
                        list.add(pathImage + fileName);
                    }
                }
            }
        }
        ArrayList<String> listNews = new ArrayList<>();

        // Reverses whatever order listFiles returned. The result is not sorted by name or date.
        for (int i = list.size() - 1; i >= 0; i--) {
            listNews.add(list.get(i));
        }
        return listNews;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a request to the runtime to run garbage collection.
        System.gc();

    }

    private boolean removePath(String path) {
        if (hashMap.containsKey(path)) {
            hashMap.remove(path);
            removeOneData(mSelectedPhotos, path);
            return true;
        } else {
            return false;
        }
    }

    private void removeOneData(ArrayList<Integer> list, String data) {
        for (int j = 0; j < list.size(); j++) {
            if (list.get(j).equals(data)) {
                list.remove(j);
                return;
            }
        }
    }

}
