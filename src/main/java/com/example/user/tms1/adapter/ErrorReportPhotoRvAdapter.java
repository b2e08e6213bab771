/*
 * Shows up to three error-report photos in a RecyclerView, with a leading add tile while fewer
 * than three are present. getItemCount and getItemViewType both depend on whether
 * imageBeans.size() is below three, and onBindViewHolder shifts positions by one in that case so
 * the add tile at position 0 uses no list entry. The add tile forwards taps to
 * PhotoClickListener.onClickAdd. Each photo's delete icon removes its entry from the caller's list
 * directly and refreshes the whole grid, so the add tile comes back once the count drops below
 * three.
 */
package com.example.user.tms1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.user.tms1.R;
import com.example.user.tms1.bean.ImageBean;
import com.example.user.tms1.conn.PhotoClickListener;

import java.util.List;

public class ErrorReportPhotoRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is kept by reference, not copied, so deletions made here also change the
     * caller's list.
     */
    private List<ImageBean> imageBeans;
    private Context context;
    private PhotoClickListener photoClickListener;
    /**
     * View-type codes returned by getItemViewType and checked in both onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int ADD_PHOTO = 0;
    private static final int PHOTO = 1;

    public ErrorReportPhotoRvAdapter(PhotoClickListener photoClickListener, List<ImageBean> imageBeans, Context context){
        this.photoClickListener = photoClickListener;
        this.imageBeans = imageBeans;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == ADD_PHOTO){
            View view = LayoutInflater.from(context).inflate(R.layout.layout_add_photo, parent, false);
            AddPhotoHolder addPhotoHolder = new AddPhotoHolder(view);
            return addPhotoHolder;
        }else if(viewType == PHOTO){
            View view = LayoutInflater.from(context).inflate(R.layout.layout_error_pic, parent, false);
            PhotoHolder photoHolder = new PhotoHolder(view);
            return photoHolder;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if(getItemViewType(position) == ADD_PHOTO){
            if(holder instanceof AddPhotoHolder){
                AddPhotoHolder addPhotoHolder = (AddPhotoHolder) holder;
                addPhotoHolder.addIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(photoClickListener != null){
                            photoClickListener.onClickAdd();
                        }
                    }
                });
            }
        }else if(getItemViewType(position) == PHOTO){
            if(holder instanceof PhotoHolder){
                PhotoHolder photoHolder = (PhotoHolder) holder;
                ImageBean imageBean = null;
                // With fewer than three images, position 0 is the add tile and photo rows start at
                // 1. For example, two images give three rows, and positions 1 and 2 read indices 0
                // and 1. With three or more images there is no add tile, and positions map one to
                // one.
                if(imageBeans.size() < 3){
                    //最多只能有3个item显示
                    imageBean = imageBeans.get(position - 1);
                }else {
                    imageBean = imageBeans.get(position);
                }

                // The compressed file is loaded when its path is non-null and non-empty; otherwise
                // the original image path is used.
                if(imageBean.getImageCompressPath() != null && !imageBean.getImageCompressPath().isEmpty()){
                    Glide.with(context).load(imageBean.getImageCompressPath()).into(photoHolder.photoIv);
                }else{
                    Glide.with(context).load(imageBean.getImagePath()).into(photoHolder.photoIv);
                }

                photoHolder.delIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removal runs only when a listener was supplied, though the listener
                        // itself is not called here.
                        if(photoClickListener != null){
                            //删除图片信息
                            if(imageBeans.size() < 3){
                                // The index comes from the position captured at bind time, offset
                                // the same way as above. The full refresh then rebinds every row,
                                // so each listener gets its new position.
                                imageBeans.remove(position - 1);
                            }else{
                                imageBeans.remove(position);
                            }

                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the add tile while below the three-photo limit; at three or more, the
        // row count equals the image count.
        if(imageBeans.size() < 3){
            //最多只能添加三张图片
            return imageBeans.size() + 1;
        }
        return imageBeans.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the add tile, and only while another photo can still be added.
        if(imageBeans.size() < 3 && position == 0){
            return ADD_PHOTO;
        }
        return PHOTO;
    }

    class AddPhotoHolder extends RecyclerView.ViewHolder{
        ImageView addIv;
        public AddPhotoHolder(@NonNull View itemView) {
            super(itemView);
            addIv = itemView.findViewById(R.id.add_pic_iv);
        }
    }

    class PhotoHolder extends RecyclerView.ViewHolder{
        ImageView photoIv;
        ImageView delIv;
        public PhotoHolder(@NonNull View itemView) {
            super(itemView);
            photoIv = itemView.findViewById(R.id.photo_iv);
            delIv = itemView.findViewById(R.id.del_iv);
        }
    }
}
