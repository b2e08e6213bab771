/*
 * Lets the user pick a photo for each of eight credential slots, re-encodes it and uploads it,
 * then shows it in the slot's ImageView. A button click chooses a slot code from 0 to 7 and passes
 * it as the request code to the picture selector. onActivityResult gets the chosen path back,
 * decodes it into the shared field bit and rewrites the file as JPEG into the shared field file.
 * It then starts the upload and shows the preview. The upload runs on its own thread and reports
 * through the Handler, which turns result codes into toasts on the main thread.
 */
package com.example.user.tms1.cas;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.user.tms1.R;
import com.example.user.tms1.casFeiyong.BitmapUtils;
import com.example.user.tms1.casFeiyong.MyBitmap;
import com.example.user.tms1.casutils.BaseTitleBarActivity;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.OkhttpUtilsForCas;
import com.wildma.pictureselector.PictureSelector;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CredentialsActivity extends BaseTitleBarActivity implements View.OnClickListener{
    /**
     * Slot codes used by onClick and showImage are crID1 0, crID2 1, crCY1 2, crDR1 3, crDR2 4,
     * crCY2 5, crCY3 6 and crCY4 7; each button sends the code of the ImageView it fills.
     */
    ImageView crID1,crID2,crDR1,crDR2,crCY1,crCY2,crCY3,crCY4;
    Button crbtnid1,crbtnid2,crbtndr1,crbtndr2,crbtncy1,crbtncy2,crbtncy3,crbtncy4;
    /**
     * The most recently picked image and its file. onActivityResult sets both, then showImage
     * reads bit, and the upload thread reads file when it runs.
     */
    Bitmap bit;
    File file;
    AccessClass aClass =new AccessClass(this);
    MyBitmap bitmap;
    /**
     * Created while the activity is constructed on the main thread, so its messages are handled
     * there. what 2 and 3 come from uploadimg, and codes without a case are ignored.
     */
    private Handler mhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 2:
                    Toast.makeText(getApplicationContext(), "上传成功！", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(getApplicationContext(), "上传失败！", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(getApplicationContext(), "保存成功！", Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credentials);
        initTitleBarView(true,"证件上传");
        showView();
    }

    private void showView(){
        crID1 = (ImageView) findViewById(R.id.crID1);
        crID2 = (ImageView) findViewById(R.id.crID2);
        crbtnid1 = (Button) findViewById(R.id.crbtnid1);
        crbtnid2 = (Button) findViewById(R.id.crbtnid2);
        crbtnid1.setOnClickListener(this);
        crbtnid2.setOnClickListener(this);

        crDR1 = (ImageView) findViewById(R.id.crDR1);
        crDR2 = (ImageView) findViewById(R.id.crDR2);
        crbtndr1 = (Button) findViewById(R.id.crbtndr1);
        crbtndr2 = (Button) findViewById(R.id.crbtndr2);
        crbtndr1.setOnClickListener(this);
        crbtndr2.setOnClickListener(this);

        crCY1 = (ImageView) findViewById(R.id.crCY1);
        crCY2 = (ImageView) findViewById(R.id.crCY2);
        crCY3 = (ImageView) findViewById(R.id.crCY3);
        crCY4 = (ImageView) findViewById(R.id.crCY4);
        crbtncy1 = (Button) findViewById(R.id.crbtncy1);
        crbtncy2 = (Button) findViewById(R.id.crbtncy2);
        crbtncy3 = (Button) findViewById(R.id.crbtncy3);
        crbtncy4 = (Button) findViewById(R.id.crbtncy4);
        crbtncy1.setOnClickListener(this);
        crbtncy2.setOnClickListener(this);
        crbtncy3.setOnClickListener(this);
        crbtncy4.setOnClickListener(this);
    }

    /**
     * Posts the file to the upload endpoint with the slot code as a string and the user name, then
     * reads the JSON field state. "200" sends message 2; anything else sends 3, including a
     * missing field, since optString gives "". A reply that is not JSON only prints a stack trace,
     * so no toast appears.
     */
    private void uploadimg(final int idd){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String res = OkhttpUtilsForCas.okHttp_uploadMultiFiles2("driBaseRestful2app/uploadFile",file,idd + "",aClass.getUserName());
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    String state = jsonObject.optString("state");
                    if (state.equals("200")){
                        mhandler.sendEmptyMessage(2);
                    }else {
                        mhandler.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }


    /**
     * The request code comes back unchanged as requestCode in onActivityResult, where it chooses
     * both the upload id and the ImageView.
     */
    public void selectPicture(int reqCode) {
        PictureSelector.create(this, reqCode).selectPicture(false, 200, 200, 1, 1);// 选择图片
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 0 to 7 from onClick pass the bound; a null intent, as when the picker returns
        // without data, skips everything.
        if (requestCode<9 && data!= null) {
            String path = data.getStringExtra("image_Path");// 获取图片路径
            bit = BitmapUtils.getImage(path);
            // The decoded bitmap is written back over the picked file at JPEG quality 100 before
            // uploadimg starts, so the upload sends the re-encoded bytes. If writing fails, the
            // stack trace is printed and the upload still goes ahead.
            file=new File(path);
            try {
                BufferedOutputStream bos=new BufferedOutputStream(new FileOutputStream(file));
                bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            uploadimg(requestCode);
            showImage(requestCode);
            Toast.makeText(this.getApplicationContext(), "图片上传中...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Encodes as JPEG at quality 100, then, while the byte count divided by 1024 (integer
     * division) is over 500, retries at 90, 80 and so on, and decodes the last result. For
     * example, 700 KB at 100 leads to a retry at 90, and if that gives 450 KB the loop stops and
     * that version is returned.
     */
    public static Bitmap compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 90;
        while (baos.toByteArray().length / 1024 > 500) { // 循环判断如果压缩后图片是否大于500kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;// 每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片

        return bitmap;
    }

    public void saveBitmapFile(Bitmap bitmap){

    }

    /**
     * Shows bit in the ImageView for the slot code; codes outside 0 to 7 change nothing.
     */
    private void showImage(int i){
        switch (i){
            case 0:
                crID1.setImageBitmap(bit);
                break;
            case 1:
                crID2.setImageBitmap(bit);
                break;
            case 2:
                crCY1.setImageBitmap(bit);
                break;
            case 3:
                crDR1.setImageBitmap(bit);
                break;
            case 4:
                crDR2.setImageBitmap(bit);
                break;
            case 5:
                crCY2.setImageBitmap(bit);
                break;
            case 6:
                crCY3.setImageBitmap(bit);
                break;
            case 7:
                crCY4.setImageBitmap(bit);
                break;

        }

    }

    @Override
    public void onClick(View view) {
        // Maps each button to its slot code; the DR buttons use 3 and 4 while crbtncy1 uses 2,
        // matching showImage.
        switch (view.getId()){
            case R.id.crbtnid1:
                selectPicture(0);
                break;
            case R.id.crbtnid2:
                selectPicture(1);
                break;
            case R.id.crbtndr1:
                selectPicture(3);
                break;
            case R.id.crbtndr2:
                selectPicture(4);
                break;
            case R.id.crbtncy1:
                selectPicture(2);
                break;
            case R.id.crbtncy2:
                selectPicture(5);
                break;
            case R.id.crbtncy3:
                selectPicture(6);
                break;
            case R.id.crbtncy4:
                selectPicture(7);
                break;
        }

    }
}
