/*
 * Holds one dated weight entry, with a height and a weight each kept in two units, and derives
 * display strings, BMI and date values from those fields. The date is kept as separate year, month
 * (1-based) and day fields. getDate, getDateKey1Back and getDate1Back convert it into a Calendar.
 * getCreatedOn and getDateKey turn it into a zero-padded text and a sortable yyyymmdd integer. BMI
 * and the rounding helper use only kg and cm, never the lbs or ft fields.
 */
package com.talbetix.weight.tracker.objects;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DataItem implements Serializable {
    private int year;
    private int month;
    private int day;
    private int cm;
    private int ft;
    private float kg;
    private float lbs;
    private float progressKg;
    private float progressLbs;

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

    public int getCm() {
        return cm;
    }

    public void setCm(int cm) {
        this.cm = cm;
    }

    public int getFt() {
        return ft;
    }

    public void setFt(int ft) {
        this.ft = ft;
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

    public String getHeightCm(){
        return String.valueOf(getCm()) + " cm";
    }

    public String getHeightFt(){
        // ft is split by integer division and remainder by 12, so a value of 70 gives "5' 10\"".
        return String.valueOf(getFt()/12) + "' " + String.valueOf(getFt()%12) + "\"";
    }

    public String getWeightKg(){
        return String.valueOf(getKg()) + " kg";
    }

    public String getWeightLbs(){
        return String.valueOf(getLbs()) + " Lbs";
    }

    public float getBMIValue(){
        // 10000 scales cm² to m²; kg 70 and cm 175 give 700000/30625 = 22.857, rounded to 22.9.
        // The math is float, so cm of zero gives no exception.
        return GetRoundedFloatValue( 10000*getKg() / (getCm() * getCm() * 1.0f) );
    }

    public String getCreatedOn(){
        // Month and day are zero-padded, so month 3 and day 7 end in "-03-07".
        return String.valueOf(getYear()) + "-" + String.format("%02d", getMonth()) + "-" + String.format("%02d", getDay());
    }

    public Calendar getDate(){
        // The new calendar starts at the current time, and only year, month and day are replaced,
        // so the time-of-day fields keep the current clock values.
        Calendar calendar = new GregorianCalendar();
        // Calendar months are 0-based while month here is 1-based, hence the -1.
        calendar.set(getYear(), getMonth() - 1, getDay());
        return calendar;
    }
    public int getDateKey(){
        // Packs the date as yyyymmdd, so numeric order matches date order as long as month and day
        // stay within 1-31.
        return getYear()*10000 + getMonth()* 100 + getDay();
    }

    public int getDateKey1Back(){
        Calendar calendar = new GregorianCalendar();
        calendar.set(getYear(), getMonth() - 1, getDay());
        // Calendar arithmetic handles month and year rollover, so day 1 of month 3 steps back to
        // the last day of month 2.
        calendar.add(Calendar.DAY_OF_MONTH, -1);

        // Repacks the stepped-back date in the same yyyymmdd form as getDateKey, adding 1 back to
        // the 0-based month.
        return calendar.get(Calendar.YEAR)*10000 + (calendar.get(Calendar.MONTH)+1)* 100 + calendar.get(Calendar.DAY_OF_MONTH);
    }

    public Calendar getDate1Back(){
        Calendar calendar = new GregorianCalendar();
        calendar.set(getYear(), getMonth() - 1, getDay());
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return calendar;
    }

    public float getProgressKg() {
        return progressKg;
    }

    public void setProgressKg(float progressKg) {
        this.progressKg = progressKg;
    }

    public float getProgressLbs() {
        return progressLbs;
    }

    public void setProgressLbs(float progressLbs) {
        this.progressLbs = progressLbs;
    }
    public DataItem () {
    }

        /**
         * Sets only the date; height, weights and progress stay zero until set.
         */
        public DataItem(int iyear, int imonth, int iday){
        year = iyear;
        month = imonth;
        day = iday;
    }

    //rounds a float to one decimal digit
    private float GetRoundedFloatValue(float value){
        // Scaling by 10 before Math.round keeps one decimal: 22.857 becomes 228.57, then 229, then
        // 22.9.
        float rounded = (Math.round(value * 10.0f))/10.0f ;
        return rounded;
    }
}
