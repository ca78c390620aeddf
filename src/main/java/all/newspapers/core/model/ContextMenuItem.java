package all.newspapers.core.model;

/**
 * One row of a context menu: its title and the drawable id of its icon.
 */
public class ContextMenuItem {
    private String title;
    private int icon;

    /**
     * Both values are stored as given, unchecked, and nothing changes them afterwards.
     */
    public ContextMenuItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
