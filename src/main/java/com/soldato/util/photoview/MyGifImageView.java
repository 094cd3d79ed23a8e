/*
 * Downloads a GIF on a worker thread, decodes it into an android.graphics.Movie and hands it to
 * the UI thread, which sizes the view to the movie scaled down to fit the width and then redraws
 * it every animation frame. The movie, its start time and the scale are shared between measuring
 * and drawing, and all three are written only on the UI thread: the movie and start time in the
 * posted runnable, the scale in onMeasure and the start time again in onDraw. Until a movie
 * arrives the view measures 0 by 0 and draws nothing.
 */
package com.soldato.util.photoview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plays an animated GIF fetched from a URL. The file is downloaded and decoded on a background
 * thread; the view stays empty until then and is shrunk to the available width if needed.
 */
public class MyGifImageView extends View {
    private Movie movie;
    /**
     * Uptime in milliseconds of the first frame drawn; 0 means not yet started, so onDraw sets it
     * on the next draw.
     */
    private long movieStart;
    /**
     * Factor applied to both axes when drawing; it keeps its last value when the width spec is
     * UNSPECIFIED.
     */
    private float scale = 1f;

    public MyGifImageView(Context context) {
        super(context);
        // Movie can only draw on a software canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setGifUrl(final String url) {
        // Bound to the main looper so the result is applied on the UI thread, whatever thread
        // calls setGifUrl.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    connection.disconnect();
                    byte[] data = out.toByteArray();
                    final Movie loaded = Movie.decodeByteArray(data, 0, data.length);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            movie = loaded;
                            // Resetting the start makes the new movie play from its first frame.
                            movieStart = 0;
                            // A new layout is needed because the view's size depends on the
                            // movie's dimensions.
                            requestLayout();
                            invalidate();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            setMeasuredDimension(0, 0);
            return;
        }
        int width = movie.width();
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            // Available width over GIF width, capped at 1 so the GIF is only ever shrunk: a 600
            // pixel GIF in a 300 pixel spec gives 0.5, a 200 pixel GIF keeps 1.
            scale = Math.min(1f, MeasureSpec.getSize(widthMeasureSpec) / (float) width);
        }
        setMeasuredDimension((int) (width * scale), (int) (movie.height() * scale));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        // A zero duration falls back to 1000 ms so the modulo below never divides by zero.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        // Wrapping the elapsed time into the duration loops the animation: 2500 ms elapsed in a
        // 1000 ms GIF shows the frame at 500 ms.
        movie.setTime((int) ((now - movieStart) % duration));
        canvas.save();
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // Schedules another draw on the next animation frame, so the GIF keeps playing for as long
        // as the view is drawn.
        ViewCompat.postInvalidateOnAnimation(this);
    }
}
