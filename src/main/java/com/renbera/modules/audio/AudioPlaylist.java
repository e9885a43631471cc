/*
 * Holds the parts of a stream location read from a feed item's "playlist" object and joins them
 * into an https URL.
 */
package com.renbera.modules.audio;

public class AudioPlaylist {
    private String distribution_domain;
    private String bucket;
    private String container;
    private String playlist;

    public String getDistributionDomain() {
        return distribution_domain;
    }

    public void setDistributionDomain(String distribution_domain) {
        this.distribution_domain = distribution_domain;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getContainer() {
        return container;
    }

    public void setContainer(String container) {
        this.container = container;
    }

    public String getPlaylist() {
        return playlist;
    }

    public void setPlaylist(String playlist) {
        this.playlist = playlist;
    }

    /**
     * Returns null unless domain, container and playlist are all non-empty. Container and playlist
     * are joined with no separator, so any slash must be in playlist itself; bucket plays no part.
     */
    public String getURLString() {
        if (distribution_domain != null && container != null && playlist != null
                && !distribution_domain.isEmpty() && !container.isEmpty() && !playlist.isEmpty()) {
            return "https://" + distribution_domain + "/" + container + playlist;
        }
        return null;
    }
}
