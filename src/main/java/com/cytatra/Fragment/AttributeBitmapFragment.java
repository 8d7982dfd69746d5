/*
 * Adds picture-specific controls to the attribute panel built by AttributeLabelBaseFragment, and
 * works on the same element cast to BitmapElement once initData has run. The switch flips the
 * element's multiple-print flag; the element's mode listener then redraws the switch and shows or
 * hides the copy-pictures rows, so the view follows the element rather than the click. Both file
 * pickers report back through onActivityResult. The copy request appends all chosen paths to the
 * element's path list and refreshes the count, while the replace request hands the first path to
 * changContent.
 */
package com.cytatra.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leon.lfilepickerlibrary.LFilePicker;
import com.cytatra.R;
import com.cytatra.element.BitmapElement;

import java.util.List;

/**
 * 图片属性界面
 * <p>
 * Attribute panel of a picture: replace the picture from a file, and the multi-copy mode, in
 * which each printed copy shows the next of the chosen pictures (BitmapElement.nextBitmap).
 */
public class AttributeBitmapFragment extends AttributeLabelBaseFragment {
    // Request codes of the two pickers; results come back to this fragment only.
    private static final int REQUEST_REPLACE_PICTURE = 0x5101;
    /**
     * The two codes differ so that onActivityResult can tell the two picker requests apart.
     */
    private static final int REQUEST_COPY_PICTURES = 0x5102;
    /**
     * Both pickers are given this same suffix list.
     */
    private static final String[] PICTURE_SUFFIXES = {".jpg", ".jpeg", ".png", ".bmp", ".webp"};

    /**
     * The same object as attributeData, viewed as a picture.
     */
    private BitmapElement bitmapElement;
    private ImageView multipleSwitch;
    private LinearLayout copyPicturesLayout;
    private TextView copyCountView;
    private TextView addPicturesView;
    private TextView clearPicturesView;
    private TextView replaceView;

    @Override
    protected void createView() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_attribute_bitmap, null, false);
    }

    @Override
    protected void findViews() {
        // The base class finds its own views first; the picture views below come from the same
        // inflated root.
        super.findViews();
        multipleSwitch = rootView.findViewById(R.id.iv_f_bitmap_multiple);
        copyPicturesLayout = rootView.findViewById(R.id.ll_f_bitmap_copy_pictures);
        copyCountView = rootView.findViewById(R.id.tv_f_bitmap_copy_count);
        addPicturesView = rootView.findViewById(R.id.tv_f_bitmap_add_pictures);
        clearPicturesView = rootView.findViewById(R.id.tv_f_bitmap_clear_pictures);
        replaceView = rootView.findViewById(R.id.tv_f_bitmap_replace);
    }

    @Override
    protected void initData() {
        super.initData();
        // The cast assumes the panel was opened for a picture element; onViewInitialized and
        // setListeners both use bitmapElement, so this must run before them.
        bitmapElement = (BitmapElement) attributeData;
    }

    @Override
    protected void onViewInitialized() {
        super.onViewInitialized();
        // The switch and count show the element's state when the panel opens; later mode changes
        // arrive through the listener set below.
        updateMultipleMode(bitmapElement.isMultiplePrint());
        updateCopyCount();
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // The switch and the pictures rows follow the element's mode through this listener.
        bitmapElement.setPrintBitmapModelChangeLister(new BitmapElement.PrintModeListener() {
            @Override
            public void onPrintModeChanged(boolean multiplePrint) {
                updateMultipleMode(multiplePrint);
            }
        });

        multipleSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the element changes here; e.g. going from off to on, the mode listener
                // shows icon_switcher_on and the pictures rows.
                bitmapElement.setMultiplePrint(!bitmapElement.isMultiplePrint());
            }
        });

        addPicturesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LFilePicker()
                        .a(AttributeBitmapFragment.this)
                        .a(REQUEST_COPY_PICTURES)
                        .a(true)
                        .a(PICTURE_SUFFIXES)
                        .a();
            }
        });

        clearPicturesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the element's own list in place; the count then shows 0.
                bitmapElement.getBitmapPaths().clear();
                updateCopyCount();
            }
        });

        replaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LFilePicker()
                        .a(AttributeBitmapFragment.this)
                        .a(REQUEST_REPLACE_PICTURE)
                        .a(false)
                        .a(PICTURE_SUFFIXES)
                        .a();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a missing intent changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        List<String> paths = data.getStringArrayListExtra(com.leon.lfilepickerlibrary.c.a_2.a);
        // An empty selection is ignored for both requests, so the replace branch never reads
        // paths.get(0) from an empty list.
        if (paths == null || paths.isEmpty()) {
            return;
        }
        if (requestCode == REQUEST_COPY_PICTURES) {
            // The pictures are printed in the order chosen, one per copy.
            bitmapElement.getBitmapPaths().addAll(paths);
            // The count covers the whole list; e.g. 2 earlier paths plus 3 new ones shows 5.
            updateCopyCount();
        } else if (requestCode == REQUEST_REPLACE_PICTURE) {
            // Only the first path is used, even if more came back.
            bitmapElement.changContent(paths.get(0));
        }
    }

    private void updateMultipleMode(boolean multiplePrint) {
        if (multiplePrint) {
            multipleSwitch.setImageResource(R.mipmap.icon_switcher_on);
            copyPicturesLayout.setVisibility(View.VISIBLE);
        } else {
            multipleSwitch.setImageResource(R.mipmap.icon_switcher_off);
            copyPicturesLayout.setVisibility(View.GONE);
        }
    }

    private void updateCopyCount() {
        // Shows the number of stored paths, whatever the mode.
        copyCountView.setText(String.valueOf(bitmapElement.getBitmapPaths().size()));
    }
}
