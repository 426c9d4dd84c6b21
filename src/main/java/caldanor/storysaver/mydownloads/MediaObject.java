package caldanor.storysaver.mydownloads;

import android.graphics.Bitmap;

/**
 * One saved file in the downloads lists: its name, its size text and its full path. The lists
 * pass no thumbnail; the grid loads one from the path.
 */
public class MediaObject {
    private final String name, size, path;

    public MediaObject(String name, String size, String path, Bitmap thumbnail) {
        this.name = name;
        this.size = size;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }

    public String getPath() {
        return path;
    }
}
