/*
 * A settings row made of a text label and an optional arrow icon. The parameters_row layout is
 * inflated into this LinearLayout. When the view is built from XML, the label text, label color
 * (black by default) and arrow visibility (shown by default) come from the ParameterButton
 * attributes.
 */
package com.quatador.stardrive.Ui.Misc;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatador.stardrive.R;

public class ParameterButton extends LinearLayout {

    private TextView mText;
    private ImageView mArrow;

    public ParameterButton(Context context) {
        super(context);
        init(context, null);
    }

    public ParameterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ParameterButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        inflate(context, R.layout.parameters_row, this);

        mText = (TextView)  findViewById(R.id.parameters_row_text);
        mArrow = (ImageView)  findViewById(R.id.parameters_row_arrow);
        // A row created in code has no attributes, so its label and arrow keep the layout's
        // defaults.
        if(attrs!=null)
        {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ParameterButton, 0, 0);

            try
            {
                // Context.getColor exists only from API 23 (M). Older versions fall back to
                // Resources.getColor for the same black default.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mText.setTextColor(a.getColor(R.styleable.ParameterButton_labelColor, context.getColor(R.color.black)));
                }
                else
                {
                    mText.setTextColor(a.getColor(R.styleable.ParameterButton_labelColor, getResources().getColor(R.color.black)));
                }
                mText.setText(a.getString(R.styleable.ParameterButton_label));
                if(a.getBoolean(R.styleable.ParameterButton_showArrow,true))
                    mArrow.setVisibility(VISIBLE);
                else
                    mArrow.setVisibility(GONE);
            }
            finally
            {
                // The TypedArray is recycled in finally, so it is released even if reading an
                // attribute throws.
                a.recycle();
            }
        }
    }
}
