package tr.com.jallenor.airmeter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Grid adapter for drawing the grid that displays matter counts.
 */

public class ValueGridAdapter extends BaseAdapter {
    private final Context context;
    private final String[] values;
    private final String[] labels;
    private final Typeface typeface;
    private final int[] thresholds;

    /**
     * Creative constructor to be used.
     * @param context    {@link Context} to be used for creating rows.
     * @param values     String array values.
     * @param labels     String array labels.
     * @param typeface   Typeface to be used for drawing texts.
     * @param thresholds positive thresholds when positive values above them are colored red. You can use -1 to ignore this.
     */
    public ValueGridAdapter(final Context context, final String[] values, final String[] labels, final Typeface typeface, final int[] thresholds) {
        this.context = context;
        this.values = values;
        this.labels = labels;
        this.typeface = typeface;
        this.thresholds = thresholds;
    }

    /**
     * Colors the view depending on whether the value is above or below the given threshold.
     * @param view      {@link TextView} to be colored.
     * @param value     text to be examined. Only the part before the first space is parsed.
     * @param threshold threshold to compare with; negative values disable coloring.
     */
    private void colorValue(final TextView view, final String value, final int threshold) {
        if (value == null) {
            return;
        }
        if(threshold < 0){
            return;
        }

        try {
            // Split the string by empty
            final int index = value.indexOf(" ");
            final String strVal = index > 0 ? value.substring(0, index) : value;

            final boolean isAbove = Double.parseDouble(strVal) >= threshold;
            view.setTextColor(isAbove ? Color.RED : Color.GREEN);
        } catch (Exception e) {
            // Parse failed, so nothing will be done on the view.
        }
    }

    @Override
    public int getCount() {
        return values.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null) {
            view = layoutInflater.inflate(R.layout.gridview_layout, null);
        }
        final TextView valueView = view.findViewById(R.id.value);
        final TextView labelView = view.findViewById(R.id.value_label);
        valueView.setText(values[position]);
        labelView.setText(labels[position]);
        valueView.setTypeface(typeface);
        labelView.setTypeface(typeface);
        colorValue(valueView, values[position], thresholds[position]);

        return view;
    }
}
