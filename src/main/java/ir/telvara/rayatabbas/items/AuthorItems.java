package ir.telvara.rayatabbas.items;

/**
 * The author of a post: id, profile URL and name.
 */
public class AuthorItems {

    int id;
    String url;
    String name;

    public void setId(int id) {
        this.id = id;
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
