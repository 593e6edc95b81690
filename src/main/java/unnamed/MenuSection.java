/*
 * A titled group of menu entries. addItem wraps each id, label and icon name in a MenuSectionItem
 * and appends it in insertion order. getItems returns the live list, so changes made through it
 * alter the section.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class MenuSection {

    private String title;
    private List<MenuSectionItem> items = new ArrayList<>();

    public MenuSection(String title) {
        this.title = title;
    }

    public void addItem(long id, String label, String iconName) {
        items.add(new MenuSectionItem(id, label, iconName));
    }

    public String getTitle() {
        return title;
    }

    public List<MenuSectionItem> getItems() {
        return items;
    }
}
