/*
 * Builds itself in the constructor: an EditText made from the same attributes fills the row, and a
 * 20dp clear icon follows it. updateClear recomputes the icon's visibility on focus changes, after
 * each text change, and when enabled changes. Tapping the icon empties the input, and the
 * resulting text change hides the icon again. The public methods pass text, hint, colour,
 * selection, watchers, enabled state, focus and clicks through to the inner input, so callers can
 * treat the row as one field.
 */
package com.rentedex.cmp.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.utils.DisplayUtil;

/**
 * An input with a clear button at its end, shown while the input has focus and text. The
 * layout's text attributes (hint, input type, text size and colour...) go to the input.
 */
public class ClearAbleEditText extends LinearLayout {
    private final EditText edit;
    private final ImageView clearIv;

    public ClearAbleEditText(Context context) {
        this(context, null);
    }

    public ClearAbleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Passing attrs on gives the inner input the layout's text attributes too.
        edit = new EditText(context, attrs);
        // The layout's id stays with this row only, not also with the inner input.
        edit.setId(NO_ID);
        // The layout's background and padding also apply to the row, so the input drops its own to
        // keep them from being drawn twice.
        edit.setBackground(null);
        edit.setPadding(0, 0, 0, 0);
        // Width 0 with weight 1: the input takes all the width the icon leaves.
        addView(edit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        clearIv = new ImageView(context);
        clearIv.setImageResource(R.drawable.ic_common_close);
        clearIv.setContentDescription(context.getString(R.string.common_cancel));
        int size = DisplayUtil.dip2px(20);
        addView(clearIv, new LayoutParams(size, size));
        // Setting "" fires afterTextChanged, which hides the icon.
        clearIv.setOnClickListener(v -> edit.setText(""));
        edit.setOnFocusChangeListener((v, hasFocus) -> updateClear());
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClear();
            }
        });
        // Sets the starting state, which is hidden because the new input has no focus yet.
        updateClear();
    }

    private void updateClear() {
        // All three must hold; for example, a disabled field with text and focus keeps the icon
        // hidden.
        clearIv.setVisibility(edit.isFocused() && edit.isEnabled() && edit.length() > 0 ? VISIBLE : GONE);
    }

    /** The colour resource of an input's text. */
    public static int getDefaultTextColorId() {
        return R.color.input_fc;
    }

    public EditText getEdit() {
        return edit;
    }

    public Editable getText() {
        return edit.getText();
    }

    public void setText(CharSequence text) {
        edit.setText(text);
    }

    public void setHint(CharSequence hint) {
        edit.setHint(hint);
    }

    public void setTextColor(int color) {
        edit.setTextColor(color);
    }

    public int getSelectionStart() {
        return edit.getSelectionStart();
    }

    public void setSelection(int index) {
        edit.setSelection(index);
    }

    /**
     * Watchers are added to the inner input, next to the row's own watcher that updates the icon.
     */
    public void addTextChangedListener(TextWatcher watcher) {
        edit.addTextChangedListener(watcher);
    }

    public void removeTextChangedListener(TextWatcher watcher) {
        edit.removeTextChangedListener(watcher);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        edit.setEnabled(enabled);
        // Checked again so that disabling the field hides the icon even while it has focus and
        // text.
        updateClear();
    }

    @Override
    public boolean isFocused() {
        // Focus is read from the inner input, where typing happens.
        return edit.isFocused();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Clicks go to the inner input, which fills most of the row; the icon keeps its own clear
        // action.
        edit.setOnClickListener(l);
    }
}
