/*
 * Shows the outcome of a check-in scan from two string extras on the starting intent: "error"
 * picks failure or success texts, and "return_info" is appended to the info line. The scan button
 * opens QRCaptureActivity and finishes this screen, and the toolbar's back icon only finishes it.
 * onCreate sets the layout first, then the toolbar, then reads the extras, and only then fills and
 * wires the views, since initView reads both extras.
 */
package com.soldato.qrcode.scanqrcode;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soldato.R;

/**
 * 接收扫描结果Intent，完成展示功能。
 */

public class ScanQRcodeActivity extends AppCompatActivity {
    private String TAG = "ScanQRCodeActivity";

    private final static int SCANNING_REQUEST_CODE = 100;

    private Button buttonScan;
    private TextView textViewResult;
    private TextView textViewInfo;
    private TextView textViewState;

    private Intent messageIntent;
    private String return_info;
    /**
     * Only the exact text "1" selects the failure texts; any other value shows success. The extra
     * must be present, because equals is called on it.
     */
    private String error;// 返回情况,1代表返回错误

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "The ScanQRcode has begun. ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soldato_scanqrcode);

        initActionBar();

        messageIntent = getIntent();
        return_info = messageIntent.getStringExtra("return_info");
        error = messageIntent.getStringExtra("error");

        initView();
        addListener();
    }

    private void initView() {
        textViewResult = (TextView) findViewById(R.id.textViewResult);
        textViewInfo = (TextView) findViewById(R.id.textViewInfo);
        textViewState = (TextView) findViewById(R.id.state);
        buttonScan = (Button) findViewById(R.id.buttonScan);

        if (error.equals("1")){
            textViewState.setText("Sorry");
            textViewResult.setText("签到失败：");
            textViewInfo.setText("=。=\n"+return_info);
        }
        else{
            textViewState.setText("Success");
            textViewResult.setText("签到成功");
            textViewInfo.setText("姓名：\n"+return_info);
        }
    }

    private void addListener() {
        buttonScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ScanQRcodeActivity.this, QRCaptureActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, a QRCaptureActivity already in the task is brought
                // forward and the activities above it are cleared, rather than a new one being
                // stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Finishing here means that leaving the capture screen does not return to this old
                // result.
                ScanQRcodeActivity.this.finish();
            }
        });
    }

    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitle(R.string.QRreco);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.soldato_actdetail_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScanQRcodeActivity.this.finish();
            }
        });
    }
}
