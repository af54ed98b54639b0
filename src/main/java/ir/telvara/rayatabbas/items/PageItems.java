/*
 * Holds one page. id, url and date have setters only, so code outside this package can read back
 * just the title and the content.
 */
package ir.telvara.rayatabbas.items;

/**
 * A page: id, URL, title, HTML content and date.
 */
public class PageItems {

    int id;
    String url;
    String title;
    String content;
    String date;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
