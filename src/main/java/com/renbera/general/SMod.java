package com.renbera.general;

public class SMod {

    /**
     * Holds two identifiers: the int id, set only through setId, and the string mId, set by the
     * constructor or setID. getId and getID return different fields.
     */
    int id;
    String mId;
    String mName;

    // Empty constructor
    public SMod(){

    }

    // constructor
    public SMod(String id, String name){
        this.mId = id;
        this.mName = name;
    }

    // getting ID
    public int getId(){
        return this.id;
    }

    // setting id
    public void setId(int id){
        this.id = id;
    }

    // getting ID
    public String getID(){
        return this.mId;
    }

    // setting id
    public void setID(String id){
        this.mId = id;
    }

    // getting name
    public String getModName(){
        return this.mName;
    }

    // setting name
    public void setModName(String name){
        this.mName = name;
    }
}
