package unnamed;

/**
 * One entry of a MenuSection. The icon name is the name of a theme attribute.
 */
public class MenuSectionItem {

    private long id;
    private String label;
    private String iconName;

    public MenuSectionItem(long id, String label, String iconName) {
        this.id = id;
        this.label = label;
        this.iconName = iconName;
    }

    public long getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getIconName() {
        return iconName;
    }
}
