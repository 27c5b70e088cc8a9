/*
 * Builds a single settings-style row from an inflated layout holding a title, a value, an arrow
 * and a divider, all configured from XML attributes. A tap on the inner panel reaches the
 * registered callback with the current value text, but only for rows declared clickable.
 */
package com.bellazo.ikettle.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bellazo.ikettle.R;

public class TextLine extends FrameLayout implements View.OnClickListener {
    /**
     * Title max width used when the XML omits lineLabelMaxWidth.
     */
    static final int LabelMaxWidth = LineViewConst.LineTitle_MaxLength;

    /**
     * Receives the whole TextLine, not the inner panel, plus the value text at tap time.
     */
    public interface OnClickCallback {
        public void onClick(View v, String text);
    }

    protected OnClickCallback callback;

    public TextLine(Context context) {
        super(context);
    }

    public TextLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TextLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    protected View pnlLine, imgArrow, split;
    protected TextView txtTitle, txtValue;
    protected boolean clickable;

    /**
     * Inflating with attachToRoot true makes the layout's views children of this FrameLayout, so
     * findViewById finds them; absent attributes default to a shown divider and a clickable row.
     */
    private void init(Context cx, AttributeSet attrs) {
        LayoutInflater.from(cx).inflate(R.layout.view_text_line, this, true);

        pnlLine = findViewById(R.id.pnlLine);
        imgArrow = findViewById(R.id.imgArrow);
        split = findViewById(R.id.split);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtValue = (TextView) findViewById(R.id.txtValue);

        pnlLine.setOnClickListener(this);

        TypedArray ta = cx.obtainStyledAttributes(attrs, R.styleable.TextLine);
        boolean showSplit = ta.getBoolean(R.styleable.TextLine_lineShowSplit, true);
        clickable = ta.getBoolean(R.styleable.TextLine_lineClickable, true);
        String title = ta.getString(R.styleable.TextLine_lineTitle);
        String value = ta.getString(R.styleable.TextLine_lineValue);
        int lblMaxWidth = ta.getInt(R.styleable.TextLine_lineLabelMaxWidth, LabelMaxWidth);
        ta.recycle();

        split.setVisibility(showSplit ? View.VISIBLE : View.GONE);
        txtTitle.setText(title);
        txtTitle.setMaxWidth(lblMaxWidth);
        txtValue.setText(value);
        // A non-clickable row both ignores taps and hides the arrow.
        pnlLine.setClickable(clickable);
        imgArrow.setVisibility(clickable ? View.VISIBLE : View.GONE);
    }

    public void setTitle(String title) {
        txtTitle.setText(title);
    }

    public void setShowSplit(boolean isShowSplit) {
        split.setVisibility(isShowSplit ? View.VISIBLE : View.GONE);
    }

    public void setOnClickCallback(OnClickCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Checking clickable here too means a non-clickable row never fires the callback; with no
        // callback set the tap is dropped.
        if (v.getId() == R.id.pnlLine && clickable) {
            if (callback != null) {
                callback.onClick(this, getText());
            }
        }
    }

    /**
     * Returns the value text, not the title.
     */
    public String getText() {
        return txtValue.getText().toString();
    }

    public void setText(String value) {
        txtValue.setText(value);
    }

}
