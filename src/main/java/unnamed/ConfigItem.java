/*
 * A plain holder filled by one of two constructors: the first sets id and json and leaves name
 * null and index 0, and the second sets name and index and leaves id and json null.
 */
package unnamed;

/**
 * A row of the server and subscription lists: its id and its JSON text, or, in the
 * picker's name list, a profile's name and its index in the stored list.
 */
public class ConfigItem {
    public Long id;
    public String json;
    public String name;
    public int index;

    public ConfigItem(Long id, String json) {
        this.id = id;
        this.json = json;
    }

    public ConfigItem(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }
}
