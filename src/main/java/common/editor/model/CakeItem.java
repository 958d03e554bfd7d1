package common.editor.model;

/**
 * One file of an extracted data folder (cake, cake_thumb or sticker): the folder it was listed
 * from and its absolute path.
 */
public class CakeItem {
    private final String folder;
    private final String path;

    public CakeItem(String folder, String path) {
        this.folder = folder;
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
