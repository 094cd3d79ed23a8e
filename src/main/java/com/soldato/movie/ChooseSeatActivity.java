/*
 * Shows a seat picker: a large table of colored seat cells built from the fixed testData grid,
 * number strips for rows and columns beside it, and a minimap with a rectangle marking the visible
 * part. onCreate fixes the grid size and density, initView builds the seat and axis tables, and
 * addListener ties them together so scrolling the HVScrollView moves both axis strips and the
 * rectangle. The minimap needs measured sizes, so it is built on the first window focus change.
 * Tapping an available seat shows its 1-based position in a toast.
 */
package com.soldato.movie;

import android.annotation.TargetApi;
import android.support.v7.app.ActionBar;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.soldato.R;

public class ChooseSeatActivity extends ActionBarActivity {
    /**
     * Filled in onCreate; density turns the dp constants into pixels and widthPixels bounds the
     * visible seat area.
     */
    DisplayMetrics dm;
    float density;
    TableLayout xTable;
    TableLayout yTable;
    TableLayout seatTable;
    ScrollView yAxis;
    HorizontalScrollView xAxis;
    int width;
    int height;
    /**
     * Guards onWindowFocusChanged so the minimap views are added only on the first call, not on
     * each later focus change.
     */
    boolean hasDraw;
    ImageView btnBack;
    FrameLayout seatTableSmall;
    HVScrollView scrollView;
    private int bigwidth;
    private int bigheight;
    /**
     * Minimap pixel height of one seat without its gap; set on first focus and used to scale
     * scroll offsets down to the minimap.
     */
    private float small_seat_height;
    View movieSeatArea;

    /*0-不可用,1-可用,-1-表示不是座位,2-表示选中*/
    private final int AVAILABLE=1;
    private final int UNAVAILABLE=0;
    private final int NOSEAT=-1;
    private final int SELECTED=2;

    private final int AXIS_WIDTH=20;//单位dp
    private final int BIG_MAP_HEIGHT=200;//单位dp
    private final int SMALL_MAP_HEIGHT=80;//单位dp

    /**
     * Passed straight to setWidth, setHeight and setMargins, which take pixels, so unlike the dp
     * constants these are not scaled; each seat with its two 5 px margins spans 70 px.
     */
    private final int BIG_SEAT_WIDTH=60;
    private final int BIG_SEAT_HEIGHT=60;


    private final int BIG_MARGIN=10;


    private int SMALL_WIDTH_MARGIN_RATE=5;//小图中座位与间距的比例


