package com.renbera.general.api;

/**
 * Pairs the record counts with the wall post list; both are null until set.
 */
public class PostWall {

	protected Count count;
	/**
	 * Set independently of count, so either can be null on its own.
	 */
	protected WallPostList wallPosts;
	/**
	 * @return the count
	 */
	public Count getCount() {
		return this.count;
	}
	/**
	 * @param count the count to set
	 */
	public void setCount(Count count) {
		this.count = count;
	}
	/**
	 * @return the wallPosts
	 */
	public WallPostList getWallPosts() {
		return this.wallPosts;
	}
	/**
	 * @param wallPosts the wallPosts to set
	 */
	public void setWallPosts(WallPostList wallPosts) {
		this.wallPosts = wallPosts;
	}
	
}
