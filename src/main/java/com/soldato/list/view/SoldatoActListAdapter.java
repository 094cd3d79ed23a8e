/*
 * Array adapter for the activity list rows. It keeps its own actList, which getCount, getItem and
 * getView read; setActs replaces that list and addActs appends to it. getView fills each row
 * through a ViewHolder and formats fields with the static helpers: timeTransform with dayForWeek
 * for times, watchTransform for view counts and calcDeadline for the time left. Whether posters
 * are loaded is decided once, in the constructor.
 */
package com.soldato.list.view;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.soldato.R;
import com.soldato.util.check.network.CheckNetwork;
import com.soldato.util.object.act.SoldatoActDetailInfo;
import com.soldato.util.photoview.AnimateFirstDisplayListener;
import com.soldato.util.photoview.WrapTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SoldatoActListAdapter extends ArrayAdapter<SoldatoActDetailInfo> {
    private Context context;
    private int resourceId;
    private List<SoldatoActDetailInfo> actList;
    private ImageLoadingListener listener = new AnimateFirstDisplayListener();
    /**
     * Kept for callers through setTotal and getTotal; nothing in this class reads it.
     */
    private int total;
    /**
     * Read once from CheckNetwork when the adapter is built, so later network changes do not
     * affect rows until a new adapter is made.
     */
    private boolean ifShowImage;

    public static class ViewHolder {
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

    /**
     * 构造函数
     *
     * @param con
     * @param resource
     * @param objects
     */
    public SoldatoActListAdapter(Context con, int resource, List<SoldatoActDetailInfo> objects) {
        super(con, resource, objects);

        context = con;
        resourceId = resource;
        actList = objects;

        CheckNetwork checkNetwork = new CheckNetwork(context);
        ifShowImage = checkNetwork.ifShowImage();
    }

    public void setActs(List<SoldatoActDetailInfo> actList) {
        this.actList = actList;
        this.notifyDataSetChanged();
    }

    /**
     * Appends to the list object currently held, which after construction is the same list passed
     * to the superclass.
     */
    public void addActs(List<SoldatoActDetailInfo> actList) {
        this.actList.addAll(actList);
        this.notifyDataSetChanged();
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public int getCount() {
        return actList.size();
    }

    @Override
    public SoldatoActDetailInfo getItem(int position) {
        return actList.get(position);
    }

    /**
     * Maps a "yyyy-MM-dd" date to a Chinese weekday label. Calendar numbers the days Sunday 1 to
     * Saturday 7; the code shifts this to Monday 1 through Sunday 7 so it indexes strIndex, whose
     * empty entry 0 is never reached. For 2015-12-04, DAY_OF_WEEK is 6, minus 1 gives 5, so the
     * label is "周五". If parsing fails, the calendar keeps the current time, so today's weekday is
     * returned.
     */
    public static String dayForWeek(String pTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(format.parse(pTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int dayForWeek = 0;
        if(c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){
            dayForWeek = 7;
        }else{
            dayForWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
        }

        String[] strIndex = new String[] { "", "一", "二", "三", "四", "五", "六", "日" };
        return "周" + strIndex[dayForWeek];
    }

    /**
     * Reformats "yyyy-MM-dd HH:mm:ss" by dropping the year and adding the weekday. "2015-12-04
     * 03:20:51" splits into "2015-12-04" and "03:20:51", the date then into 2015, 12 and 04,
     * giving "12-04(周五) 03:20:51". An input with no space has no timeArr[1] and throws.
     */
    public static String timeTransform(String rawTime) {
        // 时间格式例2015-12-04 03:20:51
        String[] timeArr = rawTime.split(" ");

        String[] subStr = timeArr[0].split("-");
        String newTime = subStr[1] + "-" + subStr[2] + "(" + dayForWeek(timeArr[0]) + ") " + timeArr[1];

        return newTime;
    }

    /**
     * Counts of 1000 or more become whole thousands, truncated: "12345" gives 12 and so "12K",
     * while "999" gives 0 and is returned as is. A non-numeric string throws
     * NumberFormatException.
     */
    public static String watchTransform(String s) {
        Integer cnt = Integer.parseInt(s) / 1000;

        if (cnt != 0) {
            return cnt + "K";
        }
        else {
            return s;
        }
    }

    /**
     * Returns a pair: element 0 is the number to highlight and element 1 the unit label, left as
     * "" plus the ended label unless the end lies in the future. The pattern stops at minutes, so
     * parse ignores a trailing ":ss". The unit is chosen by comparing the calendar year, month and
     * day of now and end, while day, hour and minute counts come from the raw millisecond
     * difference.
     */
    public static String[] calcDeadline(String endTime) {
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
        long diff = end.getTime() - now.getTime();//这样得到的差值是毫秒级别
        if (diff > 0) {
            Calendar c = Calendar.getInstance();
            c.setTime(now);
            int yearNow = c.get(Calendar.YEAR);
            int monthNow = c.get(Calendar.MONTH) + 1;
            int dayNow = c.get(Calendar.DAY_OF_MONTH);

            c.setTime(end);
            int yearEnd = c.get(Calendar.YEAR);
            int monthEnd = c.get(Calendar.MONTH) + 1;
            int dayEnd = c.get(Calendar.DAY_OF_MONTH);

            // Years are shown when the end is two or more calendar years ahead, or next year in
            // the same or a later month. Now 2015-06 and end 2016-08 give 1 year, but end 2016-03
            // falls through to the final branch and gives 9 months.
            if ((yearEnd - yearNow) > 0 && (yearEnd != yearNow + 1 || monthEnd >= monthNow)) {
                result[0] = String.valueOf(yearEnd - yearNow);
                result[1] = "年后结束";
            }
            else if (yearNow == yearEnd) {
                if (monthNow == monthEnd) {
                    // 1000*60*60*24 is 86,400,000 ms per day, within int range. A diff of 2.5 days
                    // gives 2 days; under one day falls to hours, and under one hour to minutes.
                    long days = diff / (1000 * 60 * 60 * 24);
                    if (days != 0) {
                        result[0] = String.valueOf(days);
                        result[1] = "天后结束";
                    }
                    else {
                        // days is 0 on this path, so the subtraction removes nothing and hours is
                        // simply diff divided by 3,600,000.
                        long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
                        if (hours != 0) {
                            result[0] = String.valueOf(hours);
                            result[1] = "小时后结束";
                        }
                        else {
                            result[0] = String.valueOf((diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60));
                            result[1] = "分钟后结束";
                        }
                    }
                }
                else if (dayEnd < dayNow) {
                    long days = diff / (1000 * 60 * 60 * 24);
                    if (days != 0) {
                        result[0] = String.valueOf(days);
                        result[1] = "天后结束";
                    }
                    else {
                        long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
                        if (hours != 0) {
                            result[0] = String.valueOf(hours);
                            result[1] = "小时后结束";
                        }
                        else {
                            result[0] = String.valueOf((diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60));
                            result[1] = "分钟后结束";
                        }
                    }
                }
                else {
                    // Otherwise only the month difference is shown: now March 5 and end May 10
                    // give 2 months.
                    result[0] = String.valueOf(monthEnd - monthNow);
                    result[1] = "月后结束";
                }
            }
            else if (monthEnd == 1 && monthNow == 12 && yearEnd - yearNow == 1) {
                if (dayEnd < dayNow) {
                    long days = diff / (1000 * 60 * 60 * 24);
                    if (days != 0) {
                        result[0] = String.valueOf(days);
                        result[1] = "天后结束";
                    }
                    else {
                        long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
                        if (hours != 0) {
                            result[0] = String.valueOf(hours);
                            result[1] = "小时后结束";
                        }
                        else {
                            result[0] = String.valueOf((diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60));
                            result[1] = "分钟后结束";
                        }
                    }
                }
                else {
                    result[0] = "1";
                    result[1] = "月后结束";
                }
            }
            else {
                // Remaining cross-year cases count months across the boundary: now 2015-11 and end
                // 2016-02 give 12 + 2 - 11 = 3.
                result[0] = String.valueOf((yearEnd - yearNow) * 12 + monthEnd - monthNow);
                result[1] = "月后结束";
            }
        }

        return result;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A fresh row is inflated and its holder stored in the tag only when no recycled view is
        // given; otherwise the stored holder is reused.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(resourceId, viewGroup, false);

            holder = new ViewHolder();

            holder.imageViewPoster = (ImageView) view.findViewById(R.id.imagePoster);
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

        SoldatoActDetailInfo act = actList.get(i);
        if (act != null && holder != null) {
            // The placeholder is set explicitly when no image is loaded, so a recycled row does
            // not keep the previous act's poster.
            if (ifShowImage && !act.getIcon().equals("")) {
                ImageLoader.getInstance().displayImage(act.getIcon(), holder.imageViewPoster, listener);
            }
            else {
                holder.imageViewPoster.setImageDrawable(context.getResources().getDrawable(R.drawable.empty_photo));
            }
            holder.textViewTitle.setText(act.getName());
            holder.textViewActTime.setText(timeTransform(act.getStartTime()) + "至" + timeTransform(act.getEndTime()));
            holder.textViewLocation.setText(act.getLocation());
            holder.textViewOrganization.setText(act.getSource());
            holder.textViewWatch.setText(watchTransform(act.getViewCount()));
            holder.textViewJoined.setText(act.getMemberCount());
            String[] deadline = calcDeadline(act.getEndTime());
            // The number is wrapped in red bold HTML and the label follows; for an ended act the
            // number is empty, so only the label shows.
            holder.textViewDeadline.setText(Html.fromHtml("<font color=\"#ff0000\"><b>" + deadline[0] + "</b></font>" + deadline[1]));
            holder.textViewType.setText(act.getAttendStateName());
            // States "0" to "4" each set the same color on the frame and the text; any other value
            // leaves whatever colors the view already had.
            switch (act.getAttendState()) {
                case "0":
                    holder.textViewType.setWrapColor(context.getResources().getColor(R.color.act_type_green));
                    holder.textViewType.setTextColor(context.getResources().getColor(R.color.act_type_green));
                    break;
                case "1":
                    holder.textViewType.setWrapColor(context.getResources().getColor(R.color.act_type_red));
                    holder.textViewType.setTextColor(context.getResources().getColor(R.color.act_type_red));
                    break;
                case "2":
                    holder.textViewType.setWrapColor(context.getResources().getColor(R.color.act_type_yellow));
                    holder.textViewType.setTextColor(context.getResources().getColor(R.color.act_type_yellow));
                    break;
                case "3":
                    holder.textViewType.setWrapColor(context.getResources().getColor(R.color.act_type_blue));
                    holder.textViewType.setTextColor(context.getResources().getColor(R.color.act_type_blue));
                    break;
                case "4":
                    holder.textViewType.setWrapColor(context.getResources().getColor(R.color.act_type_grey));
                    holder.textViewType.setTextColor(context.getResources().getColor(R.color.act_type_grey));
                    break;
            }
        }

        return view;
    }
}
