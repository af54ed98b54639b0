/*
 * Holds one attachment as plain fields with a getter and setter for each. The fields are
 * package-private, so classes in this package may also read or write them directly.
 */
package ir.telvara.rayatabbas.items;

/**
 * One attachment of a post: its id, file URL, title, parent post and MIME type.
 */
public class AttachmentItems {

    int id;
    String url;
    String title;
    /**
     * In the lookups BrowseTest checks, parent equals the post id the attachments were fetched
     * for, for example 101.
     */
    int parent;
    /**
     * Holds strings such as audio/mpeg, video/mp4 or image/jpeg, as the attachment lookup test
     * expects.
     */
    String mime_type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getParent() {
        return parent;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }

    public String getMime_type() {
        return mime_type;
    }

    public void setMime_type(String mime_type) {
        this.mime_type = mime_type;
    }
}
