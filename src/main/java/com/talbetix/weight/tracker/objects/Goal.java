/*
 * Describes a weight goal: a start date and weight and a target date and weight, each weight kept
 * in both kg and lbs. From these it derives elapsed-time and weight-progress figures.
 * getProgressKg and getProgressLbs give the direction from the sign of start minus target:
 * positive means losing, negative means gaining. getWeightPrecentage and getWeightText use that
 * sign to compare a DataItem reading against the start and target, clamping to 0 or 100 percent,
 * or to 0 remaining. Time figures compare the start date, today's date and the target date in
 * whole days.
 */
package com.talbetix.weight.tracker.objects;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Goal {
    private int year;
    private int month;
    private int day;
    private float kg;
    private float lbs;
    private float targetKg;
    private float targetLbs;
    private int targetYear;
    private int targetMonth;
    private int targetDay;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }
    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }
    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }
    public float getKg() {
        return kg;
    }

    public void setKg(float kg) {
        this.kg = kg;
    }
    public float getLbs() {
        return lbs;
    }

    public void setLbs(float lbs) {
        this.lbs = lbs;
    }
    public float getTargetKg() {
        return targetKg;
    }

    public void setTargetKg(float targetKg) {
        this.targetKg = targetKg;
    }
    public float getTargetLbs() {
        return targetLbs;
    }

    public void setTargetLbs(float targetLbs) {
        this.targetLbs = targetLbs;
    }
    public int getTotalDays(){
        Calendar calendar1 = new GregorianCalendar(getYear(), getMonth() -1, getDay());
        Calendar calendar2 = new GregorianCalendar(getTargetYear(), getTargetMonth() -1, getTargetDay());
        // Millisecond difference rounded to whole days, as a daylight-saving shift in between can
        // make the span an hour short or long. A target before the start gives a negative count.
        return (int) Math.round((calendar2.getTimeInMillis() - calendar1.getTimeInMillis()) / (24*60*60*1000.0));
    }
    public int getDaysRemaining(){
        // Only today's year, month and day are copied into calendar1, so it sits at midnight like
        // the target and the difference comes out in whole days.
        Calendar tmpCalendar = new GregorianCalendar();
        Calendar calendar1 = new GregorianCalendar(tmpCalendar.get(Calendar.YEAR), tmpCalendar.get(Calendar.MONTH) , tmpCalendar.get(Calendar.DAY_OF_MONTH));
        Calendar calendar2 = new GregorianCalendar(getTargetYear(), getTargetMonth() -1, getTargetDay());
        // Goes negative once the target date has passed, and is 0 on the target day itself.
        return (int) Math.round((calendar2.getTimeInMillis() - calendar1.getTimeInMillis()) / (24*60*60*1000.0));
    }
    public int getTimePrecentage(){
        // A start and target on the same day would divide by zero, so that case reports 100.
        if(getTotalDays() != 0){
            // Elapsed days over total days, truncated by integer division: total 30 and remaining
            // 12 give 18*100/30 = 60. It rises above 100 after the target date and is negative
            // before the start date.
            return (getTotalDays() - getDaysRemaining())*100/getTotalDays();
        }
        else{
            return 100;
        }
    }
    public boolean isValid(){
        // True from any day up to and including the target date, regardless of weight.
        return getDaysRemaining() >= 0;
    }

    public int getWeightPrecentage(int UnitType, DataItem ResultItem){
        // 0 selects kg, and any other value selects lbs.
        if(UnitType == 0){//kg
            // A positive progress means the target is below the start; being at or above the start
            // counts as no progress.
            if(getProgressKg() > 0 && ResultItem.getKg() >= getKg()){//losing weight
                return 0;
            }
            else if(getProgressKg() > 0 && ResultItem.getKg() <= getTargetKg()){//losing weight
                return 100;
            }
            else if(getProgressKg() < 0 && ResultItem.getKg() <= getKg()){//gaining weight
                return 0;
            }
            else if(getProgressKg() < 0 && ResultItem.getKg() >= getTargetKg()){//gaining weight
                return 100;
            }
            else {
                return (int)(100*(ResultItem.getKg() - getKg()) / (getTargetKg() - getKg()));
            }
        }
        else{//lbs
            if(getProgressLbs() > 0 && ResultItem.getLbs() >= getLbs()){//losing weight
                return 0;
            }
            else if(getProgressLbs() > 0 && ResultItem.getLbs() <= getTargetLbs()){//losing weight
                return 100;
            }
            else if(getProgressLbs() < 0 && ResultItem.getLbs() <= getLbs()){//gaining weight
                return 0;
            }
            else if(getProgressLbs() < 0 && ResultItem.getLbs() >= getTargetLbs()){//gaining weight
                return 100;
            }
            else  {
                return (int)(100*(ResultItem.getLbs() - getLbs()) / (getTargetLbs() - getLbs()));
            }
        }
    }

    public float getWeightText(int UnitType, DataItem ResultItem){
        if(UnitType == 0){//kg
            // Every non-reached case returns the same target-minus-current difference; only the
            // reached-target cases differ, returning 0.
            if(getProgressKg() > 0 && ResultItem.getKg() >= getKg()){//losing weight
                // For a loss this is negative: target 70 and reading 76 give -6.0.
                return GetRoundedFloatValue(getTargetKg() - ResultItem.getKg());
            }
            else if(getProgressKg() > 0 && ResultItem.getKg() <= getTargetKg()){//losing weight
                return 0.0f;
            }
            else if(getProgressKg() < 0 && ResultItem.getKg() <= getKg()){//gaining weight
                // For a gain the difference is positive, for example target 80 and reading 74 give
                // 6.0.
                return GetRoundedFloatValue(getTargetKg() - ResultItem.getKg());
            }
            else if(getProgressKg() < 0 && ResultItem.getKg() >= getTargetKg()){//gaining weight
                return 0.0f;
            }
            else {
                return GetRoundedFloatValue(getTargetKg() - ResultItem.getKg()) ;
            }
        }
        else{//lbs
            if(getProgressLbs() > 0 && ResultItem.getLbs() >= getLbs()){//losing weight
                return GetRoundedFloatValue(getTargetLbs() - ResultItem.getLbs());
            }
            else if(getProgressLbs() > 0 && ResultItem.getLbs() <= getTargetLbs()){//losing weight
                return 0.0f;
            }
            else if(getProgressLbs() < 0 && ResultItem.getLbs() <= getLbs()){//gaining weight
                return GetRoundedFloatValue(getTargetLbs() - ResultItem.getLbs());
            }
            else if(getProgressLbs() < 0 && ResultItem.getLbs() >= getTargetLbs()){//gaining weight
                return 0.0f;
            }
            else  {
                return GetRoundedFloatValue(getTargetLbs() - ResultItem.getLbs()) ;
            }
        }
    }

    public float getProgressKg() {
        // Positive when the target is below the start (losing), negative when above (gaining), and
        // zero when they are equal.
        return getKg()- getTargetKg() ;
    }

    public float getProgressLbs() {
        return getLbs() - getTargetLbs() ;
    }

    public int getTargetYear() {
        return targetYear;
    }

    public void setTargetYear(int targetYear) {
        this.targetYear = targetYear;
    }
    public int getTargetMonth() {
        return targetMonth;
    }

    public void setTargetMonth(int targetMonth) {
        this.targetMonth = targetMonth;
    }
    public int getTargetDay() {
        return targetDay;
    }

    public void setTargetDay(int targetDay) {
        this.targetDay = targetDay;
    }

    //rounds a float to one decimal digit
    private float GetRoundedFloatValue(float value){
        // Rounds to one decimal half-up via Math.round: -6.04 becomes -60.4, then -60, then -6.0.
        float rounded = (Math.round(value * 10.0f))/10.0f ;
        return rounded;
    }
}
