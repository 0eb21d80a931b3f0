package com.zaldavio.dev;

/**
 * A received push message as stored in the local database: title, text and the date it arrived.
 */
public class Notification {

    /**
     * Stays 0 until setId is called.
     */
    int id;
    /**
     * The misspelling "tittle" runs through the constructor, setter and getter alike.
     */
    String tittle;
    String message;
    String date;

    // constructors
    public Notification() {

    }

    public Notification(String tittle, String message, String date) {
        this.tittle = tittle;
        this.message = message;
        this.date = date;
    }

    public void setId(int id) {this.id = id;}

    public void setTittle(String tittle) {this.tittle = tittle;}

    public void setMessage(String message) {this.message = message;}

    public void setDate(String date) {this.date = date;}

    /**
     * Stored as int and widened to long on return.
     */
    public long getId(){return this.id;}

    public String getTittle(){return this.tittle;}

    public String getMessage(){return this.message;}

    public String getDate(){return this.date;}
}
