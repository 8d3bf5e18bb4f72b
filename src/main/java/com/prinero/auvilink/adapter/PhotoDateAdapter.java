/*
 * Feeds a RecyclerView with one flat list that mixes date headers (type 1) and photos (type 0),
 * where each header comes before its photos. mPhotos holds only the photo paths, in the same
 * order, and is handed to PhotoViewActivity; getPhotoPosFromData maps a row to its index there by
 * subtracting the headers above it. In select mode a tap toggles a photo, and changeDatasSelect
 * keeps its header's flag in step. deletePhoto removes the selected files or folders and rebuilds
 * both lists.
 */
package com.prinero.auvilink.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.amcap.jsx.R;
import com.prinero.auvilink.activity.PhotoViewActivity;
import com.prinero.auvilink.bean.PhotoDateBean;
import com.prinero.auvilink.utils.FilePath;
import com.prinero.auvilink.utils.FileUtils;
import com.prinero.auvilink.utils.ImageLoaderUtils;

import java.util.ArrayList;

public class PhotoDateAdapter extends RecyclerView.Adapter<PhotoDateAdapter.ViewHolder> {

    private ArrayList<PhotoDateBean> datas = new ArrayList<>();

    private boolean isSelectMode = false;
    private ArrayList<String> mPhotos = new ArrayList<>();

    public void setSelectMode(boolean selectMode) {
        // Redraws the list so every photo row shows or hides its checkbox.
        isSelectMode = selectMode;
        notifyDataSetChanged();
    }

    public void setmPhotos(ArrayList<String> photos) {
        mPhotos = (ArrayList<String>) photos.clone();
    }

    public void setDatas(ArrayList<PhotoDateBean> datas) {
        // The clone is shallow: the list is new but the PhotoDateBean objects are shared with the
        // caller, so isSelect changes made here are visible there too.
        this.datas = (ArrayList<PhotoDateBean>) datas.clone();
    }

    public int getType(int pos) {
        // Out-of-range positions return 0 instead of throwing.
        if (pos < datas.size()) {
            return datas.get(pos).type;
        }
        return 0;
    }

