/*
 * Adds table controls to the shared attribute panel and uses the same element cast to FormElement.
 * The plus and minus buttons only call the element's row and column methods. The displayed counts
 * are written once from the element when the view is ready, and afterwards only by the element's
 * change listeners, so the labels always show the numbers the element reports.
 */
package com.cytatra.Fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cytatra.R;
import com.cytatra.element.FormElement;

/**
 * 表格属性界面
 * <p>
 * Attribute panel of a table: add or remove rows and columns. The counts follow the element
 * through its row and column listeners.
 */
public class AttributeFormFragment extends AttributeLabelBaseFragment {

    /**
     * The same object as attributeData, viewed as a table.
     */
    private FormElement formElement;
    /**
     * Filled once in onViewInitialized, then only by the listeners.
     */
    private TextView rowView, columnView;
    private TextView addRowView, lessRowView, addColumnView, lessColumnView;

    @Override
    protected void createView() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_attribute_form, null, false);
    }

    @Override
    protected void findViews() {
        super.findViews();
        rowView = rootView.findViewById(R.id.tv_f_form_row);
        columnView = rootView.findViewById(R.id.tv_f_form_column);
        addRowView = rootView.findViewById(R.id.tv_f_form_add_row);
        lessRowView = rootView.findViewById(R.id.tv_f_form_less_row);
        addColumnView = rootView.findViewById(R.id.tv_f_form_add_column);
        lessColumnView = rootView.findViewById(R.id.tv_f_form_less_column);
    }

    @Override
    protected void initData() {
        super.initData();
        // The cast assumes the panel belongs to a table; onViewInitialized and setListeners both
        // use formElement, so this must run before them.
        formElement = (FormElement) attributeData;
    }

    @Override
    protected void onViewInitialized() {
        super.onViewInitialized();
        // These are the starting values, since the listeners report only later changes.
        rowView.setText(String.valueOf(formElement.getRow()));
        columnView.setText(String.valueOf(formElement.getColumn()));
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // After the panel opens, the row label changes only here, with the number the element
        // reports.
        formElement.setRowChangeLister(new FormElement.RowChangeListener() {
            @Override
            public void onRowChanged(int row) {
                rowView.setText(String.valueOf(row));
            }
        });
        formElement.setColumnChangeLister(new FormElement.ColumnChangeListener() {
            @Override
            public void onColumnChanged(int column) {
                columnView.setText(String.valueOf(column));
            }
        });

        // The element keeps at least one row and one column; the counts change through the
        // listeners above.
        addRowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No view change here; e.g. from 3 rows, a tap makes the element report 4 through
                // the row listener.
                formElement.addRow();
            }
        });
        lessRowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formElement.lessRow();
            }
        });
        addColumnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formElement.addColumn();
            }
        });
        lessColumnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formElement.lessColumn();
            }
        });
    }
}
