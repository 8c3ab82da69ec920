package evvolin.imagepicker.model;

public class ImageFile {
    public String path;
    public String name;
    public long create_time;

    public ImageFile(String path, String name, long create_time) {
        this.path = path;
        this.name = name;
        this.create_time = create_time;
    }
}
