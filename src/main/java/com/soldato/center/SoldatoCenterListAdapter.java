/*
 * Fills list rows for activity records. getView reuses row views through a ViewHolder, loads a
 * poster image when the network check allows it, and formats times, view counts and the remaining
 * time with the static helpers. timeTransform relies on dayForWeek for the weekday label, and
 * calcDeadline returns a number/label pair that getView wraps in bold red HTML. The image decision
 * is read once in the constructor, so later network changes do not affect this adapter instance.
 * Tapping a poster opens ImageActivity with that row's image URL.
 */
package com.soldato.center;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldato.R;
import com.soldato.util.InitImageLoaderUtil;
import com.soldato.util.check.network.CheckNetwork;
import com.soldato.util.object.act.SoldatoActCenterInfo;
import com.soldato.util.photoview.ImageActivity;
import com.soldato.util.photoview.WrapTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SoldatoCenterListAdapter extends ArrayAdapter<SoldatoActCenterInfo> {

    private List<SoldatoActCenterInfo> actList;
    private int resourceId;
    private Context context;
    /**
     * Read once from CheckNetwork at construction; getView consults it for every row.
     */
    private boolean ifShowImage;


    public SoldatoCenterListAdapter(Context ct, int resource, List<SoldatoActCenterInfo> objects) {
        super(ct, resource, objects);
        this.context = ct;
        this.resourceId = resource;
        this.actList = objects;
        CheckNetwork checkNetwork = new CheckNetwork();
        ifShowImage = checkNetwork.ifShowImage();

    }

    /**
     * Parses a yyyy-MM-dd date and maps Calendar's Sunday-first numbering (SUNDAY 1 to SATURDAY 7)
     * onto Monday 1 to Sunday 7, then returns 周 plus the matching numeral. For example, a Monday
     * gives DAY_OF_WEEK 2, then index 1, then 周一. If parsing fails, the exception is only printed
     * and the calendar keeps the current time, so today's weekday is returned.
     */
    public static String dayForWeek(String pTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(format.parse(pTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int dayForWeek;
        // Sunday is 1 in Calendar, so it is mapped to 7 to sit at the end of the week.
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            dayForWeek = 7;
        } else {
            dayForWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
        }
        // Index 0 is never reached, because dayForWeek is always between 1 and 7.
        String[] strIndex = {"", "一", "二", "三", "四", "五", "六", "日"};
        String result = "周" + strIndex[dayForWeek];
        return result;
    }


    /**
     * Expects the date part, one space, then the time. For input yyyy-MM-dd HH:mm it returns
     * MM-dd(周X) HH:mm, dropping the year. Input with no space, or with fewer than two dashes in
     * the date, throws ArrayIndexOutOfBoundsException.
     */
    public static String timeTransform(String rawTime) {
        String[] timeArr = rawTime.split(" ");
        String[] subStr = timeArr[0].split("-");
        String newTime = subStr[1] + "-" + subStr[2] + "(" + dayForWeek(timeArr[0]) + ") " + timeArr[1];
        return newTime;
    }

    /**
     * Integer division by 1000 truncates, so 999 stays 999 and 1500 becomes 1K. Null is treated as
     * 0. A non-numeric string throws NumberFormatException from parseInt.
     */
    public static String watchTransform(String s) {
        // a simple transform

        if (s == null) {
            s = "0";
        }

        Integer cnt = Integer.parseInt(s) / 1000;
        if (cnt == 0) {
            return s;
        } else {
            return cnt + "K";
        }
    }

    /**
     * Returns {count, unit label}. getView shows element 0 in bold red, followed by element 1. An
     * end time at or before now yields an empty count with the ended label. If endTime does not
     * parse as yyyy-MM-dd HH:mm, end stays null and end.getTime() throws NullPointerException.
     */
    public static String[] calcDeadline(String endTime) {
        //return if deadline is out
        //calculate the deadline, return time left with a String
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date end = null;
        String[] result = new String[2];
        result[0] = "";
        result[1] = "活动已结束";
        try {
            end = df.parse(endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date now = new Date();

        long diff = end.getTime() - now.getTime();// 这样得到的差值是毫秒级别
        if (diff <= 0) {
            return result;
        } else {
            Calendar c = Calendar.getInstance();
            c.setTime(now);
            int yearNow = c.get(Calendar.YEAR);
            int monthNow = c.get(Calendar.MONTH) + 1;
            int dayNow = c.get(Calendar.DAY_OF_MONTH);

            c.setTime(end);
            int yearEnd = c.get(Calendar.YEAR);
            int monthEnd = c.get(Calendar.MONTH) + 1;
            int dayEnd = c.get(Calendar.DAY_OF_MONTH);

            // A later year whose end month is not earlier than the current month is reported in
            // whole years from the year difference alone. For example, now in month 3 and end in
            // month 5 two years later gives 2 年后结束.
            if (yearEnd - yearNow > 0 && monthEnd - monthNow >= 0) {
                result[0] = String.valueOf(yearEnd - yearNow);
                result[1] = "年后结束";
            } else if (yearNow == yearEnd) {
                // Within one year, the same month, or an end day-of-month earlier than today's,
                // counts the time from diff. For example, now the 20th of month 3 and end the 10th
                // of month 4 gives about 21 days. Otherwise the month difference is shown, so the
                // 25th of month 4 gives 1 月后结束.
                if (monthNow == monthEnd || dayEnd < dayNow) {
                    // Truncating division: a diff of 30 hours gives 1 day. Below 24 hours, days is
                    // 0 and the hours branch runs.
                    long days = diff / (1000 * 60 * 60 * 24);
                    if (days != 0) {
                        result[0] = String.valueOf(days);
                        result[1] = "天后结束";
                    } else {
                        // Only reached when days is 0, so the subtraction leaves diff unchanged.
                        // For example, 5,400,000 ms gives 1 hour.
                        long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
                        if (hours != 0) {
                            result[0] = String.valueOf(hours);
                            result[1] = "小时后结束";
                        } else {
                            // With days and hours both 0, this is diff / 60000. For example,
                            // 150,000 ms gives 2, and anything under a minute gives 0 分钟后结束.
                            long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
                            result[0] = String.valueOf(minutes);
                            result[1] = "分钟后结束";
                        }
                    }
                } else {
                    result[0] = String.valueOf(monthEnd - monthNow);
                    result[1] = "月后结束";
                }
            } else if (monthEnd == 1 && monthNow == 12 && yearEnd - yearNow == 1) {
                if (dayEnd >= dayNow) {
                    result[0] = String.valueOf(1);
                    result[1] = "月后结束";
                } else {
                    long days = diff / (1000 * 60 * 60 * 24);
                    if (days != 0) {
                        result[0] = String.valueOf(days);
                        result[1] = "天后结束";
                    } else {
                        long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
                        if (hours != 0) {
                            result[0] = String.valueOf(hours);
                            result[1] = "小时后结束";
                        } else {
                            long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
                            result[0] = String.valueOf(minutes);
                            result[1] = "分钟后结束";
                        }
                    }
                }
            } else {
                // The remaining cases are a later year with an earlier end month, so the span is
                // measured in months. For example, now in month 10 and end in month 3 of the next
                // year gives 12 + 3 - 10 = 5.
                if ((yearEnd - yearNow) * 12 + monthEnd - monthNow < 12) {
                    result[0] = String.valueOf((yearEnd - yearNow) * 12 + monthEnd - monthNow);
                    result[1] = "月后结束";
                } else {
                    result[0] = String.valueOf((monthEnd - monthNow) + (yearEnd - yearNow) * 12);
                    result[1] = "月后结束";
                }
            }
        }
        return result;
    }

    /**
     * Rows are recycled: child views are looked up and cached in the tag only when view is null,
     * otherwise the tagged holder is reused. Every value set below must therefore be set for every
     * row, or a previous row's content stays visible.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup){
        ViewHolder holder = null;
        if(view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(resourceId, null);
            holder.imageViewPoster = (ImageView)view.findViewById(R.id.imagePoster);
            holder.textViewTitle = (TextView) view.findViewById(R.id.textTitle);
            holder.textViewActTime = (TextView) view.findViewById(R.id.textViewActTime);
            holder.textViewLocation = (TextView) view.findViewById(R.id.textViewLocation);
            holder.textViewOrganization = (TextView) view.findViewById(R.id.textViewOrganization);
            holder.textViewType = (WrapTextView) view.findViewById(R.id.textViewType);
            holder.textViewWatch = (TextView) view.findViewById(R.id.textViewWatch);
            holder.textViewJoined = (TextView) view.findViewById(R.id.textViewJoined);
            holder.textViewDeadline = (TextView) view.findViewById(R.id.textViewDeadline);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }
        final SoldatoActCenterInfo act = actList.get(i);

        // A null record returns the row untouched, which may still show a recycled row's content.
        if (act == null || holder == null) {
            return view;
        }

        // Loading needs both the constructor's network flag and a non-empty icon URL; a null icon
        // throws at isEmpty. If displayImage throws, the loader is set up through
        // InitImageLoaderUtil and the call is retried once.
        if (ifShowImage && !act.getIcon().isEmpty()) {
            try {
                ImageLoader.getInstance().displayImage(act.getIcon(), holder.imageViewPoster);
            } catch (Exception e) {
                e.printStackTrace();
                InitImageLoaderUtil initImageLoaderUtil = new InitImageLoaderUtil(context);
                initImageLoaderUtil.initImageLoader();
                ImageLoader.getInstance().displayImage(act.getIcon(), holder.imageViewPoster);
            }
        } else {
            // The placeholder also clears any poster left on a recycled ImageView.
            holder.imageViewPoster.setImageResource(R.drawable.empty_photo);
        }

        holder.textViewTitle.setText(act.getName());
        // Both times go through timeTransform, so each must be a yyyy-MM-dd date followed by a
        // space and a time.
        holder.textViewActTime.setText(timeTransform(act.getStartTime()) + "至" + timeTransform(act.getEndTime()));
        holder.textViewLocation.setText(act.getLocation());
        holder.textViewOrganization.setText(act.getSource());
        holder.textViewWatch.setText(watchTransform(act.getViewCount()));
        holder.textViewJoined.setText(act.getMemberCount());

        String[] deadline = calcDeadline(act.getEndTime());
        // Html.fromHtml renders the count in bold red followed by the plain unit text. For an
        // ended activity the bold part is empty.
        holder.textViewDeadline.setText(Html.fromHtml("<font color=\"#ff0000\"><b>" + deadline[0] + "</b></font>" + deadline[1]));

        holder.textViewType.setText(act.getAttendStateName());
        // A null state is written back into the shared record as 0, which then selects the green
        // colours below.
        if (act.getAttendState() == null) {
            act.setAttendState("0");
        }
        // States 0 to 4 each set the same colour for the border and the text. Any other value
        // leaves whatever colours the recycled view already had.
        if (act.getAttendState().equals("0")) {
            holder.textViewType.setWrapColor(context.getResources().getColor(R.color.act_type_green));
            holder.textViewType.setTextColor(context.getResources().getColor(R.color.act_type_green));
        } else if (act.getAttendState().equals("1")) {
            holder.textViewType.setWrapColor(context.getResources().getColor(R.color.act_type_red));
            holder.textViewType.setTextColor(context.getResources().getColor(R.color.act_type_red));
        } else if (act.getAttendState().equals("2")) {
            holder.textViewType.setWrapColor(context.getResources().getColor(R.color.act_type_yellow));
            holder.textViewType.setTextColor(context.getResources().getColor(R.color.act_type_yellow));
        } else if (act.getAttendState().equals("3")) {
            holder.textViewType.setWrapColor(context.getResources().getColor(R.color.act_type_blue));
            holder.textViewType.setTextColor(context.getResources().getColor(R.color.act_type_blue));
        } else if (act.getAttendState().equals("4")) {
            holder.textViewType.setWrapColor(context.getResources().getColor(R.color.act_type_grey));
            holder.textViewType.setTextColor(context.getResources().getColor(R.color.act_type_grey));
        }

        // A new listener is attached on every bind and replaces the recycled one. The click
        // therefore opens ImageActivity with this row's icon under the extra key imageUrl.
        holder.imageViewPoster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ImageActivity.class);
                intent.putExtra("imageUrl", act.getIcon());
                context.startActivity(intent);
            }
        });


        return view;
    }
    /**
     * Holds one row's child views, stored as the row's tag so findViewById runs only when the row
     * is inflated.
     */
    public final class ViewHolder {
        ImageView imageViewPoster;
        TextView textViewTitle;
        TextView textViewActTime;
        TextView textViewLocation;
        TextView textViewOrganization;
        WrapTextView textViewType;
        TextView textViewWatch;
        TextView textViewJoined;
        TextView textViewDeadline;
    }
}
