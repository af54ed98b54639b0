package ir.telvara.rayatabbas.items;

/**
 * A tag of a post: id, title and its number of posts.
 */
public class TagItems {

    int id;
    String title;
    int post_count;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPost_count() {
        return post_count;
    }

    public void setPost_count(int post_count) {
        this.post_count = post_count;
    }
}
