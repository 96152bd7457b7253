// Stand-in for Android-PickerView's TimePickerView (not served): only the members the app calls,
// done with the platform's DatePicker and TimePicker.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * The wheels and a confirm button in a dialog (the app builds it with isDialog(true)). Confirm
 * hands the picked time to the listener and closes the picker.
 */
public class TimePickerView {

    private final LinearLayout container;
    private final Dialog dialog;

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type) {
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(0xFFFFFFFF);
        Button confirm = new Button(context);
        confirm.setText("确定");
        container.addView(confirm);
        DatePicker date = new DatePicker(context);
        if (type[0] || type[1] || type[2]) {
            container.addView(date);
        }
        TimePicker time = new TimePicker(context);
        time.setIs24HourView(true);
        if (type[3] || type[4]) {
            container.addView(time);
        }
        confirm.setOnClickListener(v -> {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(date.getYear(), date.getMonth(), date.getDayOfMonth(),
                    type[3] ? time.getHour() : 0, type[4] ? time.getMinute() : 0);
            dismiss();
            listener.onTimeSelect(c.getTime(), v);
        });
        FrameLayout root = new FrameLayout(context);
        root.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        dialog = new Dialog(context);
        dialog.setContentView(root);
    }

    public Dialog getDialog() {
        return dialog;
    }

    /** The box around the wheels, laid out in a FrameLayout. */
    public ViewGroup getDialogContainerLayout() {
        return container;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
