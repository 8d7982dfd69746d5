/*
 * Edits a BarcodeElement's type string, text position, text alignment, font size and word spacing.
 * It shows the current values and sends user changes to the element held in editor. findViews and
 * the ButterKnife binding supply the views. initData casts attributeData to editor and paints its
 * current state, and setListeners wires clicks and long presses to editor methods. Position and
 * alignment clicks only call the editor; the highlight is moved by TextPositionListener and
 * TextStateListener, which are registered with the editor. selectedPositionView and
 * selectedAlignView record which option view currently carries the tv_backgroup highlight.
 */
package com.cytatra.Fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.cytatra.R;
import com.cytatra.View.LongPressTimeTextView;
import com.cytatra.element.BarcodeElement;
import com.cytatra.service.InputDialog;
import com.cytatra.Utils.DialogUtils;

public class AttributeOfQcFragment extends AttributeSerializeFragment {
    @BindView(R.id.rl_f_qc_adjust)
    RelativeLayout rl_f_qc_adjust;
    @BindView(R.id.tv_f_qc_current_type)
    TextView tv_f_qc_current_type;
    /**
     * The three text-position options; the one referenced by selectedPositionView carries
     * tv_backgroup, and a view loses it (back to tv_border) only when the listener moves the
     * selection away.
     */
    private TextView noTextView;
    private TextView aboveView;
    private TextView belowView;

    private TextView wordSpaceText;
    private TextView typefaceSizeText;

    private TextView leftAlignView;
    private TextView rightAlignView;
    private TextView centerAlignView;

    private RelativeLayout typefaceSizeLayout;

    /**
     * The element being edited, assigned in initData by casting attributeData; every listener
     * below dereferences it, so it must be set before any of them fire.
     */
    private BarcodeElement editor;
    private LongPressTimeTextView addSizeView;
    private LongPressTimeTextView lessSizeView;

    private LongPressTimeTextView addWordSpaceView;
    private LongPressTimeTextView lessWordSpaceView;

