/*
 * Feeds a list view with one row per country, showing the country's name, a dialing prefix built
 * from its code, and a flag image. getView inflates the row layout only when no recycled view is
 * given, and caches the three child views in a Cell stored as the view's tag. It then fills those
 * views from the Country at that position. Flag images are found by reflection on the drawable
 * resource class, using a name built from the country code.
 */
package com.obrador.conekt.modules.utils.countrypicker;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollavia.keyscan.R;
import com.obrador.conekt.modules.utils.ViewUtilsKt;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

public class CountryListAdapter extends BaseAdapter {

    /**
     * Looks up the drawable as a static field of R.drawable by name. Any failure, such as no field
     * with that name, is logged and returns -1 instead of throwing.
     */
    private int getResId(String drawableName) {

        try {
            Class res = R.drawable.class;
            Field field = res.getField(drawableName);
            return field.getInt(null);
        }
        catch (Exception e) {
            Log.e("COUNTRYPICKER", "Failure to get drawable id.", e);
            return -1;
        }
    }

    private List<Country> countries;
    private LayoutInflater inflater;
    private Context context;

    public CountryListAdapter(Context context, List<Country> countries) {
        this.context = context;
        this.countries = countries;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return countries.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Cell cell;
        Country country = countries.get(position);

        // A fresh row has its children looked up once and cached in a Cell. The cast in the else
        // branch assumes every recycled view was created here and carries a Cell tag.
        if (convertView == null) {
            cell = new Cell();
            convertView = inflater.inflate(R.layout.listitem_country, null);
            cell.textView = convertView.findViewById(R.id.row_title);
            cell.textView2 = convertView.findViewById(R.id.row_subtitle);
            cell.imageView = convertView.findViewById(R.id.row_icon);

            convertView.setTag(cell);
        }
        else {
            cell = (Cell) convertView.getTag();
        }

        cell.textView.setText(country.getName());
        cell.textView2.setText(ViewUtilsKt.prefixForCountry(context, country.getCode()));

        // For example, code "ES" gives "flag_es". Locale.ENGLISH keeps the lowercasing independent
        // of the device's locale.
        String drawableName = "flag_"
                + country.getCode().toLowerCase(Locale.ENGLISH);
        cell.imageView.setImageResource(getResId(drawableName));

        return convertView;
    }

    static class Cell {
        TextView textView;
        TextView textView2;
        ImageView imageView;
    }
}
