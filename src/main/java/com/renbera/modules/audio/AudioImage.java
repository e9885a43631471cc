/*
 * Holds where one audio image is stored: domain, bucket, container and file name, each settable.
 * getURLString builds an https address from domain, container and image; bucket plays no part in
 * it.
 */
package com.renbera.modules.audio;

public class AudioImage {
    private String distribution_domain;
    private String bucket;
    private String container;
    private String image;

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getURLString() {
        if (distribution_domain != null && container != null && image != null
                && !distribution_domain.isEmpty() && !container.isEmpty() && !image.isEmpty()) {
            // Only a '/' after the domain is added, not one between container and image, so
            // container "c" and image "/a.jpg" give the path "c/a.jpg".
            return "https://" + distribution_domain + "/" + container + image;
        }
        // Any of the three parts being null or empty gives null instead of a partial address.
        return null;
    }
}
