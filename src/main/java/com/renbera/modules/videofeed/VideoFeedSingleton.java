/*
 * Keeps one process-wide instance whose fields carry the current video selection and feed settings
 * from one activity to the next. A screen stores its choice with a setter before starting the next
 * activity, and that activity reads it back in onCreate. The values last only as long as the
 * process.
 */
package com.renbera.modules.videofeed;

/**
 * VideoFeedSingleton
 * 
 * Singleton used for passing data between the different activity classes that manage the display the various video feeds
 *
 */

public class VideoFeedSingleton {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final VideoFeedSingleton holder = new VideoFeedSingleton();

    /**
     * Read by VideoFeedDisplayActivity in onCreate. Null there leaves its player and details
     * empty.
     */
    private VideoFeedItem selectedVideoFeedItem;
    private VideoFeedContainer selectedVideoFeedContainer;
    private VideoFeedConfig videoFeedConfig;

    /**
     * getInstance()
     *
     * @return The singleton instance
     */
    public static VideoFeedSingleton getInstance() {
        return holder;
    }

    public VideoFeedItem getSelectedVideoFeedItem() {
        return selectedVideoFeedItem;
    }

    public void setSelectedVideoFeedItem(VideoFeedItem selectedVideoFeedItem) {
        this.selectedVideoFeedItem = selectedVideoFeedItem;
    }

    public VideoFeedContainer getSelectedVideoFeedContainer() {
        return selectedVideoFeedContainer;
    }

    public void setSelectedVideoFeedContainer(VideoFeedContainer selectedVideoFeedContainer) {
        this.selectedVideoFeedContainer = selectedVideoFeedContainer;
    }

    public VideoFeedConfig getVideoFeedConfig() {
        return videoFeedConfig;
    }

    public void setVideoFeedConfig(VideoFeedConfig videoFeedConfig) {
        this.videoFeedConfig = videoFeedConfig;
    }

}
