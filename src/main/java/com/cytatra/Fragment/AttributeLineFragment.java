/*
 * Line-element attribute screen: adds horizontal and vertical direction buttons to the shared base
 * controls and treats attributeData as a LineElement. Each direction click changes the line, then
 * re-highlights the button that matches its new position.
 */
package com.cytatra.Fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cytatra.R;
import com.cytatra.element.LineElement;

/**
 * 直线属性界面
 */

public class AttributeLineFragment extends AttributeLabelBaseFragment {

    private LineElement lineLabel;
    private TextView verticalButton;
    private TextView horizontalButton;

    @Override
    protected void createView() {
        // Inflated with no parent and without attaching; uses the activity set in the base
        // onCreate.
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_attribute_line, null, false);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        verticalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the change, the highlight is read back from the element and not assumed
                // from the click.
                lineLabel.changPositionToV(true);
                updateDirectionButtons();
            }
        });

        horizontalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lineLabel.changPositionToH(true);
                updateDirectionButtons();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // attributeData must be a LineElement, or this cast throws ClassCastException.
        lineLabel = (LineElement) attributeData;
        // The first highlight is posted to rootView's queue, so it runs after the current setup
        // step ends and not inside initData.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                updateDirectionButtons();
            }
        });
    }

    private void updateDirectionButtons() {
        // A position equal to neither constant leaves both buttons as they were.
        if (lineLabel.getPosition() == LineElement.HORIZONTAL){
            verticalButton.setBackgroundResource(R.drawable.tv_border);
            horizontalButton.setBackgroundResource(R.drawable.tv_backgroup);
        }else if (lineLabel.getPosition() == LineElement.VERTICAL) {
            verticalButton.setBackgroundResource(R.drawable.tv_backgroup);
            horizontalButton.setBackgroundResource(R.drawable.tv_border);
        }
    }

    @Override
    protected void findViews() {
        super.findViews();
        verticalButton = rootView.findViewById(R.id.tv_f_line_vertical);
        horizontalButton = rootView.findViewById(R.id.tv_f_line_horizontal);
    }
}
