/*
 * Lets the user pick a new avatar and upload it. On start, a non-cancelable dialog offers camera
 * or gallery, and the chosen picture is shown in photograph with a touch listener attached.
 * Choosing crops the part under header_image, saves it as a PNG on external storage and sends it
 * with HttpHelper.headerPhoto2. The response callback returns the new head value to the caller
 * through setResult and finishes. Cancelling at the dialog or in the picker finishes the screen.
 */
package com.garveto.jinyong.activity.myself;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garveto.jinyong.R;
import com.garveto.jinyong.helper.BitmapHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.listener.ImageTouchListener;
import com.lzy.okhttputils.callback.AbsCallback;
import com.lzy.okhttputils.callback.StringCallback;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeHeaderActivity extends Activity {
  private ProgressDialog dialog; // 提交对话框
  @ViewInject(R.id.photograph) // 图片
  private ImageView photograph;
  @ViewInject(R.id.header_image) // 头像
  private ImageView header_image;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
   super.onCreate(savedInstanceState);
   setContentView(R.layout.activity_change_header);
   ViewUtils.inject(this);
   initialize();
  }

  private void initialize() {
    showPhotographDialog();
    dialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
    dialog.setTitle(getString(R.string.dialog_sending));
  }

  private void showPhotographDialog() {
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
    dialogBuilder.setTitle(R.string.dialog_title_photograph);
    dialogBuilder.setCancelable(false);
    dialogBuilder.setNegativeButton(R.string.dialog_btm_cancel, new DialogInterface.OnClickListener() {
     @Override
     public void onClick(DialogInterface dialog, int which) {
      finish();
     }  
    });
    // The item index doubles as the request code: 0 sends ACTION_IMAGE_CAPTURE and 1 sends
    // GET_CONTENT for images. onActivityResult switches on the same two numbers.
    dialogBuilder.setItems(getResources().getStringArray(R.array.choose_menu), new DialogInterface.OnClickListener() {
     @Override
     public void onClick(DialogInterface dialog, int which) {
      Intent intent = new Intent();
      switch (which) {
       case 0:
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        break;
       case 1:
        intent.setAction(Intent.ACTION_GET_CONTENT).setType("image/*");
      }
      Intent intent2 = Intent.createChooser(intent, null);
      startActivityForResult(intent2, which);
     }
    });
    dialogBuilder.create().show();
  }
  
  /**
   * Any result other than RESULT_OK, such as backing out of the camera or picker, closes this
   * screen. The camera returns its picture as a bitmap in the "data" extra, and the gallery
   * returns a content Uri.
   */
  @SuppressWarnings("deprecation")
   @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
   super.onActivityResult(requestCode, resultCode, data);
   if (resultCode == RESULT_OK) {
    switch (requestCode) {
      case 0:
        Bundle extras = data.getExtras();
        Bitmap bitmap = (Bitmap) extras.get("data");
        photograph.setImageBitmap(bitmap);
        break;
      case 1:
        Uri uri = data.getData();
        photograph.setImageURI(uri);
    }
    // With MATRIX, the view draws the image through its matrix instead of fitting it to the view
    // bounds.
    photograph.setScaleType(ImageView.ScaleType.MATRIX);
    photograph.setOnTouchListener(new ImageTouchListener());
   } else {
    this.finish();
   }
  }
  
  @OnClick({R.id.btn_cancel, R.id.btn_choose})
  public void onClick(View v) {
   switch (v.getId()) {
    case R.id.btn_cancel:
     this.finish();
     break;
    case R.id.btn_choose:
     // The crop is passed through BitmapHelper.zoom with 320.0f, written to temp.png in an app
     // folder on external storage, and recycled once saved. The progress dialog then stays up
     // until the upload fails or the screen finishes.
     File file = new File(getSDPath("com.garveto.jinyong"), "temp.png");
     Bitmap bmp = getImage(photograph, header_image);
     bmp = BitmapHelper.zoom(bmp, 320.0f);
     BitmapHelper.saveBitmap(bmp, file, Bitmap.CompressFormat.PNG);
     
     bmp.recycle();
     dialog.show();
     HttpHelper.headerPhoto2(file, getPhotoCallback());
    } 
   
  }
  
  /**
   * On a response, the "head" field is read; if the JSON cannot be parsed, header stays null but
   * the result is still RESULT_OK. The result Intent carries head, action 1, and the success
   * string id under "massage".
   */
  private AbsCallback getPhotoCallback() {
    return new StringCallback() {
     @Override
     public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
         JSONObject jsonObject = null;
         String header = null;
         try {
             jsonObject = new JSONObject(s);
             header = jsonObject.getString("head");
         } catch (JSONException e) {
             e.printStackTrace();
         }

        Intent intent = new Intent();
        intent.putExtra("head", header);
         intent.putExtra("action", 1);
        intent.putExtra("massage", R.string.label_change_header_success);
       ChangeHeaderActivity.this.setResult(RESULT_OK, intent);
       ChangeHeaderActivity.this.finish();
        Toast.makeText(ChangeHeaderActivity.this,R.string.toast_replace_header_success,Toast.LENGTH_SHORT).show();
     }

        // Only this failure path dismisses the progress dialog, and it leaves the screen open so
        // the user can choose again.
        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            dialog.dismiss();
            Toast.makeText(ChangeHeaderActivity.this,R.string.toast_replace_header_error,Toast.LENGTH_SHORT).show();
        }
    };
  }
  
  /**
   * Draws the photograph's drawing cache onto a white RGB_565 bitmap the size of header_image,
   * shifted back by header_image's left and top. For example, if header_image sits at left 40 and
   * top 100, the photograph pixel at (40, 100) lands at (0, 0). The result is what shows under the
   * frame. The drawing cache is switched off again afterwards.
   */
  private Bitmap getImage(ImageView sumImage, ImageView headImage) {
   Bitmap screenShoot = Bitmap.createBitmap(headImage.getWidth(), headImage.getHeight(), Bitmap.Config.RGB_565);
   Canvas canvas = new Canvas(screenShoot);
   sumImage.setDrawingCacheEnabled(true);
   Bitmap sumBitmap = sumImage.getDrawingCache();
   canvas.drawColor(Color.WHITE);
   canvas.drawBitmap(sumBitmap, -headImage.getLeft(), -headImage.getTop(), null);
   canvas.save();
   sumImage.setDrawingCacheEnabled(false);
   return screenShoot;
  }
  
   /**
    * Returns the named folder under external storage, creating it if it is absent, or null when
    * external storage is not mounted.
    */
   public File getSDPath(String path) {
    File file = null;
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
     file = new File(Environment.getExternalStorageDirectory(), path);
     if (!file.exists()) {
      file.mkdirs();
     }
    }
    return file;
   }
/*上传头像成功接口返回数据*/
   private class my extends AbsCallback<String>{

       @Override
       public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
           Log.e("上传头像成功",response.body()+request.toString());
           Log.e("======",s+"");
       }

       @Override
       public String parseNetworkResponse(Response response) throws Exception {
           return null;
       }
   }

}
