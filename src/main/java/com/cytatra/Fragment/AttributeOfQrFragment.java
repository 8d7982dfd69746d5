/*
 * Edits a QrCodeElement's error correction level through four level views inherited from the base
 * fragment. onViewInitialized reads the element's current level, highlights the matching view and
 * records it in selectedView. LevelClickListener then moves that highlight with selectLevelView
 * and sends the new level code to the element. Clicking the already-selected view does nothing.
 */
package com.cytatra.Fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cytatra.R;
import com.cytatra.element.QrCodeElement;

public class AttributeOfQrFragment extends AttributeSerializeFragment {

    /**
     * Null until updateLevelBackground runs from onViewInitialized; selectLevelView dereferences
     * it, so level clicks must not be handled earlier.
     */
    private TextView selectedView = null;

    @Override
    protected void createView() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_attribute_qr, null, false);
    }

    @Override
    protected void findViews() {
        super.findViews();
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        LevelClickListener levelListener = new LevelClickListener();
        levelLowView.setOnClickListener(levelListener);
        levelMediumView.setOnClickListener(levelListener);
        levelHighView.setOnClickListener(levelListener);
        levelStrongView.setOnClickListener(levelListener);
    }

    @Override
    protected void onViewInitialized() {
        super.onViewInitialized();
        updateLevelBackground();
    }

    // Error level codes: 0 low, 1 medium, 2 high, 3 strong
    private void updateLevelBackground() {
        // Codes 0 to 3 map to low, medium, high and strong; any other value highlights the low
        // view without changing the level stored in the element.
        switch (((QrCodeElement) attributeData).getERROR_LEVEL()) {
            case 0:
                selectedView = levelLowView;
                levelLowView.setBackgroundResource(R.drawable.tv_backgroup);
                break;
            case 1:
                selectedView = levelMediumView;
                levelMediumView.setBackgroundResource(R.drawable.tv_backgroup);
                break;
            case 2:
                selectedView = levelHighView;
                levelHighView.setBackgroundResource(R.drawable.tv_backgroup);
                break;
            case 3:
                selectedView = levelStrongView;
                levelStrongView.setBackgroundResource(R.drawable.tv_backgroup);
                break;
            default:
                selectedView = levelLowView;
                levelLowView.setBackgroundResource(R.drawable.tv_backgroup);
                break;
        }
    }

    class LevelClickListener implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            // Each case checks selectedView first, then moves the highlight before telling the
            // element. Ids map by name: tv_qr_level_low to 0, tv_qr_level_in to medium 1,
            // tv_qr_level_height to high 2, tv_qr_level_strong to 3, the same codes
            // updateLevelBackground reads.
            QrCodeElement qrCodeElement = (QrCodeElement) attributeData;
            switch (v.getId()) {
                case R.id.tv_qr_level_in:
                    if (selectedView == levelMediumView) {
                        return;
                    }

                    selectLevelView(levelMediumView);
                    qrCodeElement.changLever(1);
                    break;
                case R.id.tv_qr_level_low:
                    if (selectedView == levelLowView) {
                        return;
                    }
                    selectLevelView(levelLowView);

                    qrCodeElement.changLever(0);
                    break;
                case R.id.tv_qr_level_height:
                    if (selectedView == levelHighView) {
                        return;
                    }
                    selectLevelView(levelHighView);
                    qrCodeElement.changLever(2);
                    break;
                case R.id.tv_qr_level_strong:
                    if (selectedView == levelStrongView) {
                        return;
                    }
                    selectLevelView(levelStrongView);
                    qrCodeElement.changLever(3);
                    break;
            }

        }

    }

    /**
     * Resets the previous view to tv_border and highlights the new one; callers run their
     * same-view check first, so the two views always differ here.
     */
    private void selectLevelView(TextView levelView) {
        selectedView.setBackgroundResource(R.drawable.tv_border);
        selectedView = levelView;
        selectedView.setBackgroundResource(R.drawable.tv_backgroup);
    }
}
