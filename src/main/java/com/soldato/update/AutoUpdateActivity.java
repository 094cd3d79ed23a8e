/*
 * Downloads an update package and hands it to the system installer. onCreate starts DownloadTask
 * with the "install_url" extra. The task streams the file into the external cache directory and
 * publishes percentages, which onProgressUpdate shows in the bar and the text. onPostExecute
 * launches the install view, or toasts a failure, and finishes in both cases.
 */
package com.soldato.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soldato.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the apk at the "install_url" extra, hands it to the system installer and finishes.
 */
public class AutoUpdateActivity extends Activity {
    private ProgressBar pbAutoUpdate;
    private TextView tvAutoUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_update);
        pbAutoUpdate = (ProgressBar) findViewById(R.id.pbAutoUpdate);
        tvAutoUpdate = (TextView) findViewById(R.id.tvAutoUpdate);
        new DownloadTask().execute(getIntent().getStringExtra("install_url"));
    }

    private class DownloadTask extends AsyncTask<String, Integer, File> {
        @Override
        protected File doInBackground(String... params) {
            // The same file name is used on every run, so each download overwrites the previous
            // package.
            File apk = new File(getExternalCacheDir(), "soldato.apk");
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
                // This is -1 when the server sends no length; the check below then skips all
                // progress updates.
                int total = connection.getContentLength();
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(apk);
                byte[] buffer = new byte[8192];
                int done = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // The percentage uses integer division, so 4096 bytes of 8192 gives 50.
                        publishProgress(done * 100 / total);
                    }
                }
                out.close();
                in.close();
                connection.disconnect();
                return apk;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Called on the main thread with the latest percentage, so the views can be changed
            // here.
            pbAutoUpdate.setProgress(values[0]);
            tvAutoUpdate.setText("正在下载 " + values[0] + "%");
        }

        @Override
        protected void onPostExecute(File apk) {
            if (apk != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The package archive MIME type makes the system route the file to its installer.
                intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                // The installer starts in its own task, because this activity finishes right
                // after.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                Toast.makeText(AutoUpdateActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
            }
            finish();
        }
    }
}