    public void setSelectAll(boolean isSelect) {
        for (PhotoDateBean photoDateBean : datas) {
            // Sets headers and photos alike, so select-all also marks every header, and
            // deletePhoto will then remove the whole folders.
            photoDateBean.isSelect = isSelect;
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, which is the bean's type. 0 inflates a photo cell
        // and anything else inflates a header.
        if (viewType == 0) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_recycler_item, parent, false), 0);
        } else {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_list_item_title, parent, false), 1);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // holder.type was fixed when the holder was created from the same viewType, so it matches
        // the row's bean type.
        if (holder.type == 0) {
            ImageLoaderUtils.displayImg(datas.get(position).pathOrDate, holder.imageView);
            if (isSelectMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(datas.get(position).isSelect);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
        } else {
            holder.titleDate.setText(datas.get(position).pathOrDate);
        }

    }


    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * 返回的 type 决定使用的 item 样式布局
     */
    @Override
    public int getItemViewType(int position) {
        return datas.get(position).type;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView imageView;
        public CheckBox checkBox;
        private int type = 0;
        private TextView titleDate;


        public ViewHolder(View itemView) {
            super(itemView);
        }

        //type  == 0  有event 事件 可以点击大图  ；  type = 1 是date 标题，无点击时间
        public ViewHolder(View itemView, int type) {
            super(itemView);
            // Both kinds of row get the listener, but onClick does nothing for headers.
            itemView.setOnClickListener(this);
            this.type = type;
            if (type == 0) {
                imageView = (ImageView) itemView.findViewById(R.id.image_view);
                checkBox = (CheckBox) itemView.findViewById(R.id.toggle_button);
            } else {
                titleDate = (TextView) itemView.findViewById(R.id.title);
            }
        }

        @Override
        public void onClick(View v) {

            if (type == 0) {
                if (isSelectMode) {
                    // The checkbox is flipped first, and its new state is what gets stored in the
                    // bean.
                    checkBox.setChecked(!checkBox.isChecked());
                    changeDatasSelect(getPosition(), checkBox.isChecked());
                } else {
                    Intent intent = new Intent(v.getContext(), PhotoViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("photos", mPhotos);
                    intent.putExtras(bundle);
                    // For rows [header, photo, photo, header, photo], tapping row 4 counts headers
                    // at 0 and 3, which gives page 4 - 2 = 2, the third path in mPhotos.
                    intent.putExtra("page", getPhotoPosFromData(getPosition()));
                    v.getContext().startActivity(intent);
                }


            }
        }
    }


    /**
     * 改变选择数组的中的状态，及其他联带效果
     */
    public void changeDatasSelect(int pos, boolean isSelected) {
        // Sets one photo's flag. The header is selected only when every photo in the group is, so
        // unselecting any photo unselects it; a selected header deletes the whole folder.
        datas.get(pos).isSelect = isSelected;

        // For example, with rows [header, p1, p2, p3], p1 selected and p3 not, selecting p2 walks
        // back past a matching p1 to the header at 0. The forward scan then meets p3, which
        // differs, so the header is left unselected. If a photo has no header above it, groupPos
        // stays -1 and nothing else changes.
        boolean isALLSelectThisGroup = true;
        int groupPos = -1;
        // 找到这个图片所在 组 的位置
        for (int i = pos - 1; i >= 0; i--) {
            PhotoDateBean photoDateBean = datas.get(i);
            if (photoDateBean.type == 1) {
                groupPos = i;
                break;
            }
            if (photoDateBean.isSelect != isSelected) {
                isALLSelectThisGroup = false;
            }
        }

        if (groupPos != -1) {
            // 检查本组后面的图片状态是否一致
            if (isALLSelectThisGroup) {
                for (int i = pos + 1; i < datas.size(); i++) {
                    PhotoDateBean photoDateBean = datas.get(i);
                    if (photoDateBean.type == 1) {
                        break;
                    }

                    if (photoDateBean.isSelect != isSelected) {
                        isALLSelectThisGroup = false;
                        break;
                    }
                }
            }
            if (isALLSelectThisGroup || !isSelected) {
                datas.get(groupPos).isSelect = isSelected;
            }

        }


    }


    // 减去之前日期标题项的数量，得到照片在 mPhotos 中的下标
    public int getPhotoPosFromData(int dataPost) {

        // A negative position, such as RecyclerView.NO_POSITION, is returned unchanged.
        if (dataPost >= 0) {
            int num = 0;
            for (int i = dataPost; i >= 0; i--) {
                if (datas.get(i).type == 1) {
                    num++;
                }
            }
            return dataPost - num;
        } else {
            return dataPost;
        }

    }

    //删除照片
    public void deletePhoto() {
        // The work is done on copies, so the removals inside the loop do not change the bound list
        // until setDatas swaps it in.
        ArrayList<PhotoDateBean> cloneDatas = (ArrayList<PhotoDateBean>) datas.clone();
        ArrayList<String> clonePhotos = (ArrayList<String>) mPhotos.clone();
        for (int i = 0; i < cloneDatas.size(); i++) {
            PhotoDateBean photoDateBean = cloneDatas.get(i);
            if(photoDateBean.isSelect){
                if(photoDateBean.type == 1){
                    // A selected header deletes the folder named after its date under the picture
                    // path. A selected photo deletes only its own file.
                    FileUtils.deleteDirectory(FilePath.getPicPath() + photoDateBean.pathOrDate + "/");
                }else{
                    FileUtils.deleteFile(photoDateBean.pathOrDate);
                }
                cloneDatas.remove(photoDateBean);
                // 移除之后，集合减少，下标前移，所以要 -1，要不然就跳过一个数据了
                i--;
            }
        }
        // 用剩余的数据重建 photos 列表
        clonePhotos.clear();
        for (int i = 0; i < cloneDatas.size(); i++) {
            if (cloneDatas.get(i).type == 0) {
                clonePhotos.add(cloneDatas.get(i).pathOrDate);
            }
        }

        // Both setters clone again, and notifyDataSetChanged then redraws from the new lists.
        setmPhotos(clonePhotos);
        setDatas(cloneDatas);


        notifyDataSetChanged();
    }
}
