/*
 * A settings row like ParameterSwitch, with an added sub-label under the main label. The switch is
 * the single source of state: taps on the row and setIsOn both call setChecked, and the switch's
 * checked-change listener stores the result in _isOn and then notifies the listener set through
 * setOnValueChange. The label and sub-label come from the ParameterSwitchDetail XML attributes.
 */
package com.quatador.stardrive.Ui.Misc;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatador.stardrive.R;

public class ParameterSwitchDetail extends LinearLayout {

    private TextView mText;
    private TextView mSubText;
    private SwitchCompat mSwitch;

    /**
     * Mirrors the switch's checked state and is written only by setIsOnPrivate.
     */
    private boolean _isOn;


    /**
     * Called with a null CompoundButton, so receivers should rely only on the boolean.
     */
    private CompoundButton.OnCheckedChangeListener _valueChange;


    public ParameterSwitchDetail(Context context) {
        super(context);
        init(context, null);
    }

    public ParameterSwitchDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ParameterSwitchDetail(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        inflate(context, R.layout.parameters_switch_detail, this);

        // A tap on the row toggles the state through setIsOn, based on the mirrored value.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setIsOn(!_isOn);
            }
        });

        mText = (TextView) findViewById(R.id.parameters_switch_detail_text);
        mSubText = (TextView) findViewById(R.id.parameters_switch_detail_subtext);
        mSwitch = (SwitchCompat) findViewById(R.id.parameters_switch_detail_switch);


        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setIsOnPrivate(isChecked);
            }
        });

        // _isOn is still false here, so the switch starts unchecked.
        mSwitch.setChecked(_isOn);

        if(attrs!=null)
        {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ParameterSwitchDetail, 0, 0);

            try
            {
                mText.setText(a.getString(R.styleable.ParameterSwitchDetail_label));
                // A missing sublabel attribute gives null, which leaves the sub-text empty.
                mSubText.setText(a.getString(R.styleable.ParameterSwitchDetail_sublabel));
            }
            finally
            {
                a.recycle();
            }
        }
    }

    public boolean isOn() {
        return _isOn;
    }

    /**
     * setChecked triggers the listener above when the state changes, so _valueChange is told once.
     */
    public void setIsOn(boolean isOn) {
        mSwitch.setChecked(isOn);
    }

    /**
     * Updates the mirror before notifying, so isOn returns the new value inside the callback.
     */
    private void setIsOnPrivate(boolean isOn) {
        _isOn = isOn;

        if(_valueChange !=null)
            _valueChange.onCheckedChanged(null, isOn);
    }

    /**
     * Replaces any earlier listener, and null disables notifications. It is not called for the
     * current state.
     */
    public void setOnValueChange(CompoundButton.OnCheckedChangeListener valueChange) {
        _valueChange = valueChange;
    }
}
