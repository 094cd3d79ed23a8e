/*
 * Shows one image full screen and, once it has loaded, lets a long press open a bottom popup that
 * saves the image or scans it for a QR code. onCreate reads the URL from the Intent and hands it
 * to the shared ImageLoader, whose completion callback installs the long-press listener. The
 * popup's save and scan buttons pass the bitmap now in imageView to a background task. Each task
 * reports back on the main thread, either with a toast or, for a decoded code, by opening
 * WebPageActivity.
 */
package com.soldato.util.photoview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.soldato.R;
import com.soldato.detail.WebPageActivity;
import com.google.zxing.RGBLuminanceSource;

import java.util.Hashtable;

public class ImageActivity extends AppCompatActivity {

    /**
     * Read once from the "imageUrl" extra in onCreate and used only to start the image load.
     */
    private String imageUrl;
    /**
     * Zoomable view whose current drawable is the source bitmap for both save and scan.
     */
    private PhotoView imageView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_fullscreen);

        //get data from Intent
        imageUrl = getIntent().getStringExtra("imageUrl");
        imageView = (PhotoView) findViewById(R.id.imageViewBigImage);
        // Caches the bitmap in memory and on disk, applies the file's EXIF orientation, and shows
        // empty_photo while loading.
        DisplayImageOptions loadOption = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .showImageOnLoading(R.drawable.empty_photo)
                 .build();
        // Save and scan read the view's drawable at click time, and that drawable is this
        // placeholder until loading finishes, so the long press is wired only then.
        ImageLoader.getInstance().displayImage(imageUrl, imageView, loadOption, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                addListener();
            }
        });
    }

    private void addListener() {
        // Returning true consumes the long press so no click follows it. Each long press builds a
        // new popup, which is never stored because its constructor already shows it.
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                new ImageActivityPopup(imageView);
                return true;
            }
        });
    }


    /**
     * 系统提供扫描图片功能
     */
    public class ScanQRCodeAsyncTask extends AsyncTask<Bitmap, Integer, String> {
        /**
         * Runs off the main thread. Copies every ARGB pixel into an int array, converts it to
         * luminance for ZXing, binarizes it with HybridBinarizer and asks QRCodeReader for a
         * single QR code, so other barcode formats are not read. Returns the decoded text, or null
         * when decode throws for any reason, including no code being found.
         */
        @Override
        protected String doInBackground(Bitmap... params) {
            // 解析二维码/条码
            Bitmap scanBitmap = params[0];
            // One int per pixel: a 1080 x 1920 bitmap needs 2,073,600 ints, about 8.3 MB, on top
            // of the bitmap itself.
            int[] pixels = new int[scanBitmap.getWidth() * scanBitmap.getHeight()];
            int width = scanBitmap.getWidth();
            int height = scanBitmap.getHeight();
            // Offset 0 and stride width lay the rows back to back, with row y starting at index y
            // * width, which is the layout RGBLuminanceSource reads.
            scanBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(
                    source));
            Reader reader = new QRCodeReader();
            // 识别出图片中二维码中的url地址
            Hashtable<DecodeHintType, Boolean> hints = new Hashtable<DecodeHintType, Boolean>();
            // TRY_HARDER makes the reader search the image more thoroughly at the cost of speed.
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            String info = null;
            try {
                Result result = reader.decode(binaryBitmap, hints);
                info = result.getText();
            } catch (Exception e) {
            }
            return info;
        }

        /**
         * Runs on the main thread. Any decoded text, whatever it holds, is opened in
         * WebPageActivity as its "url" extra; null shows a toast instead.
         */
        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                Intent intent = new Intent(ImageActivity.this, WebPageActivity.class);
                intent.putExtra("url",result);
                startActivity(intent);
            } else {
                Toast.makeText(ImageActivity.this, "未发现二维码", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 该类保存图片到相册
     */
    public class SavePhotoAsyncTask extends AsyncTask<Bitmap,Integer,String>{


        /**
         * Names the image with the bitmap's hash code in hex, so 0x1a2b3c becomes "1a2b3c" and the
         * same Bitmap object saved twice gets the same name.
         */
        @Override
        protected String doInBackground(Bitmap... bitmaps) {
            Bitmap bitmap = bitmaps[0];
            String name = Integer.toHexString(bitmap.hashCode());
            String result = SavePhotoUtils.insertImage(getContentResolver(), bitmap, name, null);
            return result;
        }

        /**
         * A non-null result from insertImage is treated as success and null as failure.
         */
        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                Toast.makeText(ImageActivity.this,"保存成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ImageActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * 既添加PopupWindow也添加出去和取消动画
     */
    public class ImageActivityPopup extends PopupWindow{

        /**
         * Inflated popup content; initView sets it and addListener looks the buttons up in it.
         */
        View view;
        View parent;
        /**
         * Full-screen backdrop behind the button panel; tapping it closes the popup the same way
         * Cancel does.
         */
        View shadow;
        LinearLayout ll_popup;

        /**
         * The popup shows itself during construction. initView must run first because addListener
         * finds the buttons in the view that initView inflates. Here addListener resolves to the
         * popup's own method, not the activity's.
         */
        public ImageActivityPopup(View parent){
            this.parent = parent;
            initView();
            addListener();
        }

        private void initView() {
            view = View.inflate(ImageActivity.this,R.layout.item_imageactivity_popupwindow,null);
            shadow = view.findViewById(R.id.imageview_viewShadow);
            // Entry animations: the backdrop fades in while the button panel slides up from the
            // bottom.
            shadow.startAnimation(AnimationUtils.loadAnimation(ImageActivity.this, android.R.anim.fade_in));
            ll_popup = (LinearLayout) view.findViewById(R.id.ll_imageview_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(ImageActivity.this, R.anim.abc_slide_in_bottom));

            // Filling the whole screen lets the backdrop cover everything, so taps outside the
            // panel land on the shadow view.
            this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);//设置窗口大小
            this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);

            this.setBackgroundDrawable(new BitmapDrawable());//使用了一个空的BitmapDrawable对象
            this.setFocusable(true);//设置该属性为true点击返回键弹框就会消失
            this.setOutsideTouchable(true);//当点击弹窗的外面时候弹框消失

            this.setContentView(view);

            this.showAtLocation(parent,Gravity.BOTTOM,0,0);//设置窗口出现位置
            this.update();//刷新状态
        }


        private void addListener(){
            Button btnSaveImage = (Button) view.findViewById(R.id.btn_imageview_popup_save);
            Button btnScanQRCode = (Button) view.findViewById(R.id.btn_imageview_popup_scan);
            Button btnCancel = (Button) view.findViewById(R.id.btn_imageview_popup_cancel);

            btnSaveImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The cast requires the view's drawable to be a BitmapDrawable. dismiss runs
                    // at once, without the exit animation that hide plays.
                    new SavePhotoAsyncTask().execute(((BitmapDrawable) imageView.getDrawable())
                            .getBitmap());
                    dismiss();
                }
            });

            btnScanQRCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new ScanQRCodeAsyncTask().execute(((BitmapDrawable) imageView.getDrawable())
                            .getBitmap());
                    dismiss();
                }
            });

            // Cancel and the backdrop both close through hide, so the exit animation is seen.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   hide();
                }
            });

            shadow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hide();
                }
            });
        }



        /**
         * Starts the fade-out and slide-out, then dismisses after the platform's medium animation
         * time so the window is not removed mid-animation. The popup still receives touches until
         * then.
         */
        private void hide() {
            shadow.startAnimation(AnimationUtils.loadAnimation(ImageActivity.this, android.R.anim.fade_out));
            ll_popup.startAnimation(AnimationUtils.loadAnimation(ImageActivity.this, R.anim.abc_slide_out_bottom));
            ll_popup.postOnAnimationDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, getResources().getInteger(android.R.integer.config_mediumAnimTime));
        }
    }
}
