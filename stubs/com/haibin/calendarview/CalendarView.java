/*
 * Stand-in for CalendarView's CalendarView: a month grid (a week-day bar, then six weeks from Sunday, the
 * neighbouring months' days in grey) starting on today's month with today selected. Tapping a day selects it
 * (moving to its month if it is a neighbouring month's) and calls the select listener with it (isClick true);
 * setting the listener also reports the day already selected (isClick false) once the view is attached. Days
 * found in the scheme map (keyed by Calendar.toString()) are drawn on a disc of their scheme colour.
 * curYear/curMonth are today's. There is no range limit, so onCalendarOutOfRange is never called.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * There is one month grid and no paging: the shown month changes only when a tap lands on a grey
 * day of a neighbouring month, unlike the library's CalendarView, which also pages months by
 * swiping.
 */
public class CalendarView extends View {

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int SELECTED_COLOR = Color.rgb(255, 118, 72);

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mCurYear;
    private final int mCurMonth;
    private final int mCurDay;
    private int mShownYear;
    private int mShownMonth;
    private Calendar mSelected;
    private Map<String, Calendar> mSchemes = new HashMap<>();
    private OnCalendarSelectListener mListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        java.util.Calendar now = java.util.Calendar.getInstance();
        mCurYear = now.get(java.util.Calendar.YEAR);
        mCurMonth = now.get(java.util.Calendar.MONTH) + 1;
        mCurDay = now.get(java.util.Calendar.DAY_OF_MONTH);
        mShownYear = mCurYear;
        mShownMonth = mCurMonth;
        mSelected = day(mCurYear, mCurMonth, mCurDay);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public int getCurYear() {
        return mCurYear;
    }

    public int getCurMonth() {
        return mCurMonth;
    }

    public int getCurDay() {
        return mCurDay;
    }

    /** The selected day. */
    public Calendar getSelectedCalendar() {
        return copy(mSelected);
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mListener = listener;
        if (listener != null) {
            post(() -> notifySelected(false));
        }
    }

    public void setSchemeDate(Map<String, Calendar> schemes) {
        mSchemes = schemes == null ? new HashMap<>() : new HashMap<>(schemes);
        invalidate();
    }

    private static Calendar day(int year, int month, int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        return calendar;
    }

    private static Calendar copy(Calendar calendar) {
        return day(calendar.getYear(), calendar.getMonth(), calendar.getDay());
    }

    /** The day in grid cell {@code cell} (0..41) of the month shown. */
    private Calendar cellDay(int cell) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(mShownYear, mShownMonth - 1, 1);
        // The grid always starts on the Sunday on or before the 1st, so a month whose 1st is a
        // Wednesday (DAY_OF_WEEK 4) starts 3 days earlier, while the library lets the week start
        // be set to Monday or Saturday.
        c.add(java.util.Calendar.DAY_OF_MONTH, cell - (c.get(java.util.Calendar.DAY_OF_WEEK) - 1));
        return day(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                c.get(java.util.Calendar.DAY_OF_MONTH));
    }

    private float weekBarHeight() {
        return 40 * getResources().getDisplayMetrics().density;
    }

    private float rowHeight() {
        return (getHeight() - weekBarHeight()) / 6f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (350 * density), widthMeasureSpec);
        int height = resolveSize((int) (weekBarHeight() + 6 * 50 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / 7f;
        float weekBar = weekBarHeight();
        float rowHeight = rowHeight();
        float textSize = 14 * getResources().getDisplayMetrics().density;
        mPaint.setTextSize(textSize);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.GRAY);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK_DAYS[i], (i + 0.5f) * cellWidth, weekBar / 2f + textSize / 3f, mPaint);
        }
        String selected = mSelected.toString();
        String today = day(mCurYear, mCurMonth, mCurDay).toString();
        float radius = Math.min(cellWidth, rowHeight) * 0.4f;
        for (int cell = 0; cell < 42; cell++) {
            Calendar day = cellDay(cell);
            String key = day.toString();
            float x = (cell % 7 + 0.5f) * cellWidth;
            float y = weekBar + (cell / 7 + 0.5f) * rowHeight;
            boolean inMonth = day.getYear() == mShownYear && day.getMonth() == mShownMonth;
            Calendar scheme = mSchemes.get(key);
            int textColor = !inMonth ? Color.LTGRAY : key.equals(today) ? SELECTED_COLOR : Color.BLACK;
            if (scheme != null) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(scheme.getSchemeColor());
                canvas.drawCircle(x, y, radius, mPaint);
                textColor = Color.WHITE;
            }
            if (key.equals(selected)) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
                mPaint.setColor(SELECTED_COLOR);
                canvas.drawCircle(x, y, radius, mPaint);
            }
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(textColor);
            canvas.drawText(String.valueOf(day.getDay()), x, y + textSize / 3f, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        float top = weekBarHeight();
        if (event.getY() < top || getWidth() == 0) {
            return true;
        }
        int column = Math.min(6, (int) (event.getX() / (getWidth() / 7f)));
        int row = Math.min(5, (int) ((event.getY() - top) / rowHeight()));
        Calendar day = cellDay(row * 7 + column);
        mSelected = day;
        mShownYear = day.getYear();
        mShownMonth = day.getMonth();
        invalidate();
        performClick();
        notifySelected(true);
        return true;
    }

    private void notifySelected(boolean isClick) {
        if (mListener != null) {
            mListener.onCalendarSelect(copy(mSelected), isClick);
        }
    }
}
