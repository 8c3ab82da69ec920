package obvetra.application.evvolin.model;

/**
 * A record's picture: either an image already on the server (by id) or a local file.
 */
public class ImageInfo {
    private final boolean mIsServerImage;
    private final String mServerImageId;
    private final String mLocalImagePath;

    public ImageInfo(boolean isServerImage, String serverImageId, String localImagePath) {
        mIsServerImage = isServerImage;
        mServerImageId = serverImageId;
        mLocalImagePath = localImagePath;
    }

    public boolean isSeverImage() {
        return mIsServerImage;
    }

    public String getServerImageId() {
        return mServerImageId;
    }

    public String getLocalImagePath() {
        return mLocalImagePath;
    }
}
