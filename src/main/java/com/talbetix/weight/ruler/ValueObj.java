/*
 * Carries four integers as a plain data holder; each has its own getter and setter, and none of
 * the setters checks its input or changes another field.
 */
package com.talbetix.weight.ruler;

public class ValueObj
{
    /**
     * All four fields start at zero until they are set, and nothing keeps them consistent with
     * each other.
     */
    private int valueUnits;
    private int actualValue;
    private int decimalValue;
    private int roundedValue;

    public int getValueUnits()
    {
        return valueUnits;
    }

    public void setValueUnits(int valueUnits)
    {
        this.valueUnits = valueUnits;
    }

    public int getActualValue()
    {
        return actualValue;
    }

    public void setActualValue(int actualValue)
    {
        this.actualValue = actualValue;
    }

    public int getDecimalValue()
    {
        return decimalValue;
    }

    public void setDecimalValue(int decimalValue)
    {
        this.decimalValue = decimalValue;
    }

    public int getRoundedValue()
    {
        return roundedValue;
    }

    public void setRoundedValue(int roundedValue)
    {
        this.roundedValue = roundedValue;
    }
}
