/*
 * Draws a cinema seat map as a grid of squares, one square per cell of an int matrix, coloured as
 * available, unavailable or selected, with no-seat cells left blank. The constructor fixes the
 * seat and gap sizes from the requested map height, and onDraw walks every column and row to paint
 * the grid.
 */
package com.soldato.movie;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.soldato.R;

public class MovieSeatView extends View {
    private int[][] seatData;
    private int width,height;
    private Context context;
    private final int AVAILABLE=1;//可供选座
    private final int UNAVAILABLE=0;//不可供选座
    private final int NOSEAT=-1;//无座椅
	private final int SELECTED=2;//已选中
	private float itemheight,itemwidth,totalheight,totalwidth;
    private float padding;
    private int SMALL_WIDTH_MARGIN_RATE=5;
	private boolean isFirstLoad = true;
    /**
     * w is the column count and h the row count; data must hold h rows of at least w entries each,
     * indexed data[row][column].
     */
    public	MovieSeatView(Context c,int w,int h,int[][] data,float totalheight){
        super(c);
        this.context=c;
        width=w;
        height=h;
        seatData=data;

        this.totalheight=totalheight;//地图高度
        // The width keeps the grid's aspect ratio: a height of 600 with 10 rows and 20 columns
        // gives a width of 1200.
        totalwidth=this.totalheight*width/height;
        // Each row's share of the height is split 5 to 1 between seat and gap: 600 over 10 rows
        // gives 60 per row, that is 50-pixel seats with 10 pixels of padding.
        itemheight=this.totalheight/height*SMALL_WIDTH_MARGIN_RATE/(SMALL_WIDTH_MARGIN_RATE+1);
        itemwidth=itemheight;//每个座位大小
        padding=itemwidth/SMALL_WIDTH_MARGIN_RATE;
        //传入w列数，h行数，data座位数组
    }

	@Override
	protected void onDraw(Canvas canvas) {
        Paint seat_ok=new Paint();
        seat_ok.setColor(context.getResources().getColor(R.color.movie_seat_available));
        Paint seat_selled=new Paint();
        seat_selled.setColor(context.getResources().getColor(R.color.movie_seat_unavailable));
		Paint seat_select=new Paint();
		seat_select.setColor(context.getResources().getColor(R.color.movie_seat_selected));


		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				// Cells holding NOSEAT, or any other value, match no case and stay empty.
				switch (seatData[j][i]) {
					case UNAVAILABLE:
						// The seat at column i, row j starts i and j steps of seat size plus
						// padding from the origin, so there is no gap after the last seat.
						canvas.drawRect(i * (padding + itemwidth), j * (padding + itemheight),
								i * (padding + itemwidth) + itemwidth, j * (padding + itemheight) + itemheight, seat_selled);
						break;
					case AVAILABLE:
						//可选座位
						canvas.drawRect((padding + itemwidth) * i, (padding + itemheight) * j,
								(padding + itemwidth) * i + itemwidth, (padding + itemheight) * j + itemheight, seat_ok);
						break;
					case SELECTED:
						canvas.drawRect((padding + itemwidth) * i, (padding + itemheight) * j,
								(padding + itemwidth) * i + itemwidth, (padding + itemheight) * j + itemheight, seat_select);
						break;
				}
			}
		}
	}
}
