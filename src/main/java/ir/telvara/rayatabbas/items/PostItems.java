/*
 * Holds one post. Only title, thumbnail, content and comment_status have getters. id, url, type,
 * date and comment_count can be set from outside the package but read back only from within it.
 */
package ir.telvara.rayatabbas.items;

/**
 * A whole post as the post screen shows it; content is HTML.
 */
public class PostItems {

    int id;
    String url;
    String title;
    String type;
    String date;
    /**
     * In BrowseTest, post 101's thumbnail is the URL that tapping the post image passes to the
     * full-image screen.
     */
    String thumbnail;
    String content;
    int comment_count;
    /**
     * Kept as text. In BrowseTest, post 101 has the value "open", and it is handed to the comments
     * screen unchanged.
     */
    String comment_status;

    public void setId(int id) {
        this.id = id;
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

    public void setType(String type) {
        this.type = type;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public String getComment_status() {
        return comment_status;
    }

    public void setComment_status(String comment_status) {
        this.comment_status = comment_status;
    }
}
