/*
 * Inflates its row layout into itself and reads its layout attributes once, at construction. After
 * that, every getter and setter acts on the inner EditText, except the title, which is fixed once
 * set.
 */
package com.bellazo.ikettle.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bellazo.ikettle.R;

/**
 * One titled edit row, a sibling of TextLine and CheckLine. Title, hint and password mode (a
 * password row starts masked) come from the layout attributes lineTitle, lineHint and linePassword.
 */
public class EditLine extends FrameLayout {
	/**
	 * Used with setMaxWidth, so the value counts pixels.
	 */
	final static int LabelMaxWidth = LineViewConst.LineTitle_MaxLength;

	protected TextView txtTitle;
	protected EditText editValue;

	public EditLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public EditLine(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context cx, AttributeSet attrs) {
		// With attachToRoot set to true, the row's views go under this FrameLayout, so the
		// findViewById calls below find them.
		LayoutInflater.from(cx).inflate(R.layout.view_edit_line, this, true);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		editValue = (EditText) findViewById(R.id.editValue);

		TypedArray ta = cx.obtainStyledAttributes(attrs, R.styleable.EditLine);
		String title = ta.getString(R.styleable.EditLine_lineTitle);
		String hint = ta.getString(R.styleable.EditLine_lineHint);
		boolean isPassword = ta.getBoolean(R.styleable.EditLine_linePassword, false);
		// The values were copied out above, so the typed array can be returned to the pool before
		// they are used.
		ta.recycle();
		txtTitle.setText(title);
		editValue.setHint(hint);
		setIsPassoword(isPassword);
		txtTitle.setMaxWidth(LabelMaxWidth);
	}

	public String getText() {
		return editValue.getText().toString();
	}

	public void setText(String text) {
		editValue.setText(text);
	}

	/**
	 * Masks or shows the text; the cursor stays at the end.
	 */
	public void setIsPassoword(boolean isPassword) {
		// TYPE_CLASS_TEXT is combined with a variation: PASSWORD masks the characters and NORMAL
		// shows them.
		editValue.setInputType(InputType.TYPE_CLASS_TEXT | (isPassword ? InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_NORMAL));
		// Puts the cursor after the last character, for example at 6 for a six-letter text, so
		// typing appends.
		editValue.setSelection(editValue.length());
	}

	public void setEditable(boolean editable) {
		// The field is disabled rather than made read-only, so it also cannot take focus and takes
		// the disabled look.
		editValue.setEnabled(editable);
	}

	public void setEditMaxLength(int maxLength) {
		// Replaces any filters already on the field with this one length limit; the limit applies
		// to edits, so text that is already longer is not cut.
		editValue.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
	}
}
