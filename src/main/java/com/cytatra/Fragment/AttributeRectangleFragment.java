/*
 * Rectangle attribute panel that supplies only its own layout and takes all behaviour from
 * AttributeLabelBaseFragment.
 */
package com.cytatra.Fragment;

import android.view.LayoutInflater;

import com.cytatra.R;

public class AttributeRectangleFragment extends AttributeLabelBaseFragment {

    @Override
    protected void createView() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_attribute_rectangle, null, false);
    }

}
