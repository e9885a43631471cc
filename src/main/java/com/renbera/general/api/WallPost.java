/*
 * Plain data holder for one wall post, with each field reached through a getter and setter pair
 * that stores or returns it as given. Names, timestamp, body, record and fbId are kept as strings,
 * while links and images sit in a UrlList and a PictureThumbs.
 */
package com.renbera.general.api;

public class WallPost {


    protected String record;
    protected String fname;
    protected String lname;
    /**
     * Stored as raw text: nothing here parses it or checks its format, so sorting or comparing
     * posts by time needs parsing elsewhere.
     */
    protected String postTimestamp;
    protected String postBody;
    protected String fbId;
    protected UrlList urls;
    protected PictureThumbs images;


    public String getRecord() {
        return record;
    }


    public void setRecord(String value) {
        this.record = value;
    }


    public String getFname() {
        return fname;
    }


    public void setFname(String value) {
        this.fname = value;
    }

    public String getLname() {
        return lname;
    }


    public void setLname(String value) {
        this.lname = value;
    }


    public String getPostTimestamp() {
        return postTimestamp;
    }


    public void setPostTimestamp(String value) {
        this.postTimestamp = value;
    }


    public String getPostBody() {
        return postBody;
    }


    public void setPostBody(String value) {
        this.postBody = value;
    }


    public String getFbId() {
        return fbId;
    }


    public void setFbId(String value) {
        this.fbId = value;
    }


    public UrlList getUrls() {
        return urls;
    }


    public void setUrls(UrlList value) {
        // Setters take the reference as given, including null, with no checks or copying.
        this.urls = value;
    }


    public PictureThumbs getImages() {
        return images;
    }


    public void setImages(PictureThumbs value) {
        this.images = value;
    }

}
