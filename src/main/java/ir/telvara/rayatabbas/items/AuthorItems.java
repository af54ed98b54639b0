package ir.telvara.rayatabbas.items;

/**
 * The author of a post: id, profile URL and name.
 */
public class AuthorItems {

    int id;
    String url;
    String name;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
