package com.talbetix.weight.ruler;

/**
 * Receives the value under the centre marker of a RulerValuePicker. selectedValue is the raw ruler
 * value in steps (cm, total inches for "ft", tenths for "kg" and "lbs"). remainValue and
 * remainValue2 split it: cm gives (cm, 0), ft gives (feet, inches), kg and lbs give (whole, tenths).
 */
public interface RulerValuePickerListener
{
    /** Called when the ruler settles: on release after a drag, and on setValue. */
    void onValueChange(int selectedValue, int remainValue, int remainValue2);

    /** Called on every move while the ruler is dragged, with the step nearest the marker. */
    void onIntermediateValueChange(int selectedValue, int remainValue, int remainValue2);
}
