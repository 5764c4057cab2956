/*
 * Holds the registered user's profile in the shape of registration_tab. It is built either empty
 * or with every field, and only the two unit fields can change afterwards. getName joins the two
 * names, and getAge works out the age in years from the stored birth date and the device clock.
 */
package com.talbetix.weight.tracker.objects;

import java.util.Calendar;

/**
 * The registered user. The birth month is 1-based. wUnit: 0 kg, 1 lbs. hUnit: 0 cm, 1 ft.
 */
public class User {
    private String firstname;
    private String lastname;
    private String gender;
    private String country;
    private int year;
    private int month;
    private int day;
    private int wUnit;
    private int hUnit;
    private String email;
    private String hash;

    /**
     * Leaves the strings null and the numbers 0, which RegistrationUtilDAO.GetUser returns when
     * nobody is registered.
     */
    public User() {
    }

    public User(String firstname, String lastname, String gender, String country, int year, int month, int day, int wUnit, int hUnit, String email, String hash) {
        this.firstname = firstname;
        this.lastname = lastname;
        this.gender = gender;
        this.country = country;
        this.year = year;
        this.month = month;
        this.day = day;
        this.wUnit = wUnit;
        this.hUnit = hUnit;
        this.email = email;
        this.hash = hash;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getName() {
        // On an empty User this gives "null null", because Java string concatenation prints a null
        // reference as "null".
        return firstname + " " + lastname;
    }

    public String getGender() {
        return gender;
    }

    public String getCountry() {
        return country;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getwUnit() {
        return wUnit;
    }

    public void setwUnit(int wUnit) {
        this.wUnit = wUnit;
    }

    public int gethUnit() {
        return hUnit;
    }

    public void sethUnit(int hUnit) {
        this.hUnit = hUnit;
    }

    public String getEmail() {
        return email;
    }

    public String getHash() {
        return hash;
    }

    /**
     * Whole years from the birth date to today. Before this year's birthday it is one less.
     */
    public int getAge() {
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so 1 is added to compare it with the 1-based birth month.
        int thisMonth = today.get(Calendar.MONTH) + 1;
        int thisDay = today.get(Calendar.DAY_OF_MONTH);
        int age = today.get(Calendar.YEAR) - year;
        // A year is taken off until the birthday comes round. For example, with birth month 6 day
        // 15, today in month 6 day 14 and a year difference of 34, the result is 33. On day 15 it
        // stays 34.
        if (thisMonth < month || (thisMonth == month && thisDay < day)) {
            age--;
        }
        return age;
    }
}
