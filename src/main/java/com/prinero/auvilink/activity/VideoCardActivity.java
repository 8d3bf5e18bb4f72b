/*
 * Lists the .mp4 files in the drone/video folder under external storage, oldest first by the
 * timestamp in each file name. Tapping a row opens that file in an outside video player, and an
 * edit mode lets the user select rows and delete them. initView first builds the album list and
 * then calls initList, which loads the paths into mVideos and binds a new VideoListAdapter. The
 * adapter is given the same mSelectedVideos list that this activity fills through select-all,
 * setCheckedId and delCheckedId. delVideos deletes the file at each selected position and then
 * rebuilds the list.
 */
package com.prinero.auvilink.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amcap.jsx.R;
import com.prinero.auvilink.adapter.VideoListAdapter;
import com.prinero.auvilink.bean.Album;
import com.prinero.auvilink.utils.AppLog;
import com.prinero.auvilink.utils.FileUtils;
import com.prinero.auvilink.utils.TimeUtil;
import com.prinero.auvilink.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class VideoCardActivity extends BaseActivity {

    private ListView video_list;
    private TextView tv_checked;
    private LinearLayout ll_delete;
    private VideoListAdapter adapter;
    private ArrayList<Album> albums;
    private ArrayList<String> mVideos = new ArrayList<>();
    /**
     * Holds positions in mVideos, not paths, so every entry is only valid until mVideos is
     * rebuilt; delVideos clears it before calling initList.
     */
    private ArrayList<Integer> mSelectedVideos = new ArrayList<>();
    private HashMap<String, ImageView> hashMap = new HashMap<>();
    /**
     * Tracks the select-all toggle; its value decides whether tv_checked offers "check all" or
     * "uncheck all" and whether the next tap fills or empties the selection.
     */
    private boolean isCheckedAll = false;
    private TextView common_header_right;
    @Override
    public void dealLogicBeforeInitView() {

    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_video);
    }

    @Override
    public void initView() {
        ImageView ivLeft = (ImageView) findViewById(R.id.common_header_left);
        ivLeft.setOnClickListener(this);
        common_header_right = (TextView) findViewById(R.id.common_header_right);
        common_header_right.setVisibility(View.GONE);
        // This must run before initList, because initList reads albums.get(0).
        albums = getAlbums();
        video_list = (ListView) findViewById(R.id.list_video);
        // video_list must already be assigned here because initList calls setAdapter on it.
        initList();
        ll_delete = (LinearLayout) findViewById(R.id.ll_delete);
        tv_checked = (TextView) findViewById(R.id.tv_checked);
        tv_checked.setOnClickListener(this);
        findViewById(R.id.tv_delete).setOnClickListener(this);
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
                // Flips edit mode. The header text, the delete bar and the adapter's delete
                // display all follow the new value, and the adapter is then redrawn.
                isChecked = !isChecked;
                if (isChecked) {
                    common_header_right.setText(getResources().getString(R.string.string_cancel));
                    ll_delete.setVisibility(View.VISIBLE);
                    adapter.isDelete(isChecked);

                } else {
                    common_header_right.setText(getResources().getString(R.string.compile));
                    ll_delete.setVisibility(View.GONE);
                    adapter.isDelete(isChecked);
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_checked:

                // Each tap alternates between selecting every row and clearing the selection.
                isCheckedAll = !isCheckedAll;

                if (isCheckedAll) {
                    // Sets every position from 0 to size-1 once, as an Integer, so delVideos
                    // deletes every listed file.
                    mSelectedVideos.clear();
                    for (int i = 0; i < mVideos.size(); i++) {
                        mSelectedVideos.add(i);
                    }
                    tv_checked.setText(getResources().getString(R.string.dis_check_all));
                } else {

                    mSelectedVideos.clear();
                    tv_checked.setText(getResources().getString(R.string.check_all));
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_delete:

                delVideos();

                break;
            default:
                break;
        }
    }

    private void initList() {
        // The path list comes from the fixed video folder. Each call replaces mVideos with a new
        // list and a new adapter, so any positions stored earlier point into the old list.
        mVideos = getVideos(albums.get(0).mName);
        adapter = new VideoListAdapter(this, mVideos,mSelectedVideos);
        video_list.setAdapter(adapter);

        //设置列表项点击事件
        video_list.setOnItemClickListener(videoListItemListener);
    }

    private void delVideos() {
        // Each stored position is turned back into a path through mVideos. This has to happen
        // before initList replaces mVideos.
        for (int i = 0; i < mSelectedVideos.size(); i++) {
            FileUtils.deleteFile(mVideos.get(mSelectedVideos.get(i)));
        }
        mSelectedVideos.clear();
        initList();
        // Puts the header, select-all label, select-all flag and delete bar back to their non-edit
        // state after the list is rebuilt.
        common_header_right.setText(getResources().getString(R.string.compile));
           tv_checked.setText(getResources().getString(R.string.check_all));
        isCheckedAll = false;
        ll_delete.setVisibility(View.GONE);
        isChecked = !isChecked;

    }

    public void setCheckedId(int position) {
        // The contains check keeps each position in the list at most once. This keeps the
        // selection in line with what select-all builds.
        if (!mSelectedVideos.contains(position)) {
            mSelectedVideos.add(position);
        }
    }

    public void delCheckedId(int position) {

        if (mSelectedVideos.contains(position)) {

            // The == compares int values because the stored Integer is unboxed. remove(i) takes an
            // int, so it removes by index, not by value. Because setCheckedId blocks duplicates,
            // at most one entry matches.
            for (int i = 0; i < mSelectedVideos.size(); i++) {
                if(mSelectedVideos.get(i)==position){
                    mSelectedVideos.remove(i);
                }
            }
        }
    }

    /**
     * 视频列表点击事件监听器
     */
    private ListView.OnItemClickListener videoListItemListener = new ListView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            String strUri = "file://" + mVideos.get(position);
            Uri uri = Uri.parse(strUri);
            intent.setDataAndType(uri, "video/mp4");
            startActivity(intent);

        }

    };

    /**
     * Edit-mode flag, read and flipped by onClickEvent and flipped again by delVideos.
     */
    boolean isChecked = false;

    /**
     * 获得视频的列表
     */
    public ArrayList<String> getVideos(String albumName) {
        ArrayList<String> videos = new ArrayList<String>();
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/drone/video/";

        File sdCardDir = new File(filePath);
        File[] filesInSDCardDir = sdCardDir.listFiles();
        // listFiles returns null when the folder is missing or cannot be read; the result is then
        // an empty list.
        if (filesInSDCardDir != null) {
            for (int fileCount = 0; fileCount < filesInSDCardDir.length; fileCount++) {
                String fileName = filesInSDCardDir[fileCount].getName();
                // Only regular files are kept, and the ".mp4" suffix match is case-sensitive.
                if (filesInSDCardDir[fileCount].isFile() && fileName.endsWith(".mp4")) {
                    System.out.println("FileName===" + filesInSDCardDir[fileCount].getName());
                    videos.add(filePath + fileName);
                }
            }

        }

// 视频列表按文件名中的时间升序排序（旧的在前面，新的在后面）
        Collections.sort(videos, new Comparator<String>() {

            @Override
            public int compare(String lhs, String rhs) {
                // Each side uses the text after the last '/' and before the first '.', parsed with
                // the pattern yyyy-MM-dd-HH-mm-ss. The two longs are compared explicitly rather
                // than subtracted, so a large difference cannot overflow an int result.
                int ret = 0;
                int start = lhs.lastIndexOf("/");
                int end = lhs.indexOf(".");
                String lhTime = lhs.substring(start + 1, end);
                start = rhs.lastIndexOf("/");
                end = rhs.indexOf(".");
                String rhTime = rhs.substring(start + 1, end);
                long lhValue = TimeUtil.getStringToDate(lhTime, "yyyy-MM-dd-HH-mm-ss");
                long rhValue = TimeUtil.getStringToDate(rhTime, "yyyy-MM-dd-HH-mm-ss");
                Log.d("photos_video2222", "lhTime=" + lhTime + " " + lhValue + "---- rhTime=" + rhTime + "  " + rhValue);

                if (lhValue < rhValue) {
                    ret = -1;
                } else if (lhValue > rhValue) {
                    ret = 1;
                } else {
                    ret = 0;
                }

                return ret;

            }
        });


        return videos;
    }

    /**
     * 获得相册信息
     */
    public ArrayList<Album> getAlbums() {
        // The list starts empty, so the isAdd check below finds nothing and exactly one Album is
        // added, describing the video folder.
        ArrayList<Album> arrayList = new ArrayList<Album>();
        boolean isAdd = false;
        ContentResolver cr = getContentResolver();
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
        cur.moveToFirst();
        cur.getCount();
        String strVideoDirString = Environment.getExternalStorageDirectory().getAbsolutePath() + "/drone/video/";

        String strVideoDirNameString = Util.getDir(strVideoDirString);
        for (Album album : arrayList) {
            if (album.mName.equals(strVideoDirNameString)) {
                isAdd = true;
                break;
            }
        }
        if (!isAdd) {
            Album album2 = new Album();
            album2.mName = Util.getDir(strVideoDirString);
            // The count is wrapped in parentheses for display; for example, 3 matching images
            // gives "(3)".
            album2.mNum = "(" + getPicNum(album2.mName) + ")";
            album2.mCoverUrl = strVideoDirString;
            arrayList.add(album2);
        }
        cur.moveToNext();
        cur.close();
        return arrayList;
    }

    /**
     * 获得相册图片数目
     */
    public int getPicNum(String albumName) {
        // Walks every row of the external image store and counts the rows whose parent directory,
        // as given by Util.getDir, equals albumName. The loop runs getCount times, so moveToNext
        // is never read past the last row; no rows gives 0.
        int pic_num = 0;
        ContentResolver cr = getContentResolver();
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
        cur.moveToFirst();
        int num = cur.getCount();
        for (int i = 0; i < num; i++) {
            AppLog.w("tag", "---file is:" + cur.getString(cur
                    .getColumnIndex(MediaStore.Images.Media.DATA)));
            String dirName = Util.getDir(cur.getString(cur
                    .getColumnIndex(MediaStore.Images.Media.DATA)));
            if (albumName.equals(dirName)) {
                pic_num++;
            }
            cur.moveToNext();
        }
        cur.close();
        return pic_num;
    }

}
