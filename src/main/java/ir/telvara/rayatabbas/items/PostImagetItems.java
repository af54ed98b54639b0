/*
 * Holds two image URLs for a post, a full-size one and a thumbnail, as plain fields with getters
 * and setters; both start null.
 */
package ir.telvara.rayatabbas.items;

public class PostImagetItems {

    String full_url;
    String thumbnail_url;

    public String getFull_url() {
        return full_url;
    }

    public void setFull_url(String full_url) {
        this.full_url = full_url;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }
}
