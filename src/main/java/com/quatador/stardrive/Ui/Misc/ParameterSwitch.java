/*
 * A settings row with a label and a switch that reports on/off changes. Every state change goes
 * through the switch: setIsOn and a click on the row both call setChecked, and the switch's
 * checked-change listener copies the new state into _isOn and then notifies the listener set with
 * setOnValueChange. The label text comes from the ParameterSwitch XML attribute when one is given.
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

public class ParameterSwitch extends LinearLayout {

    private TextView mText;
    private SwitchCompat mSwitch;

    /**
     * Mirrors the switch's checked state. Only setIsOnPrivate writes it, from the switch's
     * listener.
     */
    private boolean _isOn;
    private Context context;

    /**
     * Called with a null CompoundButton and the new state, so receivers should use only the
     * boolean.
     */
    private CompoundButton.OnCheckedChangeListener _valueChange;


    public ParameterSwitch(Context context) {
        super(context);
        init(context, null);
    }

    public ParameterSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ParameterSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        inflate(context, R.layout.parameters_switch, this);

        // A tap anywhere on the row flips the state, using the mirrored _isOn as the current
        // value.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setIsOn(!_isOn);
            }
        });

        mText = (TextView)  findViewById(R.id.parameters_switch_text);
        mSwitch = (SwitchCompat)  findViewById(R.id.parameters_switch_switch);

        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setIsOnPrivate(isChecked);
            }
        });

        // State changes are handled by the checked-change listener
        mSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // _isOn still holds its default of false here, so the switch starts unchecked.
        mSwitch.setChecked(_isOn);

        if(attrs!=null)
        {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ParameterSwitch, 0, 0);

            try
            {
                mText.setText(a.getString(R.styleable.ParameterSwitch_label));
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
     * setChecked calls the checked-change listener when the state actually changes, so
     * _valueChange receives the value once.
     */
    public void setIsOn(boolean isOn) {
        mSwitch.setChecked(isOn);
    }

    public TextView getmText() {
        return mText;
    }

    /**
     * Replaces only the stored reference. The label shown in the inflated layout is not changed.
     */
    public void setmText(TextView mText) {
        this.mText = mText;
    }

    public SwitchCompat getmSwitch() {
        return mSwitch;
    }

    /**
     * Later setIsOn calls act on the new switch. _isOn follows it only if that switch reports its
     * changes through setIsOnPrivate, and the listener attached in init stays on the old switch.
     */
    public void setmSwitch(SwitchCompat mSwitch) {
        this.mSwitch = mSwitch;
    }

    /**
     * Runs for every checked change, whether it comes from user input or from setIsOn. It updates
     * the state first, so isOn already returns the new value inside the callback.
     */
    private void setIsOnPrivate(boolean isOn) {
        _isOn = isOn;

        if(_valueChange !=null)
            _valueChange.onCheckedChanged(null, isOn);
    }

    /**
     * Replaces any previous listener, and null stops notifications. It does not fire for the
     * current state.
     */
    public void setOnValueChange(CompoundButton.OnCheckedChangeListener valueChange) {
        _valueChange = valueChange;
    }
}
