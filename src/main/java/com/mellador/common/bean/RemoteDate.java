package com.mellador.common.bean;

/**
 * Holiday calendar, dates as yyyy-MM-dd: holidays, and special_date for make-up workdays.
 */
public class RemoteDate {
    public String[] holidays;
    public String[] special_date;
}
