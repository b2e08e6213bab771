/*
 * Collects a fault report: the user picks a fault type in a spinner, takes photos with the camera
 * app and may type a description, and the whole report is posted as JSON. Each photo goes from
 * takePhoto to the camera app, returns through onActivityResult into compressImage, and the Luban
 * callback appends an ImageBean to imageBeanList and refreshes the grid. On commit, uploadJsonStr
 * reads each compressed file as a base64 data URI and the request goes to "dispatch/carFault".
 * imageFile carries the camera's target file between takePhoto and onActivityResult. The save and
 * restore callbacks keep it and the photo list across recreation.
 */
package com.example.user.tms1.UI;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.example.user.tms1.MyBaseActivity;
import com.example.user.tms1.R;
import com.example.user.tms1.adapter.ErrorReportPhotoRvAdapter;
import com.example.user.tms1.bean.BaseBean;
import com.example.user.tms1.bean.ErrorUploadBean;
import com.example.user.tms1.bean.ImageBean;
import com.example.user.tms1.conn.PhotoClickListener;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.CallBack;
import com.example.user.tms1.utils.FileUtil;
import com.example.user.tms1.utils.OkhttpUtils;
import com.example.user.tms1.view.ConfirmDialog;
import com.example.user.tms1.view.MyProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class ErrorReportActivity extends MyBaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, PhotoClickListener {

    private FrameLayout backFl;
    private TextView titleTv;
    private Spinner spinner;
    private RecyclerView imageRv;
    private EditText reportErrorEdt;
    private TextView commitTv;
    /**
     * Text of the selected spinner item, written in onItemSelected and read by the commit checks
     * and uploadJsonStr; being static, it is shared by every instance of this activity.
     */
    private static String currentStatus;
    private List<ImageBean> imageBeanList;
    /**
     * Request code that lets onActivityResult recognise results started by takePhoto.
     */
    private static final int REQUEST_CAMERA = 6;
    /**
     * Authority given to FileProvider.getUriForFile, which throws IllegalArgumentException unless
     * a provider with this authority is declared for the app.
     */
    private static final String fileProviderPath = "com.example.user.tms1.fileProvider";
    private Uri imageUri;
    private GridLayoutManager gridLayoutManager;
    private ErrorReportPhotoRvAdapter photoRvAdapter;
    /**
     * Target file of the latest capture, replaced on every takePhoto call.
     */
    private File imageFile;

    @Override
    public void initView() {
        backFl = findViewById(R.id.back_fl);
        titleTv = findViewById(R.id.title_tv);
        spinner = findViewById(R.id.error_select_spinner);
        reportErrorEdt = findViewById(R.id.error_report_edt);
        imageRv = findViewById(R.id.photo_rv);
        commitTv = findViewById(R.id.commit_tv);
    }

    @Override
    public void initData() {
        titleTv.setText("异常上报");
        imageBeanList = new ArrayList<>();
        // Spinner entries come from R.array.error, each drawn with layout_error_item.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(
                context,
                R.layout.layout_error_item,
                getResources().getStringArray(R.array.error)
        );
        spinner.setAdapter(arrayAdapter);
        // The adapter gets the same list instance, so adding to imageBeanList and notifying is
        // enough to update the grid; this activity is its PhotoClickListener, so add taps reach
        // onClickAdd.
        photoRvAdapter = new ErrorReportPhotoRvAdapter(this, imageBeanList, context);
        gridLayoutManager = new GridLayoutManager(context, 3, RecyclerView.VERTICAL, false);
        imageRv.setLayoutManager(gridLayoutManager);
        imageRv.setAdapter(photoRvAdapter);
    }

    @Override
    public void bindEvent() {
        backFl.setOnClickListener(this);
        spinner.setOnItemSelectedListener(this);
        commitTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_fl: {
                ConfirmDialog confirmDialog = new ConfirmDialog(context, "确定返回? \n未提交内容将不被保存");
                confirmDialog.show();
                confirmDialog.setConfirmCallBack(new ConfirmDialog.ConfirmCallBack() {
                    @Override
                    public void onConfirm() {
                        confirmDialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        confirmDialog.dismiss();
                    }
                });
                break;
            }
            case R.id.commit_tv: {
                // The checks run in order: a fault type other than "未选择", at least one photo, and
                // a description only when the type is "其他原因"; the first failure shows a toast and
                // returns before any dialog.
                if (currentStatus.equals("未选择")) {
                    Toast.makeText(context, "请选择故障类型", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (imageBeanList.size() == 0) {
                    Toast.makeText(context, "请上传至少一张图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (currentStatus.equals("其他原因") && reportErrorEdt.getText().toString().isEmpty()) {
                    Toast.makeText(context, "请填写故障原因", Toast.LENGTH_SHORT).show();
                    return;
                }
                ConfirmDialog dialog = new ConfirmDialog(context, "确定提交");
                dialog.show();
                // Created before confirmation but only shown from the request's onStart and
                // dismissed in onEnd.
                final MyProgressDialog progressDialog = new MyProgressDialog(context);
                dialog.setConfirmCallBack(new ConfirmDialog.ConfirmCallBack() {
                    @Override
                    public void onConfirm() {
                        dialog.dismiss();
                        // uploadJsonStr runs at confirmation time, so the payload reflects the
                        // photos and text present at that moment.
                        OkhttpUtils.postFromParametersProgress("dispatch/carFault", uploadJsonStr(), BaseBean.class,
                                new CallBack<BaseBean>() {

                                    @Override
                                    public void onStart() {
                                        progressDialog.show();
                                    }

                                    @Override
                                    public void onSuccess(BaseBean baseBean) {
                                        // Only flag 1 closes the screen; any other flag leaves it
                                        // open without a message.
                                        if (baseBean.getFlag() == 1) {
                                            Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    }

                                    @Override
                                    public void onFailed(Exception e) {
                                        Toast.makeText(context, "网络异常  请检查后重试",
                                                Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onEnd() {
                                        progressDialog.dismiss();
                                    }
                                });
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                });
                break;
            }
            default: {
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_error_report;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The item's text is stored as is; for example, choosing "其他原因" makes the description
        // mandatory at commit.
        String status = parent.getItemAtPosition(position).toString();
        Log.d("ErrorReportActivity", status);
        currentStatus = status;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        Log.d("ErrorReportActivity", "onNothingSelected");
    }

    private void takePhoto() {
        // A new file is created for every capture, so earlier photos are not overwritten.
        imageFile = FileUtil.createImageFile();
        Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            imageUri = FileProvider.getUriForFile(context, fileProviderPath, imageFile);
            Log.d("ErrorReportActivity", "imageUri" + imageUri.toString());
            photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        } else {
            photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
        }
        photoIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // The intent is launched only when some app can handle image capture; otherwise the tap
        // does nothing.
        if (photoIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(photoIntent, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed captures are ignored, leaving the empty target file behind.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                @SuppressWarnings("ConstantConditions")
                String path = imageFile.getAbsolutePath();
                // The camera app may return OK without writing the file, so a missing file ends
                // here.
                if (!imageFile.exists()) {
                    Log.d("ErrorReportActivity", "文件不存在");
                    return;
                }
                if (path != null && !path.isEmpty()) {
                    compressImage(path);
                }
            }
        }
    }

    /**
     * The screen may be recreated while the camera app is in front: the photos taken so far and
     * the file the camera writes to are kept for onActivityResult.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Two parallel lists: index i in both belongs to the same photo.
        ArrayList<String> paths = new ArrayList<>();
        ArrayList<String> compressPaths = new ArrayList<>();
        for (ImageBean imageBean : imageBeanList) {
            paths.add(imageBean.getImagePath());
            compressPaths.add(imageBean.getImageCompressPath());
        }
        outState.putStringArrayList("imagePaths", paths);
        outState.putStringArrayList("imageCompressPaths", compressPaths);
        // imageFile is null until the first takePhoto, so nothing is saved before that.
        if (imageFile != null) {
            outState.putString("imageFile", imageFile.getAbsolutePath());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ArrayList<String> paths = savedInstanceState.getStringArrayList("imagePaths");
        ArrayList<String> compressPaths = savedInstanceState.getStringArrayList("imageCompressPaths");
        // Rebuilds the entries in saved order by index, relying on both lists having the same
        // length, and appends them to the list the adapter already holds.
        for (int i = 0; paths != null && i < paths.size(); i++) {
            ImageBean imageBean = new ImageBean();
            imageBean.setImagePath(paths.get(i));
            imageBean.setImageCompressPath(compressPaths.get(i));
            imageBeanList.add(imageBean);
        }
        photoRvAdapter.notifyDataSetChanged();
        String path = savedInstanceState.getString("imageFile");
        if (path != null) {
            // Restoring the target file lets onActivityResult find the photo after the activity
            // was recreated while the camera was open.
            imageFile = new File(path);
        }
    }

    @Override
    public void onClickAdd() {
        takePhoto();
    }

    @Override
    public void onClickRemove(String filePath) {
    }

    private String getPath() {
        // Returns the directory path whether or not mkdirs created it, because mkdirs also returns
        // false when the directory already exists.
        String path = Environment.getExternalStorageDirectory() + "/Compress/image/";
        File file = new File(path);
        if (file.mkdirs()) {
        }
        return path;
    }

    private void compressImage(final String path) {
        // Luban compresses in the background into getPath(); ignoreBy(200) leaves images of 200 KB
        // or less uncompressed, and the filter excludes empty paths and .gif files.
        Luban.with(context)
                .load(path)
                .ignoreBy(200)
                .setTargetDir(getPath())
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // For an image under the ignoreBy limit this file can be the original
                        // rather than a new copy.
                        String compressPath = file.getAbsolutePath();
                        ImageBean imageBean = new ImageBean();
                        imageBean.setImagePath(path);
                        imageBean.setImageCompressPath(compressPath);
                        // Entries are added only here, after compression, so a photo counts toward
                        // the commit check only once compression succeeded.
                        imageBeanList.add(imageBean);
                        photoRvAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed compression is only logged; the photo is not added to the list.
                        Log.d("ErrorReportActivity", e.getMessage());
                    }
                }).launch();
    }

    private String uploadJsonStr() {
        AccessClass ac = new AccessClass(context);
        ErrorUploadBean errorUploadBean = new ErrorUploadBean();
        // The carName field is filled from getDriverId; the other identity fields come from
        // AccessClass as well.
        errorUploadBean.setCarName(ac.getDriverId());
        errorUploadBean.setMobile(ac.getUserAccount());
        errorUploadBean.setDriverName(ac.getUserName());
        errorUploadBean.setGuid(ac.getGuid());
        List<String> base64s = new ArrayList<>();
        for (ImageBean imageBean : imageBeanList) {
            String base64Image = FileUtil.imageToBase64(imageBean.getImageCompressPath());
            // Every photo is labelled as jpg in the data URI prefix, whatever its actual format.
            String photoData = "data:image/jpg;base64," + base64Image;
            Log.d("ErrorReportActivity", photoData);
            base64s.add(photoData);
        }
        errorUploadBean.setFaultType(currentStatus);
        errorUploadBean.setFaultDescription(reportErrorEdt.getText().toString());
        errorUploadBean.setPhotos(base64s);
        // fastjson serialises the bean through its getters, so the JSON keys follow the
        // ErrorUploadBean property names.
        return JSON.toJSONString(errorUploadBean);
    }

    @Override
    public void onBackPressed() {
        ConfirmDialog confirmDialog = new ConfirmDialog(context, "确定退出? \n未提交内容将不被保存");
        confirmDialog.show();
        confirmDialog.setConfirmCallBack(new ConfirmDialog.ConfirmCallBack() {
            @Override
            public void onConfirm() {
                confirmDialog.dismiss();
                // Inside the anonymous callback a plain super would refer to the callback's own
                // superclass, so the qualified form is needed to reach the activity's default back
                // handling.
                ErrorReportActivity.super.onBackPressed();
            }

            @Override
            public void onCancel() {
                confirmDialog.dismiss();
            }
        });
    }
}
