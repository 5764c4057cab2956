package com.talbetix.weight.tracker.objects;

/**
 * A country row for the spinner: its shown name and its flag's drawable resource id.
 */
public class Country {
    private String name;
    private int flag;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
