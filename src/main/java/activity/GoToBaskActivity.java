/*
 * Lets the user attach up to three pictures plus a title and text, then posts them as a share for
 * the item given by the codeId extra. Tapping a picture slot stores its number in flage and opens
 * a camera-or-gallery chooser. onActivityResult shrinks the picture, writes it to a single JPEG
 * file on external storage and uploads it. submitClick later posts the form with the joined server
 * paths. Both network calls run on OkHttp background threads and report back through mHandler,
 * which updates views on the main thread.
 */
package activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import base.BaseActivity;
import base.BaseInteface;

import com.example.lxy.yiyuangou.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import utils.BitmapUtil;
import utils.GetCookies;
import utils.InternetGetDataUtils;

/**
 * 去晒单
 */
public class GoToBaskActivity extends BaseActivity implements BaseInteface, View.OnClickListener{
    
    /**
     * image2 and image3 are made visible one at a time, each after the slot before it uploads
     * successfully.
     */
    private ImageView image1,image2,image3,back;
    private Button submit;
    private EditText title,message;
    private Bitmap mBitmap;
    private ProgressDialog dialog;
    /**
     * cookies is sent as the cookie header on both requests; img is imgs joined by commas, and it
     * must be non-empty before submitClick sends anything.
     */
    private String cookies,img;
    private List<String> imgs=new ArrayList<String>(); // 每个图片位置上传成功的路径
    /**
     * Defaults to 0 when the launching intent has no codeId extra; it is sent as codeID on submit.
     */
    private int codeId;
    /**
     * Message type for the picture-upload reply handled in mHandler.
     */
    private final int SUCCESS_CODE=100;
    /**
     * Message type for the final share-submit reply handled in mHandler.
     */
    private final int SUCCESS_UPLOADE=101;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_goto_bask);
        initViews();
        initDatas();
        initViewOper();
    }
    
    @Override
    public void initViews() {
        image1=(ImageView) findViewById(R.id.bask_image1);
        image2=(ImageView) findViewById(R.id.bask_image2);
        image3=(ImageView) findViewById(R.id.bask_image3);
        back=(ImageView) findViewById(R.id.bask_back);
        title=(EditText) findViewById(R.id.bask_title);
        message=(EditText) findViewById(R.id.bask_message);
        submit=(Button) findViewById(R.id.bask_submit);
        InternetGetDataUtils.initSystemBar(GoToBaskActivity.this);
    }
    
    @Override
    public void initDatas() {
        codeId=getIntent().getIntExtra("codeId",0);
        cookies= GetCookies.getPreference(this,"cookie");
        dialog=new ProgressDialog(this);
        dialog.setMessage("请稍等...");
        // Not cancelable, so the back key does not close it while a request runs; each result path
        // dismisses it instead.
        dialog.setCancelable(false);
    }
    
    @Override
    public void initViewOper() {
        image1.setOnClickListener(this);
        image2.setOnClickListener(this);
        image3.setOnClickListener(this);
        back.setOnClickListener(this);
        submit.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bask_back:
                finish();
                break;
            case R.id.bask_image1:
                // flage tells onActivityResult and mHandler which slot, 1 to 3, the next picture
                // belongs to.
                flage=1;
                selectImage();
                break;
            case R.id.bask_image2:
                flage=2;
                selectImage();
                break;
            case R.id.bask_image3:
                flage=3;
                selectImage();
                break;
            case R.id.bask_submit:
                submitClick();
                break;
        }
    }
    
    /**
     * 选择图片来源
     */
    public void selectImage() {
        AlertDialog.Builder builder=new AlertDialog.Builder(GoToBaskActivity.this);
        builder.setMessage("请选择图片来源:");
        builder.setPositiveButton("相机", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Request code 0 marks the camera; without an output file the camera returns a
                // small bitmap in the "data" extra.
                startActivityForResult(new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE), 0);
            }
        });
        builder.setNegativeButton("图库",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent=new Intent(Intent.ACTION_GET_CONTENT);
                intent.putExtra("return-data",true);
                intent.setType("image/*");
                intent.putExtra("crop","circleCrop");
                intent.putExtra("aspectX",3);
                intent.putExtra("aspectY",2);
                intent.putExtra("outputX",360);
                intent.putExtra("outputY",240);
                // Request code 1 marks the gallery; the crop and size extras ask for a 360x240
                // result, but the picker may ignore them and return only a Uri.
                startActivityForResult(intent,1);
            }
        });
        builder.create();
        builder.show();
    }
    
    /**
     * Slot number of the picture being picked; it stays 0 until a slot is tapped.
     */
    private int flage=0;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick usually arrives with null data and falls through to the final else
        // branch, which only closes the dialog.
        if (requestCode == 0||requestCode == 1) {
            dialog.show();
            if (data != null) {
                // Camera replies carry the bitmap itself under "data"; when that is missing, the
                // Uri branch below loads the full picture.
                mBitmap = data.getParcelableExtra("data");
                if (mBitmap == null && data.getData() != null) { // 图库只返回图片的Uri
                    try {
                        mBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (mBitmap == null) {
                    dialog.dismiss();
                    return;
                }
                // The reduced bitmap stays in mBitmap so mHandler can show it in the slot once the
                // upload succeeds.
                mBitmap=BitmapUtil.getBitmap(mBitmap,50);

                File localimg = new File(Environment.getExternalStorageDirectory()
                        .getAbsoluteFile(), "basks");
                if (!localimg.exists()) {
                    localimg.mkdirs();
                }

                // The same file name is reused for every pick, so any earlier file is deleted and
                // then written again.
                File iconfile = new File(localimg.getAbsolutePath() + "/baskIcon.jpg");
                if (iconfile.exists()) {
                    iconfile.delete();
                }
                OutputStream out=null;
                try {
                    out = new FileOutputStream(iconfile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    dialog.dismiss();
                    return;
                }
                // Quality 100 keeps JPEG loss minimal; shrinking is left to BitmapUtil.getBitmap
                // above.
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                //开始上传图片
                OkHttpClient client = new OkHttpClient();
                RequestBody body=RequestBody.create(MediaType.parse("image/jpeg"),iconfile);
                // The multipart form carries the file name as a plain field and the JPEG bytes
                // under the part named "file".
                RequestBody requestBody=new MultipartBuilder()
                        .type(MultipartBuilder.FORM)
                        .addFormDataPart("fileName",iconfile.getName())
                        .addPart(Headers.of(
                                "Content-Disposition"
                                ,"form-data; name=\"file\";fileName=\""+iconfile.getName()+"\"")
                                ,body)
                        .build();

                Request request=new Request.Builder()
                        .url("http://www.shop.example/api/my/shareImage.action")
                        .addHeader("cookie",cookies)
                        .post(requestBody)
                        .build();
                Call call=client.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // A failed call sends no object, so mHandler sees null and shows the
                        // network error toast.
                        mHandler.sendEmptyMessage(SUCCESS_CODE);
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        Message msg=new Message();
                        // Non-2xx replies are also passed on as null, which mHandler treats the
                        // same as a network failure.
                        msg.obj=response.isSuccessful()?response.body().string():null;
                        msg.what=SUCCESS_CODE;
                        mHandler.sendMessage(msg);
                    }
                });
            } else if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
    
    public void submitClick(){
        dialog.show();
        String titles=title.getText().toString().trim();
        String messages=message.getText().toString().trim();
        // trim never returns null, so the real tests are that title, text and at least one
        // uploaded picture path are all non-empty.
        if( titles!=null &&titles.length()!=0
                &&messages!=null && messages.length()!=0
                &&img!=null&&img.length()!=0){
            OkHttpClient client=new OkHttpClient();
            FormEncodingBuilder builder=new FormEncodingBuilder();
            builder.add("codeID",""+codeId);
            builder.add("title",titles);
            builder.add("ganYan",messages);
            // filePath carries the comma-joined server paths, for example "p1,p2" after two slots
            // have uploaded.
            builder.add("filePath",img);
            RequestBody body=builder.build();
            Request request=new Request.Builder()
                    .addHeader("cookie",cookies)
                    .post(body)
                    .url("http://www.shop.example/api/my/setShare.action")
                    .build();
            Call call=client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.i("Log","失败"+request);
                    mHandler.sendEmptyMessage(SUCCESS_UPLOADE);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    Message msg=new Message();
                    msg.obj=response.isSuccessful()?response.body().string():null;
                    msg.what=SUCCESS_UPLOADE;
                    mHandler.sendMessage(msg);
                }
            });
        }else{
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            Toast.makeText(this,"请输入信息!",Toast.LENGTH_SHORT).show();
        }
        
    }
    
    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * handleMessage runs there and may touch views and dialogs.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case SUCCESS_CODE:
                    String  json=(String)msg.obj;
                    if(json==null){
                        dialog.dismiss();
                        Toast.makeText(GoToBaskActivity.this,"请检查网络后重试!",Toast.LENGTH_SHORT).show();
                        break;
                    }
                    Gson gson=new Gson();
                    JsonObject jo=gson.fromJson(json,JsonObject.class);
                    String imgPath=gson.fromJson(jo.get("img"),String.class);
                    int code=gson.fromJson(jo.get("code"),Integer.class);
                    // Code 0 means the server stored the picture and returned its path in "img".
                    if(code==0){
                        // 重选的图片替换该位置原来的路径
                        if(flage>imgs.size()){
                            // Example: with imgs = [a] and flage 2, 2 > 1, so b is appended to
                            // give [a, b]; picking slot 1 again then sets index 0, giving [c, b].
                            imgs.add(imgPath);
                        }else{
                            imgs.set(flage-1,imgPath);
                        }
                        // Rebuilt after every change so img always mirrors imgs, for example
                        // "c,b".
                        img=TextUtils.join(",",imgs);
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Shows the picture in its slot and reveals the next slot; slot 3 has no
                        // next slot.
                        if(flage==1){
                            image1.setImageBitmap(mBitmap);
                            image2.setVisibility(View.VISIBLE);
                        }else if(flage==2){
                            image2.setImageBitmap(mBitmap);
                            image3.setVisibility(View.VISIBLE);
                        }else if(flage==3){
                            image3.setImageBitmap(mBitmap);
                        }
                    }else{
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(GoToBaskActivity.this,"图片上传失败,请检查网络后重试!",Toast.LENGTH_SHORT).show();
                    }
                    break;
                case SUCCESS_UPLOADE:
                    String strs=(String)msg.obj;
                    Log.i("Log","strs="+strs);
                    // Dismissed first so that every branch below leaves the dialog closed.
                    dialog.dismiss();
                    if(strs==null){
                        Toast.makeText(GoToBaskActivity.this,"请检查网络后重试!",Toast.LENGTH_SHORT).show();
                        break;
                    }
                    Gson gsons=new Gson();
                    JsonObject jos=gsons.fromJson(strs,JsonObject.class);
                    int codes=gsons.fromJson(jos.get("code"),Integer.class);
                    if(codes==0){
                         if (dialog.isShowing()) {
                                 dialog.dismiss();
                            }
                         Toast.makeText(GoToBaskActivity.this,"提交成功!",Toast.LENGTH_SHORT).show();
                         // The screen closes only on code 0; on any other code the user stays here
                         // and can try again.
                         finish();
                     }else if(codes==999){
                         Toast.makeText(GoToBaskActivity.this,"请登陆",Toast.LENGTH_SHORT).show();
                         InternetGetDataUtils.deleteInfo(GoToBaskActivity.this);
                     }else{
                         Toast.makeText(GoToBaskActivity.this,"请检查网络后重试!",Toast.LENGTH_SHORT).show();
                     }
                    break;
            }
            
        }
    };
    
}
