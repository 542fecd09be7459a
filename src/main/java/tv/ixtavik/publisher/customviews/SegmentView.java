/*
 * Two-sided toggle built from two equal-width text views. The selected state drives their text
 * colours and backgrounds. selectedIndex is 0 for the left side and 1 for the right. The listener
 * hears of a change from a click or from setDefaultSide.
 */
package tv.ixtavik.publisher.customviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.ixtavik.publisher.R;

public class SegmentView extends LinearLayout {

    public enum SideEnum {
        LeftSide,
        RightSide
    }

    private TextView leftTextView;
    private TextView rightTextView;
    /**
     * Starts at 1, matching the right side that installUI selects.
     */
    private int selectedIndex = 1;

    private onSegmentViewClickListener segmentListener;
    public SegmentView(Context context) {
        super(context);
        installUI();
    }

    public SegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        installUI();
    }


    private void installUI() {
        leftTextView = new TextView(getContext());
        rightTextView = new TextView(getContext());

        // Zero width with weight 1 makes the two sides split the width evenly.
        leftTextView.setLayoutParams(new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT,1.0f));
        rightTextView.setLayoutParams(new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT,1.0f));

        leftTextView.setText("直播频道");
        rightTextView.setText("推流地址");

        // The state list switches each side's text colour when its selected state changes.
        ColorStateList stateColorList = getResources().getColorStateList(R.drawable.segmentcontrol);

        leftTextView.setTextColor(stateColorList);
        rightTextView.setTextColor(stateColorList);

        leftTextView.setGravity(Gravity.CENTER);
        rightTextView.setGravity(Gravity.CENTER);

        leftTextView.setTextSize(13.0f);
        rightTextView.setTextSize(13.0f);


        leftTextView.setBackgroundResource(R.drawable.segmentleftbackground);
        rightTextView.setBackgroundResource(R.drawable.segmentrightbackground);

        // The right side starts selected, in step with selectedIndex = 1.
        rightTextView.setSelected(true);
        leftTextView.setSelected(false);

        // Clearing first leaves exactly these two children in the layout.
        this.removeAllViews();
        this.addView(leftTextView);
        this.addView(rightTextView);
        this.invalidate();

        // The listener fields are initialised after super() returns and before the constructor
        // calls installUI, so both are non-null here.
        leftTextView.setOnClickListener(leftTextViewListener);
        rightTextView.setOnClickListener(rightTextViewListener);

    }

    /**
     * Unlike a click, this always notifies the listener, even when that side is already selected.
     */
    public void setDefaultSide(SideEnum side) {
        switch(side) {
            case LeftSide:
                leftTextView.setSelected(true);
                rightTextView.setSelected(false);
                setSelectedIndex(0);
                if (segmentListener!=null) {
                    segmentListener.onSegmentViewClick(leftTextView, 0);
                }
                break;
            case RightSide:
                leftTextView.setSelected(false);
                rightTextView.setSelected(true);
                setSelectedIndex(1);
                if (segmentListener!=null) {
                    segmentListener.onSegmentViewClick(rightTextView, 1);
                }
                break;
        }
    }

    public void setOnSegmentViewClickListener(onSegmentViewClickListener listener) {
        segmentListener = listener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /**
     * A click on the side that is already selected does nothing, so clicks notify the listener
     * only on a change.
     */
    OnClickListener leftTextViewListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v==leftTextView) {
                if (leftTextView.isSelected()==false) {
                    leftTextView.setSelected(true);
                    rightTextView.setSelected(false);
                    setSelectedIndex(0);
                    if(segmentListener!=null) {
                        segmentListener.onSegmentViewClick(leftTextView, 0);
                    }
                }
            }
        }
    };

    /**
     * Mirrors the left listener for index 1.
     */
    OnClickListener rightTextViewListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v==rightTextView) {
                if (rightTextView.isSelected()==false) {
                    leftTextView.setSelected(false);
                    rightTextView.setSelected(true);
                    setSelectedIndex(1);
                    if(segmentListener!=null) {
                        segmentListener.onSegmentViewClick(rightTextView, 1);
                    }
                }
            }
        }
    };

    /**
     * index is 0 for the left side and 1 for the right.
     */
    public interface onSegmentViewClickListener {
        public void onSegmentViewClick(View view, int index);
    }
}
