/*
 * Moves record pictures to and from the backend as raw bytes through BackendApi.call, which adds
 * the stored session token. An upload reads the whole file into memory and sends it as image/jpeg.
 * A download decodes the returned bytes into a Bitmap. Backend failures pass through unchanged,
 * and two local codes cover unreadable files and undecodable images.
 */
package obvetra.application.evvolin.backend.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import obvetra.application.evvolin.backend.model.Image;

/** Record pictures on the backend. Synchronous calls: run them off the UI thread. */
public class ImageApi {

    /** Uploads a JPEG file; the result holds the new image's id. */
    public static BackendResult<Image> uploadActivityImage(File file) {
        byte[] bytes;
        try {
            // readAll closes the stream even when reading fails. A missing file throws
            // FileNotFoundException, an IOException, which becomes FILE_ERROR.
            bytes = BackendApi.readAll(new FileInputStream(file));
        } catch (IOException e) {
            return BackendResult.fail(new BackendError(BackendError.FILE_ERROR, e.toString()));
        }
        BackendResult<byte[]> res = BackendApi.call("POST", "images", bytes, "image/jpeg");
        if (!res.isOk()) {
            return BackendResult.fail(res.getBackendError());
        }
        return BackendResult.ok(BackendApi.sGson.fromJson(new String(res.getData(), StandardCharsets.UTF_8), Image.class));
    }

    /** Downloads the image with this id. */
    public static BackendResult<Bitmap> downloadImage(String id) {
        BackendResult<byte[]> res = BackendApi.call("GET", "images/" + id, null, null);
        if (!res.isOk()) {
            return BackendResult.fail(res.getBackendError());
        }
        // decodeByteArray returns null for bytes it cannot decode, including an empty body, and
        // that becomes INVALID_IMAGE.
        Bitmap bitmap = BitmapFactory.decodeByteArray(res.getData(), 0, res.getData().length);
        return bitmap != null ? BackendResult.ok(bitmap)
                : BackendResult.fail(new BackendError("INVALID_IMAGE", "Not an image: " + id));
    }
}