    /**
     * Rows follow height and columns width: 11 rows of 17 codes, read as testData[i][j] with the
     * code meanings listed above.
     */
    private int[][] testData = new int[][]{
            { -1,0,0,1,0,1,1,0,1,0,-1,-1,0,0,0,1,0 },
            { -1,0,0,-1,0,1,-1,0,1,0,1,1,0,0,0,1,0 },
            { 1,0,0,1,0,1,1,0,1,0,1,-1,0,0,0,-1,0 },
            { 1,0,0,-1,0,1,1,0,1,0,1,1,0,0,0,1,0 },
            { -1,0,0,1,0,1,1,0,1,0,1,1,0,0,0,1,0 },
            { 1,0,0,1,0,1,1,0,1,0,1,-1,0,0,0,1,0 },
            { 1,0,0,-1,0,1,1,0,1,0,1,1,0,0,0,1,0 },
            { -1,0,0,1,0,1,1,0,1,0,1,1,0,0,0,1,0 },
            { 1,0,0,1,0,1,1,0,1,0,-1,1,0,0,0,1,0 },
            { -1,0,0,1,0,1,1,0,1,0,1,1,0,0,0,1,0 },
            { -1,0,0,1,0,1,-1,0,-1,0,-1,-1,0,0,0,1,0 },};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_seat);
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;
        // These must match testData's size and be set before initView, whose loops index testData
        // with them.
        height = 11;//行
        width = 17;//列
        hasDraw = false;
        initView();
        addListener();
    }

    private void initView() {
        ActionBar actionBar = getSupportActionBar();

        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(R.layout.actionbar_movie_detail);
        actionBar.setDisplayShowCustomEnabled(true);
        // setDisplayOptions replaces all earlier flags, so only the custom action bar view stays
        // shown.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        seatTableSmall = (FrameLayout) findViewById(R.id.llMovieSeatSmall);
        this.scrollView = (HVScrollView) findViewById(R.id.hvsMovieSeat);
        xAxis = (HorizontalScrollView) findViewById(R.id.hsXAxis);
        yAxis = (ScrollView) findViewById(R.id.svYAxis);
        xTable = (TableLayout) findViewById(R.id.tlHorizontalAxis);
        yTable = (TableLayout) findViewById(R.id.tlVerticalAxis);
        seatTable = (TableLayout) findViewById(R.id.tlMovieSeatMap);
        TextView barTitle = (TextView) actionBar.getCustomView().findViewById(R.id.tvActionBarMovieTitle);
        btnBack = (ImageView) actionBar.getCustomView().findViewById(R.id.ivMovieBack);
        barTitle.setText("选座位");
        barTitle.setEllipsize(null);
        barTitle.setGravity(Gravity.CENTER);
        drawSeatTable();
        drawXYAxis();
    }

    private void addListener() {
        scrollView.setOnScrollListener(new HVScrollView.OnScrollListener() {

            @Override
            public void onScroll(int dx, int dy) {
                // Scales the offset by minimap seat height over big seat height; with density 2,
                // small_seat_height is about 12.12, so dx 120 moves the rectangle 120*12.12/60,
                // about 24 px.
                int smalldx=(int)(dx*small_seat_height/BIG_SEAT_HEIGHT);
                int smalldy=(int)(dy*small_seat_height/BIG_SEAT_HEIGHT);
                ChooseSeatActivity.this.movieSeatArea.setX(smalldx);
                ChooseSeatActivity.this.movieSeatArea.setY(smalldy);

                // The axis strips copy the same offsets so their numbers stay beside the matching
                // rows and columns.
                xAxis.setScrollX(dx);
                yAxis.setScrollY(dy);
            }
        });
        //禁止坐标拉动
        xAxis.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so these strips move only through
                // setScrollX and setScrollY in the listener above.
                return true;
            }
        });
        yAxis.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseSeatActivity.this.finish();
            }
        });
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onWindowFocusChanged(boolean hasFocus) {
        // Sizes measured here are not available during onCreate, so the minimap is built on the
        // first focus change and hasDraw blocks rebuilding it.
        if (!hasDraw) {

            // A 0 spec is MeasureSpec.UNSPECIFIED, so yAxis reports its natural width for the
            // bigwidth subtraction below.
            yAxis.measure(0, 0);
            scrollView.measure(0, 0);

            bigwidth = dm.widthPixels - yAxis.getMeasuredWidth();
            bigheight = (int) (BIG_MAP_HEIGHT * density);
            MovieSeatView movieSeatView = new MovieSeatView(this, width, height, testData, SMALL_MAP_HEIGHT * density);
            seatTableSmall.addView(movieSeatView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Minimap cell pitch is the map height over the row count, and the seat takes 5 of
            // every 6 parts; with density 2 that is 160/11*5/6, about 12.12 px.
            small_seat_height = (SMALL_MAP_HEIGHT * density/height)*SMALL_WIDTH_MARGIN_RATE/
                    (SMALL_WIDTH_MARGIN_RATE+1);
            movieSeatArea = new View(this);
            movieSeatArea.setBackground(this.getResources().getDrawable(R.drawable.movie_seat_area));

            // Both sides scale the visible area by minimap pitch over big pitch, the seat plus
            // BIG_MARGIN/2 = 5 px; with density 2 that ratio is 14.55/65, so bigheight 400 gives
            // smallheight 89 px.
            int smallwidth=(int)(bigwidth*(small_seat_height/SMALL_WIDTH_MARGIN_RATE*
                    (SMALL_WIDTH_MARGIN_RATE+1)/
                    (BIG_SEAT_WIDTH+BIG_MARGIN/2)));
            int smallheight=(int)(bigheight*small_seat_height/SMALL_WIDTH_MARGIN_RATE*
                    (SMALL_WIDTH_MARGIN_RATE+1)/
                    (BIG_SEAT_HEIGHT+BIG_MARGIN/2));
            movieSeatArea.setLayoutParams(new FrameLayout.LayoutParams(smallwidth,smallheight));

            seatTableSmall.addView(movieSeatArea);
            // Keeps the grid's aspect: with density 2 the minimap is 160 px high and 160*17/11,
            // about 247 px wide.
            seatTableSmall.setLayoutParams(new FrameLayout.LayoutParams((int) ((SMALL_MAP_HEIGHT * density) * width / height), (int) (SMALL_MAP_HEIGHT * density)));
            hasDraw = true;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    private void drawSeatTable() {
        for (int i = 0; i < height; i++) {
            TableRow tableRow = new TableRow(this);
            TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.WRAP_CONTENT,
                    TableLayout.LayoutParams.WRAP_CONTENT);
            for (int j = 0; j < width; j++) {
                TextView child = new TextView(this);
                child.setWidth(BIG_SEAT_WIDTH);
                child.setHeight(BIG_SEAT_HEIGHT);
                TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(BIG_MARGIN/2,BIG_MARGIN/2,BIG_MARGIN/2,BIG_MARGIN/2);

                // Only AVAILABLE cells get a click listener; NOSEAT and UNAVAILABLE are only
                // colored, and any other code leaves the cell without a background color.
                switch (testData[i][j]) {
                    case NOSEAT:
                        child.setBackgroundColor(getResources().getColor(R.color.movie_seat_noseat));
                        break;
                    case UNAVAILABLE:
                        child.setBackgroundColor(getResources().getColor(R.color.movie_seat_unavailable));
                        break;
                    case AVAILABLE:
                        child.setBackgroundColor(getResources().getColor(R.color.movie_seat_available));
                        // Copies of the loop indices so the anonymous listener can capture them;
                        // the toast adds 1 to show row and column from 1.
                        final int row=i;
                        final int col=j;
                        child.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Toast.makeText(ChooseSeatActivity.this, "You select row " + (row + 1) + " col " + (col + 1), Toast.LENGTH_SHORT).show();

                            }
                        });
                        break;
                    default:
                        break;
                }
                tableRow.addView(child,layoutParams);
            }
            seatTable.addView(tableRow,lp);
        }
    }

    private void drawXYAxis() {
        //绘制x坐标
        TableRow row = new TableRow(this);
        TableLayout.LayoutParams lp = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
                (int)(density*AXIS_WIDTH));
        // Each column label has the seat width and the same 5 px side margins, so labels line up
        // with the seat columns.
        for (int i = 0; i < this.width; i++) {
            TextView child = new TextView(this);
            child.setHeight((int)(density*AXIS_WIDTH));
            child.setWidth(BIG_SEAT_WIDTH);
            child.setText(i + 1 + "");
            child.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(BIG_MARGIN/2,0, BIG_MARGIN/2,0);
            row.addView(child,layoutParams);
        }
        xTable.addView(row, lp);
        //绘制y坐标
        for (int i = 0; i < this.height; i++) {
            // One row per seat row, each label matching seat height and 5 px vertical margins so
            // numbers stay level with their rows.
            TableRow row1 = new TableRow(this);
            TableLayout.LayoutParams lp2 = new TableLayout.LayoutParams((int)(AXIS_WIDTH*density), TableLayout.LayoutParams.WRAP_CONTENT);
            TextView child = new TextView(this);
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT);
            child.setWidth((int)(density*AXIS_WIDTH));
            child.setHeight(BIG_SEAT_HEIGHT);
            child.setText(i + 1 + "");
            child.setGravity(Gravity.CENTER);
            layoutParams.setMargins(0, BIG_MARGIN/2, 0, BIG_MARGIN/2);
            row1.addView(child,layoutParams);
            yTable.addView(row1);
        }
    }
}
