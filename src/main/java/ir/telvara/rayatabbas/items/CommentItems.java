/*
 * Holds one comment. Only name, content and date have getters, so code outside this package can
 * set id, parent and url but cannot read them back.
 */
package ir.telvara.rayatabbas.items;

/**
 * One comment of a post; content is HTML.
 */
public class CommentItems {

    int id;
    String name;
    int parent;
    String url;
    String content;
    /**
     * Kept as text. CommentsTest expects the form yyyy-MM-dd HH:mm:ss on screen, for example
     * 2016-03-01 22:00:00.
     */
    String date;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
