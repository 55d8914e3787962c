package cz.ixbevex.webcams.model;

/**
 * One category tab: its type id, its title (null for favourite tabs) and its position.
 */
public class PagerTabBase {
    private final int typeId;
    private final String title;
    private int tabPosition;

    public PagerTabBase(int typeId, String title) {
        this.typeId = typeId;
        this.title = title;
    }

    public PagerTabBase(int typeId) {
        this(typeId, null);
    }

    public int getTypeId() {
        return typeId;
    }

    public String getTitle() {
        return title;
    }

    public int getTabPosition() {
        return tabPosition;
    }

    public void setTabPosition(int tabPosition) {
        this.tabPosition = tabPosition;
    }
}
