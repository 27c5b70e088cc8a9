/*
 * Shows a work mode's name and target temperature in an inflated layout of two texts;
 * attachWorkMode stores the mode and refreshes both texts, using placeholders when there is no
 * usual mode to show.
 */
package com.bellazo.ikettle.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellazo.ikettle.R;
import com.bellazo.ikettle.entity.WorkMode;

public class UsualModePanel extends LinearLayout implements
        IWorkModePanel {


    Context cx;
    Resources r;

    TextView txtModeName, txtTarget;

    /**
     * Degree Celsius suffix appended to every target text, the placeholder included.
     */
    static final String UNIT = "\u00B0C";

    public UsualModePanel(Context context) {
        super(context);
        init(context);
    }

    public UsualModePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UsualModePanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every constructor runs this, so both text views exist before attachWorkMode is called.
     */
    private void init(Context cx) {
        this.cx = cx;
        r = cx.getResources();
        LayoutInflater.from(cx).inflate(R.layout.home_mode_param_usual, this, true);
        txtModeName = (TextView) findViewById(R.id.txtModeName);
        txtTarget = (TextView) findViewById(R.id.txtTarget);
    }

    WorkMode mode;

    @Override
    public void attachWorkMode(WorkMode mode) {
        this.mode = mode;
        // A null mode and a free mode both show dashes, with the target reading --°C; otherwise a
        // getTT() of 80 reads 80°C.
        if (mode != null && !mode.isFreeMode()) {
            txtModeName.setText(mode.getName());
            txtTarget.setText(String.format("%s%s", mode.getTT(), UNIT));
        } else {
            txtModeName.setText("---");
            txtTarget.setText(String.format("%s%s", "--", UNIT));
        }
    }

}
