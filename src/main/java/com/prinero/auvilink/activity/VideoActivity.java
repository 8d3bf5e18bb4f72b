/*
 * Lists the .mp4 files in an app folder on external storage, newest first, in a ListView backed by
 * VideoListAdapter. Tapping a row hands the file to a video viewer. The header's right button
 * toggles an edit mode that shows a delete bar. Selection is kept as row indices in
 * mSelectedVideos, a list given to the adapter and changed through the public setCheckedId and
 * delCheckedId. Deleting removes the selected files, clears the selection and rebuilds the list
 * from disk.
 */
package com.prinero.auvilink.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import com.prinero.auvilink.mainapp.AppConst;
import com.prinero.auvilink.utils.AppLog;
import com.prinero.auvilink.utils.FileUtils;
import com.prinero.auvilink.utils.TimeUtil;
import com.prinero.auvilink.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class VideoActivity extends BaseActivity {

    private ArrayList<String> mVideos = new ArrayList<String>();
    /**
     * Holds indices into mVideos, not paths, so they are valid only until the list is reloaded.
     */
    private ArrayList<Integer> mSelectedVideos = new ArrayList<Integer>();
    private HashMap<String, ImageView> hashMap = new HashMap<String, ImageView>();
    private VideoListAdapter adapter;
    /**
     * Built by getAlbums, which always yields one album, so initList can read index 0.
     */
    private ArrayList<Album> albums;
    private ListView video_list;
    private TextView common_header_right,tv_checked;
    private LinearLayout ll_delete;
    /**
     * Tracks the select-all button; it flips on each press and is reset after a delete.
     */
    private boolean isCheckedAll = false;

    public void setContentLayout() {
       setContentView( R.layout.activity_video );
    }

    @Override
    public void dealLogicBeforeInitView() {
    }

    public void initView()
    {
        ImageView leftImg = findViewById( R.id.common_header_left );
        leftImg.setOnClickListener( this );
        common_header_right = findViewById(R.id.common_header_right);
        common_header_right.setOnClickListener(this);
        albums = getAlbums();
        video_list=findViewById(R.id.list_video);
        initList();
        ll_delete=findViewById(R.id.ll_delete);
        tv_checked=findViewById(R.id.tv_checked);
        tv_checked.setOnClickListener(this);
        TextView tv_delete=findViewById(R.id.tv_delete) ;
        tv_delete.setOnClickListener(this);
    }


    public void dealLogicAfterInitView() {
    }

    @Override
    public void onClickEvent( View v )
    {
        switch ( v.getId() )
        {
            case R.id.common_header_left:
                finish();
                break;
            case R.id.common_header_right:
                // Edit mode shows the delete bar and tells the adapter; leaving it keeps the
                // current selection.
                isChecked = !isChecked;
                if(isChecked){
                    common_header_right.setText(getResources().getString(R.string.string_cancel));
                    ll_delete.setVisibility(View.VISIBLE);
                    adapter.isDelete(isChecked);
                }else {
                    common_header_right.setText(getResources().getString(R.string.compile));
                    ll_delete.setVisibility(View.GONE);
                    adapter.isDelete(isChecked);
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_checked:
                isCheckedAll = !isCheckedAll;
                if(isCheckedAll){
                    // Rows picked one by one are already in the list; each index goes in once.
                    mSelectedVideos.clear();
                    for (int i=0;i<mVideos.size();i++){
                        mSelectedVideos.add(i);
                    }
                    tv_checked.setText(getResources().getString(R.string.dis_check_all));
                }else {
                    mSelectedVideos.clear();
                    tv_checked.setText(getResources().getString(R.string.check_all));
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_delete:
                delVideos();
                break;
        }
    }
    private void initList(){
        // Reads the files again from disk each time, so after a delete the list matches what is
        // left.
        mVideos =  getVideos(albums.get(0).mName);
        // The adapter holds mSelectedVideos itself, so selection changes must mutate this list,
        // never replace it. mVideos is reloaded, so a new adapter is built each time.
        adapter=new VideoListAdapter(this,mVideos,mSelectedVideos);
        video_list.setAdapter(adapter);
        video_list.setOnItemClickListener(videoListItemListener);
    }
    /**
     * Edit-mode flag for the header button, used by onClickEvent and delVideos.
     */
    boolean isChecked=false;
    private void delVideos(){
        // Deletes by position in the current mVideos, which must happen before initList replaces
        // the list.
        for (int i=0;i<mSelectedVideos.size();i++){
            FileUtils.deleteFile(mVideos.get(mSelectedVideos.get(i)));
        }
        // Cleared before initList, so the new adapter starts with nothing selected.
        mSelectedVideos.clear();
        initList();
        common_header_right.setText(getResources().getString(R.string.compile));
        tv_checked.setText(getResources().getString(R.string.check_all));
        isCheckedAll = false;
        ll_delete.setVisibility(View.GONE);
        // Edit mode was on for the delete bar to be visible, so this flip turns it off to match
        // the header text.
        isChecked = !isChecked;
    }
    /**
     * Called with a row position; the contains check keeps each index in the list only once.
     */
    public void setCheckedId(int code){
        if(!mSelectedVideos.contains(code))
            mSelectedVideos.add(code);
    }

    /**
     * Compares each Integer to code by value; remove(i) takes the int overload and removes by
     * position.
     */
    public void delCheckedId(int code){
        if (mSelectedVideos.contains(code))
            for (int i = 0;i<mSelectedVideos.size();i++)
                if(mSelectedVideos.get(i)==code)
                    mSelectedVideos.remove(i);
    }

    private AdapterView.OnItemClickListener videoListItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String type = "video/mp4";
            Uri uri = Uri.parse("file://" + mVideos.get(position));
            intent.setDataAndType(uri, type);
            startActivity(intent);
        }
    };

    public ArrayList<String> getVideos( String dir )
    {
        ArrayList<String> videoPathList = new ArrayList<String>();
        // Fallback folder used when the package lookup fails.
        String path = "/drone/video/";
        try{
            PackageInfo info = AppConst.getInstance().getPackageManager().getPackageInfo(AppConst.getInstance().getPackageName(), 0);
            String packageName = info.packageName;
            // Takes the part of the package name between the first and last dot; for example,
            // "com.example.app" gives "example" and the path "/example/video/".
            String name = packageName.substring(packageName.indexOf(".")+1,packageName.lastIndexOf("."));
            path = "/"+name+"/video/";
            Log.d("packageNames++",path);
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + path;
        File fileAll = new File( filePath );

        File[] files= null;
        if (null != fileAll)
        {
            files = fileAll.listFiles();
        }
        // listFiles returns null when the folder is missing or unreadable, which yields an empty
        // list.
        if (files == null)
        {
            return videoPathList;
        }

        for ( int i = 0; i < files.length; i++ )
        {
            String fileName = files[i].getName();
            if ( files[i].isFile() )
            {
                // Lists only regular files whose names end exactly in ".mp4"; subfolders are
                // skipped.
                if ( fileName.endsWith( ".mp4" ) )
                {
                    System.out.println( "FileName===" + files[i].getName() );
                    videoPathList.add(filePath + fileName );
                }
            }
        }

        // 按文件名中的时间倒序排列
        Collections.sort(videoPathList,new Comparator<String>() {

            @Override
            public int compare(String lhs, String rhs) {
                // The file name runs from the last slash up to the first dot and is parsed as
                // yyyy-MM-dd-HH-mm-ss.
                String lh = lhs.substring(lhs.lastIndexOf("/")+1, lhs.indexOf("."));
                String rh = rhs.substring(rhs.lastIndexOf("/")+1, rhs.indexOf("."));
                long lhTime = TimeUtil.getStringToDate(lh, "yyyy-MM-dd-HH-mm-ss");
                long rhTime = TimeUtil.getStringToDate(rh, "yyyy-MM-dd-HH-mm-ss");
                Log.d("photos_video2222","lhTime="+lh+" "+lhTime+"---- rhTime="+rh+"  "+rhTime);
                // A later time returns -1, so it sorts first; equal times return 0 and earlier
                // ones return 1.
                if (lhTime >= rhTime) {
                    if(lhTime>rhTime){
                        return -1;
                    }
                    return 0;
                }
                else
                    return 1;
            }
        });

        return videoPathList;
    }

    public ArrayList<Album> getAlbums()
    {

        ArrayList<Album> albums = new ArrayList<Album>();

        ContentResolver cr = getContentResolver();
        String[] projection = new String[] { MediaStore.Images.ImageColumns.DATA };

        Cursor cursor = cr.query( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME );
        cursor.moveToFirst();
        int n = cursor.getCount();

        String fp = Environment.getExternalStorageDirectory().getAbsolutePath() + "/drone/video/";
        // 循环添加相册
        boolean isFind = false;
        String dirName = Util.getDir( fp );
        // albums was just created empty, so this search never matches and one album for fp is
        // always added.
        for ( Album as : albums )
        {
            if ( as.mName.equals( dirName ) )
            {
                isFind = true;
                break;
            }
        }

        if ( !isFind )// 如果没在列表中找到 则自行添加到列表
        {
            Album album = new Album();
            album.mName = Util.getDir( fp );
            int picNum = getPicNum( album.mName );
            // The count is shown in parentheses; for example, 7 images give "(7)".
            album.mNum = "(" + picNum + ")";
            album.mCoverUrl = fp;
            albums.add( album );
        }
        cursor.moveToNext();

        cursor.close();

        return albums;
    }

    /**
     * Counts every image row in MediaStore whose directory, as given by Util.getDir, equals name.
     */
    public int getPicNum( String name )
    {
        ContentResolver cr = getContentResolver();
        String[] projection = new String[] { MediaStore.Images.ImageColumns.DATA };

        Cursor cursor = cr.query( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME );
        cursor.moveToFirst();
        int n = cursor.getCount();

        int picNum = 0;
        // Walks all n rows with moveToNext, checking each path in turn.
        for ( int i = 0; i < n; i++ )
        {
            String file = cursor.getString( cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA ) );
            AppLog.w( "tag", "---file is:" + file );
            if ( name.equals( Util.getDir( file ) ) ){// 图片与相册的名称相同
                picNum++;// 属于该相册的图片数量+1
            }
            cursor.moveToNext();
        }
        cursor.close();
        return picNum;
    }
}
