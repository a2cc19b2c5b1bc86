/*
 * Stand-in for MagicIndicator's ColorTransitionPagerTitleView: a centred TextView title that shows its selected
 * colour while its page is selected and its normal colour otherwise (switching at once, with no blend while
 * the pages scroll).
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class ColorTransitionPagerTitleView extends TextView implements IPagerTitleView {

    private int mNormalColor;
    private int mSelectedColor;
    private boolean mSelected;

    public ColorTransitionPagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine();
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        mNormalColor = getCurrentTextColor();
        mSelectedColor = getCurrentTextColor();
    }

    public int getNormalColor() {
        return mNormalColor;
    }

    public void setNormalColor(int color) {
        mNormalColor = color;
        showColor();
    }

    public int getSelectedColor() {
        return mSelectedColor;
    }

    public void setSelectedColor(int color) {
        mSelectedColor = color;
        showColor();
    }

    @Override
    public void onSelected(int index, int totalCount) {
        mSelected = true;
        showColor();
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        mSelected = false;
        showColor();
    }

    private void showColor() {
        setTextColor(mSelected ? mSelectedColor : mNormalColor);
    }
}
