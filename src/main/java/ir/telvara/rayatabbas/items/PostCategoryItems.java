/*
 * Holds one category. description and parentId have setters only, while id, title and post_count
 * can also be read back.
 */
package ir.telvara.rayatabbas.items;

/**
 * A category: id, title, description, parent category id and its number of posts.
 */
public class PostCategoryItems {

    int id;
    String title;
    String description;
    int parentId;
    /**
     * The number of posts in the category. For example, the Ceremonies category has a post_count
     * of 7 and shows seven posts.
     */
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

    public void setDescription(String description) {
        this.description = description;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getPost_count() {
        return post_count;
    }

    public void setPost_count(int post_count) {
        this.post_count = post_count;
    }
}
