/*
 * EditText that takes up to 6 digits and draws them as a row of equal boxes with a dot in each
 * filled box, hiding the typed digits, the cursor and the default background.
 */
package com.ixtalor.sdk.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 6位数字支付密码输入框，每位一个方框，已输入的位显示圆点
 */
public class CustomPasswordInputView extends EditText {
    private static final int LENGTH = 6;

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomPasswordInputView(Context context) {
        this(context, null);
    }

    public CustomPasswordInputView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public CustomPasswordInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CustomPasswordInputView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Number keypad with the password variation; the LengthFilter drops input past 6 digits,
        // so at most 6 dots are drawn.
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        setCursorVisible(false);
        // No long-click, so the text selection and paste menu does not open.
        setLongClickable(false);
        setBackground(null);
        float density = getResources().getDisplayMetrics().density;
        boxPaint.setStyle(Paint.Style.STROKE);
        // Box lines are 1 dp wide.
        boxPaint.setStrokeWidth(density);
        boxPaint.setColor(Color.parseColor("#D8D8D8"));
        dotPaint.setColor(Color.parseColor("#333333"));
    }

    /**
     * @return 已输入的数字，不为null
     */
    public String getPasswordString() {
        return getText().toString();
    }

    /**
     * Draws the boxes and dots instead of the text.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // No super.onDraw, so the EditText never paints its text.
        float stroke = boxPaint.getStrokeWidth();
        // Inset by half a stroke so outer lines are not clipped: width 600 with stroke 3 gives
        // boxes 99.5 wide from 1.5 to 598.5, lines reaching 0 and 600.
        float boxWidth = (getWidth() - stroke) / LENGTH;
        float height = getHeight();
        for (int i = 0; i < LENGTH; i++) {
            float left = stroke / 2 + i * boxWidth;
            canvas.drawRect(left, stroke / 2, left + boxWidth, height - stroke / 2, boxPaint);
        }
        int typed = length();
        for (int i = 0; i < typed; i++) {
            // Dot centred in box i, with a radius one eighth of the box's smaller side.
            canvas.drawCircle(stroke / 2 + (i + 0.5f) * boxWidth, height / 2,
                    Math.min(boxWidth, height) / 8, dotPaint);
        }
    }
}