    /**
     * These must already be non-null when a listener callback arrives, because the old view is
     * reset before the reference moves; the update*Background methods called from initData set
     * them.
     */
    private TextView selectedAlignView;
    private TextView selectedPositionView;
    @Override
    protected void createView() {
        // Inflated with no parent and attachToRoot false, so the XML root's layout params are not
        // applied at this point.
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_attribute_qc, null, false);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // The position and alignment click handlers below only call the editor, so these
        // registered listeners are what move the highlight on screen.
        editor.setTextStateChangLister(new TextStateListener());
        editor.setTextPositionChangLister(new TextPositionListener());
        editor.setTypeChangLister(new BarcodeElement.TypeChangeListener() {
            @Override
            public void onTypeChanged(String type) {
                // Shows the type string the editor passes after each change, so the label follows
                // changType calls.
                tv_f_qc_current_type.setText(type);
            }
        });
        rl_f_qc_adjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog list and the lookup in onItemSelected use the same array, so the
                // selected position i maps straight back to the chosen entry.
                DialogUtils.showListDialog(getActivity(), com.yzq.zxinglibrary.d.a_2.a, activity.getString(R.string.please_select_qc_types), new DialogUtils.ItemSelectListener() {
                    @Override
                    public void onItemSelected(int i) {
                        editor.changType(com.yzq.zxinglibrary.d.a_2.a[i]);
                    }
                });
            }
        });
        // One shared listener for all three position views; it tells them apart by view id.
        PositionClickListener positionListener = new PositionClickListener();
        belowView.setOnClickListener(positionListener);
        noTextView.setOnClickListener(positionListener);
        aboveView.setOnClickListener(positionListener);

        AlignClickListener alignListener = new AlignClickListener();

        centerAlignView.setOnClickListener(alignListener);
        leftAlignView.setOnClickListener(alignListener);
        rightAlignView.setOnClickListener(alignListener);

        addSizeView.setLongPressOperation(new LongPressTimeTextView.LongPressListener() {

            @Override
            public void onLongPress() {
                // Each long press changes the editor first and then reads the value back, so the
                // label shows what the editor stored rather than a locally counted number.
                editor.addWordSize();
                typefaceSizeText.setText(String.valueOf(editor.getTEXT_SIZE()));
            }
        });
        lessSizeView.setLongPressOperation(new LongPressTimeTextView.LongPressListener() {
            @Override
            public void onLongPress() {
                editor.lessWordSize();
                typefaceSizeText.setText(String.valueOf(editor.getTEXT_SIZE()));
            }
        });

        addWordSpaceView.setLongPressOperation(new LongPressTimeTextView.LongPressListener() {
            @Override
            public void onLongPress() {
                editor.addWordSpace();
                wordSpaceText.setText(String.valueOf(editor.getWORD_SPACE()));
            }
        });
        lessWordSpaceView.setLongPressOperation(new LongPressTimeTextView.LongPressListener() {
            @Override
            public void onLongPress() {
                editor.lessWordSpace();
                wordSpaceText.setText(String.valueOf(editor.getWORD_SPACE()));
            }
        });

        typefaceSizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setup runs before show on every click, reusing the base class dialog with this
                // property's title and labels; the input callback is assigned after show and
                // reassigned on each click.
                dialog.setup(getString(R.string.typeface_size), getString(R.string.typeface_size), getString(R.string.size), activity.getRootView());
                dialog.show();
                dialog.setInputCallback(new InputDialog.InputCallback() {

                    @Override
                    public void onInput(String inputNumber) {
                        // Integer.valueOf throws NumberFormatException for empty or non-numeric
                        // input; the label is set from the parsed value here, not read back from
                        // the editor.
                        Integer textSize = Integer.valueOf(inputNumber);
                        editor.changTypeFaceSize(textSize);
                        typefaceSizeText.setText(String.valueOf(textSize));
                    }
                });
            }
        });
    }

    @Override
    protected void findViews() {
        // The base views are found first; the views below are looked up by id, while ButterKnife
        // binds only rl_f_qc_adjust and tv_f_qc_current_type.
        super.findViews();

        noTextView = rootView.findViewById(R.id.tv_qc_f_no_text);
        aboveView = rootView.findViewById(R.id.tv_qc_f_above);
        belowView = rootView.findViewById(R.id.tv_qc_f_below);


        leftAlignView = rootView.findViewById(R.id.tv_qc_f_left);
        centerAlignView = rootView.findViewById(R.id.tv_qc_f_center);
        rightAlignView = rootView.findViewById(R.id.tv_qc_f_right);

        typefaceSizeLayout = rootView.findViewById(R.id.rl_qc_f_typeface_size);


        typefaceSizeText = rootView.findViewById(R.id.tv_qc_f_typeface_size);
        addWordSpaceView = rootView.findViewById(R.id.tv_qc_f_add_word_space);
        lessWordSpaceView = rootView.findViewById(R.id.tv_qc_f_less_word_space);

        addSizeView = rootView.findViewById(R.id.tv_qc_f_add_size);
        lessSizeView = rootView.findViewById(R.id.tv_qc_f_less_size);
        wordSpaceText = rootView.findViewById(R.id.tv_qc_f_word_space);

    }

    @Override
    protected void initData() {
        super.initData();
        // The cast assumes attributeData is a BarcodeElement; any other type throws
        // ClassCastException here.
        editor = (BarcodeElement) attributeData;
        // These read editor and write to the found views, so both the cast above and findViews
        // must already have run.
        updatePositionBackground();
        updateAlignBackground();
        typefaceSizeText.setText(String.valueOf(editor.getTEXT_SIZE()));
        wordSpaceText.setText(String.valueOf(editor.getWORD_SPACE()));
        tv_f_qc_current_type.setText(editor.getCurrentType());

    }

    /**
     * Returns false without calling the editor when the above option is already selected,
     * otherwise requests TOP and returns true; the highlight itself moves later through
     * TextPositionListener.
     */
    private boolean selectAbove(BarcodeElement editor) {
        boolean refreshSize = false;
        if (selectedPositionView == aboveView) {
            return refreshSize;
        }

        editor.changTextPosition(BarcodeElement.TOP);
        refreshSize = true;
        return refreshSize;
    }

    /**
     * Same contract as selectAbove, for NO_TEXT and the no-text view.
     */
    private boolean selectNoText(BarcodeElement editor) {
        boolean refreshSize = false;
        if (selectedPositionView == noTextView) {
            return refreshSize;
        }

        editor.changTextPosition(BarcodeElement.NO_TEXT);
        refreshSize = true;
        return refreshSize;
    }

    /**
     * Same contract for BOTTOM, written with the flag starting true and an early false return when
     * below is already selected.
     */
    private boolean selectBelow(BarcodeElement editor) {
        boolean refreshSize = true;
        if (selectedPositionView == belowView) {
            return false;
        }
        editor.changTextPosition(BarcodeElement.BOTTOM);
        return refreshSize;
    }

    // Text position codes: 1 below, 2 above, 3 no text
    private void updatePositionBackground() {


        // Only highlights one view and records it; the others keep their layout background. Any
        // unrecognised position code falls back to the below view.
        switch (editor.getDRAW_TEXT_POSITION()) {
            case BarcodeElement.BOTTOM:
                selectedPositionView = belowView;
                belowView.setBackgroundResource(R.drawable.tv_backgroup);
                break;
            case BarcodeElement.TOP:
                selectedPositionView = aboveView;
                aboveView.setBackgroundResource(R.drawable.tv_backgroup);
                break;
            case BarcodeElement.NO_TEXT:
                selectedPositionView = noTextView;
                noTextView.setBackgroundResource(R.drawable.tv_backgroup);
                break;
            default:
                selectedPositionView = belowView;
                belowView.setBackgroundResource(R.drawable.tv_backgroup);
                break;
        }
    }


    // Text align codes: 3 left, 4 right, 6 center
    private void updateAlignBackground() {
        // An unrecognised alignment code falls back to the center view; the highlight is applied
        // once after the switch to whichever view was chosen.
        switch (editor.getTEXT_STATE()) {
            case BarcodeElement.TEXT_RIGHT:
                selectedAlignView = rightAlignView;
                break;
            case BarcodeElement.TEXT_CENTER:
                selectedAlignView = centerAlignView;
                break;
            case BarcodeElement.TEXT_LEFT:
                selectedAlignView = leftAlignView;
                break;
            default:
                selectedAlignView = centerAlignView;
                break;
        }

        selectedAlignView.setBackgroundResource(R.drawable.tv_backgroup);
    }

    /**
     * When the state already matches the highlighted view it returns before touching backgrounds;
     * otherwise the old view is reset to tv_border and the new one gets tv_backgroup. An unknown
     * state skips every case and just reapplies the highlight to the current view.
     */
    class TextStateListener implements BarcodeElement.TextStateListener {

        @Override
        public void onTextStateChanged(int state) {
            switch (state) {
                case BarcodeElement.TEXT_RIGHT:
                    if (selectedAlignView == rightAlignView) {
                        return;
                    }
                    selectedAlignView.setBackgroundResource(R.drawable.tv_border);
                    selectedAlignView = rightAlignView;
                    break;
                case BarcodeElement.TEXT_LEFT:
                    if (selectedAlignView == leftAlignView) {
                        return;
                    }
                    selectedAlignView.setBackgroundResource(R.drawable.tv_border);
                    selectedAlignView = leftAlignView;
                    break;
                case BarcodeElement.TEXT_CENTER:
                    if (selectedAlignView == centerAlignView) {
                        return;
                    }
                    selectedAlignView.setBackgroundResource(R.drawable.tv_border);
                    selectedAlignView = centerAlignView;
                    break;
            }
            selectedAlignView.setBackgroundResource(R.drawable.tv_backgroup);
        }
    }

    /**
     * Unlike TextStateListener there is no same-view check: reporting the current position sets
     * that view to tv_border and then back to tv_backgroup, ending highlighted. An unknown code
     * leaves selectedPositionView unchanged and re-highlights it.
     */
    class TextPositionListener implements BarcodeElement.PositionChangeListener {
        @Override
        public void onPositionChanged(int position) {
            switch (position) {
                case BarcodeElement.BOTTOM:
                    selectedPositionView.setBackgroundResource(R.drawable.tv_border);
                    selectedPositionView = belowView;
                    break;
                case BarcodeElement.TOP:
                    selectedPositionView.setBackgroundResource(R.drawable.tv_border);
                    selectedPositionView = aboveView;
                    break;
                case BarcodeElement.NO_TEXT:
                    selectedPositionView.setBackgroundResource(R.drawable.tv_border);

                    selectedPositionView = noTextView;
                    break;
            }
            selectedPositionView.setBackgroundResource(R.drawable.tv_backgroup);

        }
    }

    /**
     * Routes by view id to the select helpers, which request a new position from the editor only
     * when that option isn't already selected.
     */
    class PositionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_qc_f_below:
                    selectBelow(editor);

                    break;
                case R.id.tv_qc_f_no_text:
                    selectNoText(editor);
                    break;
                case R.id.tv_qc_f_above:
                    selectAbove(editor);
                    break;
            }

        }
    }

    /**
     * Only asks the editor to change alignment; with no same-view check here, clicking the current
     * option still reaches the editor, and TextStateListener ignores the repeat.
     */
    class AlignClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Codes: 6 center, 3 left, 4 right, matching updateAlignBackground.
            switch (v.getId()) {
                case R.id.tv_qc_f_center:
                    editor.changTextAlign(BarcodeElement.TEXT_CENTER);
                    break;
                case R.id.tv_qc_f_left:
                    editor.changTextAlign(BarcodeElement.TEXT_LEFT);
                    break;
                case R.id.tv_qc_f_right:
                    editor.changTextAlign(BarcodeElement.TEXT_RIGHT);
                    break;
            }
        }
    }

}
