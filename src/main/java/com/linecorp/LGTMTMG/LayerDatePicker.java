/*
 * Provides a tap-only text field over the Cocos2d-x GL view that opens a date dialog and reports
 * the chosen date as an age in years. init reserves a view index from LayerUIView and returns it
 * at once while the field is built on the UI thread; getInputValue converts the picked date to an
 * age; remove clears the picked date and drops the view. The chosen date lives in static fields,
 * so every field created here shares one value.
 */
package com.linecorp.LGTMTMG;

import android.app.DatePickerDialog;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class LayerDatePicker extends LayerUIView {

    private static final String   TAG = LayerDatePicker.class.getName();

    /**
     * Formatted text of the picked date; null means nothing picked, which getInputValue reports as
     * an empty string.
     */
    private static String inputValue = null;
    /**
     * Set together with inputValue in onDateSet, so getAge can rely on it whenever inputValue is
     * non-null.
     */
    private static Calendar birthday = null;

    public static int init(String skinPath, String fontPath, String placeholder) {
        LogUtil.d(TAG, "init");

        // The index is taken on the calling thread and returned before the UI task runs, so the
        // caller may hold an index whose view does not exist yet.
        final int viewIdx = getNewIndex();

        TsumTsum.activity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                final Cocos2dxGLSurfaceView glView = TsumTsum.activity().glView();

                final EditText editText = new EditText(glView.getContext());
                // Clearing the key listener stops typing; the dialog below is the only way the
                // text changes.
                editText.setKeyListener(null);
                editText.requestFocus();
                editText.setHint("----------------------------");
                editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayerUIView.getTextSizeInPx(40.0F));
                editText.setMaxLines(1);
                editText.setGravity(Gravity.CENTER);

                setBackGround(editText, skinPath);

                // タップ時にDatePickerを表示
                editText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LayerUIView.notPressTwice(view);

                        // 今日の日付
                        Calendar today = Calendar.getInstance();

                        // 年月日取得
                        int year = today.get(Calendar.YEAR);
                        int month = today.get(Calendar.MONTH);
                        int day = today.get(Calendar.DATE);

                        final int style;

                        // Builds above 21 get the AppCompat dialog theme, older ones the Holo one.
                        if (Build.VERSION.SDK_INT > 21) {
                            style = R.style.Theme_AppCompat_Light_Dialog;
                        } else {
                            style = android.R.style.Theme_Holo_Light_Dialog;
                        }
                        // DatePickerDialog作成
                        DatePickerDialog datePickerDialog = new DatePickerDialog(glView.getContext(), style, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                                birthday = Calendar.getInstance();
                                birthday.set(year, month, dayOfMonth);
                                inputValue = DateUtils.formatDateTime(
                                        glView.getContext(),
                                        birthday.getTimeInMillis(),
                                        DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
                                editText.setText(inputValue);
                            }
                        }, year, month, day);

                        // 選択範囲制限
                        DatePicker datePicker = datePickerDialog.getDatePicker();
                        // Limits choices to 1 January 1902 through 31 December of the current
                        // year.
                        setDateRange(datePicker, 1902, year);

                        // ピッカー先頭のタッチ可能な要素をタップする
                        if (Build.VERSION.SDK_INT > 21) {
                            // Clicks the first touchable element inside the picker before showing
                            // it; get(0) throws if the picker has none.
                            datePicker.getTouchables().get(0).performClick();
                        }
                        // 表示
                        datePickerDialog.show();
                    }
                });

                addView(viewIdx, editText);

            }
        });

        return viewIdx;
    }

    /**
     * Starting from now, every field below the year is set to its minimum to reach the first
     * millisecond of startYear, then to its maximum to reach 31 December 23:59:59.999 of endYear;
     * getMaximum(DATE) is 31, which December always has.
     */
    private static void setDateRange(DatePicker datePicker, int startYear, int endYear) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, startYear);
        calendar.set(Calendar.MONTH, calendar.getMinimum(Calendar.MONTH));
        calendar.set(Calendar.DATE, calendar.getMinimum(Calendar.DATE));
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getMinimum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getMinimum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getMinimum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getMinimum(Calendar.MILLISECOND));
        datePicker.setMinDate(calendar.getTimeInMillis());

        calendar.set(Calendar.YEAR, endYear);
        calendar.set(Calendar.MONTH, calendar.getMaximum(Calendar.MONTH));
        calendar.set(Calendar.DATE, calendar.getMaximum(Calendar.DATE));
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getMaximum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getMaximum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getMaximum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getMaximum(Calendar.MILLISECOND));
        datePicker.setMaxDate(calendar.getTimeInMillis());
    }

    /**
     * viewIdx is ignored; the answer is the age from the shared birthday, such as "29", or empty
     * when nothing was picked.
     */
    public static String getInputValue(int viewIdx) {
        LogUtil.d(TAG, "getInputValue");

        if (inputValue == null) {
            return "";
        }

        return String.valueOf(getAge());
    }

    /**
     * Subtracts the birth year from the current year, then takes one off unless the birthday month
     * has passed or the birthday falls today or earlier this month. For a birthday on 20 May, on
     * 19 May thirty years later the age is 29 and on 20 May it is 30.
     */
    private static int getAge()
    {
        Calendar date = Calendar.getInstance();

        int age = date.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);

        if (date.get(Calendar.MONTH) > birthday.get(Calendar.MONTH)) {
            return age;
        }

        if (date.get(Calendar.MONTH) == birthday.get(Calendar.MONTH) &&
                date.get(Calendar.DATE) >= birthday.get(Calendar.DATE)) {
            return age;
        }

        return age - 1;
    }

    public static void remove(final int viewIdx) {
        LogUtil.d(TAG, "remove");

        TsumTsum.activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread, so a getInputValue called before this task runs still
                // sees the old date.
                inputValue = null;
                birthday = null;

                removeView(viewIdx);
            }
        });
    }

}
