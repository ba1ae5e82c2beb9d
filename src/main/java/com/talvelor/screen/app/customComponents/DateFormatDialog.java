/*
 * Builds the list in code rather than from a layout: one padded TextView per pattern, in the given
 * typeface, all formatted from one Date taken when the dialog is made.
 */
package com.talvelor.screen.app.customComponents;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvelor.screen.app.R;

import java.util.Date;

/**
 * Lists each R.array.date_formats pattern applied to today's date. A tap saves that pattern's
 * index under DATE_FORMAT_PREF_KEY in the preferences file named after the package and closes.
 */
public class DateFormatDialog extends Dialog {

    public DateFormatDialog(Context context, Typeface typeface) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final SharedPreferences spf = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        final String key = context.getString(R.string.DATE_FORMAT_PREF_KEY);
        String[] dateFormats = context.getResources().getStringArray(R.array.date_formats);
        Date today = new Date(System.currentTimeMillis());
        // This is 16 dp in pixels: at density 2.0 it is 32 px on every side of each item.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < dateFormats.length; i++) {
            // The anonymous listener can capture only a final copy of i, so each item keeps its
            // own index.
            final int index = i;
            TextView item = new TextView(context);
            item.setText(DateFormat.format(dateFormats[i], today));
            item.setTypeface(typeface);
            item.setTextSize(18);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The index, not the pattern, is stored, so its meaning depends on the order
                    // of R.array.date_formats; apply writes to disk in the background.
                    spf.edit().putInt(key, index).apply();
                    dismiss();
                }
            });
            list.addView(item);
        }
        setContentView(list);
    }
}
