/*
 * Pairs a Count with a WallPostList. Nothing ties the count to the list's size, and either field
 * may be null until set.
 */
package com.renbera.general.api;

public class WallPosts {

    protected Count count;
    protected WallPostList wallPosts;


    public Count getCount() {
        return count;
    }


    public void setCount(Count value) {
        this.count = value;
    }


    public WallPostList getWallPosts() {
        return wallPosts;
    }


    public void setWallPosts(WallPostList value) {
        this.wallPosts = value;
    }

}
