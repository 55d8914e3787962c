package cz.ixbevex.webcams.model;

/**
 * An image link found by the link analyzer.
 */
public class Link {
    private final String url;

    public Link(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return url;
    }
}
