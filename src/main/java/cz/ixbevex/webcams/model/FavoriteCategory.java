package cz.ixbevex.webcams.model;

/**
 * A favourites list the user can put webcams in; selected marks it ticked in a form.
 */
public class FavoriteCategory {
    private final int id;
    private final String name;
    private boolean selected;

    public FavoriteCategory(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return name;
    }
}
