/*
 * Builds name and value rows in a TableLayout. Each add method inflates a row layout into the
 * table and fills it through bindRow. The row's RowHolder, with its found views, is cached in the
 * row's tag, so a later setValue on a returned row reuses those views.
 */
package app.mediainfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.alveza.libijk.R;

public class MediaInfoTable {
    public Context context;
    public TableLayout table;

    public MediaInfoTable(Context context, TableLayout table) {
        this.context = context;
        this.table = table;
    }

    public View addRow(String name, String value) {
        return addRowWithLayout(R.layout.table_media_info_row2, name, value);
    }

    public View addRowById(int nameId, String value) {
        return addRow(context.getString(nameId), value);
    }

    public View addRowWithLayout(int rowLayout, String name, String value) {
        // Inflating against the table with attach set to false gives the row the table's layout
        // params. addView then attaches it exactly once.
        ViewGroup row = (ViewGroup) LayoutInflater.from(context).inflate(rowLayout, table, false);
        bindRow(row, name, value);
        table.addView(row);

        return row;
    }

    public RowHolder getRowHolder(View row) {
        // Throws a ClassCastException if the row's tag already holds some other type.
        RowHolder rowHolder = (RowHolder) row.getTag();
        if (rowHolder == null) {
            rowHolder = new RowHolder();
            rowHolder.nameView = row.findViewById(R.id.name);
            rowHolder.valueView = row.findViewById(R.id.value);
            row.setTag(rowHolder);
        }
        return rowHolder;
    }

    public void bindRow(View row, String name, String value) {
        RowHolder rowHolder = getRowHolder(row);
        rowHolder.setName(name);
        rowHolder.setValue(value);
    }

    public void setValue(View row, String value) {
        RowHolder rowHolder = getRowHolder(row);
        rowHolder.setValue(value);
    }

    public static class RowHolder {
        public TextView nameView;
        public TextView valueView;

        public void setName(String name) {
            // These null checks let row layouts that lack a name or value view still bind without
            // failing.
            if (nameView != null)
                nameView.setText(name);
        }

        public void setValue(String value) {
            if (valueView != null)
                valueView.setText(value);
        }
    }
}
