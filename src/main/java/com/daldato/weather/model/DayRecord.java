/*
 * Holds two lists of inner id strings for one date, proper and inproper, kept separately, with
 * their counts and a readable toString.
 */
package com.daldato.weather.model;

import java.util.ArrayList;

public class DayRecord {
    /**
     * Both lists start empty and only grow through the add methods; duplicate ids are kept.
     */
    private ArrayList inproperList = new ArrayList();
    private ArrayList properList = new ArrayList();

    public String date;

    public DayRecord() {

    }

    public void addProper(String innerId) {
        properList.add(innerId);
    }

    public void addInproper(String innerId) {
        inproperList.add(innerId);
    }

    public int properCount() {
        return properList.size();
    }

    public int inproperCount() {
        return inproperList.size();
    }

    /**
     * Returns the live list, so the caller's changes show up in the counts and in toString.
     */
    public ArrayList getProperList() {
        return properList;
    }

    public ArrayList getInproperList() {
        return inproperList;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("date: ").append(date).append(", ");
        builder.append("propers: ").append(properList).append(", ");
        builder.append("inpropers: ").append(inproperList);

        return builder.toString();
    }
}
