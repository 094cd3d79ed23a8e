/*
 * Shows a QR code built from the string in the starting intent's "QRsource" extra, and closes when
 * the screen's container or the action bar's home button is tapped.
 */
package com.soldato.qrcode.displayqrcode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.soldato.R;

/**
 * 显示签到用二维码，点击页面任意处关闭。
 */

public class QRmapDisplay extends Activity {
    private String QRsource;
    private QRCodeGenerator qrCodeGenerator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soldato_qrmapdisplay);

        QRsource = getIntent().getStringExtra("QRsource");
        qrCodeGenerator = new QRCodeGenerator(QRsource);
        // The bitmap is made once, here, from the extra, and put into the image view before the
        // close listener is attached.
        Bitmap qrcode = qrCodeGenerator.getQRcodeBitmap();
        ImageView imageViewQRcode = (ImageView) findViewById(R.id.imageViewQRcode);
        imageViewQRcode.setImageBitmap(qrcode);
        
        findViewById(R.id.QRmapDisplayContainer).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				QRmapDisplay.this.finish();
			}
		});
    }

    /**
     * Returns true for every item, so each menu selection counts as handled here; only the home
     * item finishes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            default:/*Do Nothing*/break;
        }
        return true;
    }
}
