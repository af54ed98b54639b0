/*
 * Holds one post as a list row or slide shows it. Every field has a getter except url, which is
 * write-only from outside the package. The two thumbnail fields stay null for a post that never
 * gets them set.
 */
package ir.telvara.rayatabbas.items;

/**
 * A post in a list: small and medium thumbnail URLs are null until set.
 */
public class PostSumItems {

    int id;
    String url;
    String title;
    String date;
    String author;
    String smallThumbnail;
    /**
     * HomeTest expects posts without a medium thumbnail to be left out of the home slider.
     */
    String mediumThumbnail;

    public int getId() {
        return id;
    }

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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getSmallThumbnail() {
        return smallThumbnail;
    }

    public void setSmallThumbnail(String smallThumbnail) {
        this.smallThumbnail = smallThumbnail;
    }

    public String getMediumThumbnail() {
        return mediumThumbnail;
    }

    public void setMediumThumbnail(String mediumThumbnail) {
        this.mediumThumbnail = mediumThumbnail;
    }
}
