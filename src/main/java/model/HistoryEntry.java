package model;

/**
 * One row of the history table; date is dd/MM/yyyy.
 */
public class HistoryEntry {
    public int id;
    public String date;
}
