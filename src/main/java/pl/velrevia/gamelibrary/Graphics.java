/*
 * Decodes images from the app's assets into Pixmaps and draws them at pixel positions onto a
 * Canvas wrapped around the frame bitmap given to the constructor. Every drawPixmap therefore
 * changes that caller-owned frame directly.
 */
package pl.velrevia.gamelibrary;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads images from the app's assets and draws them into the frame.
 */
public class Graphics {
    public enum PixmapFormat {
        ARGB8888
    }

    private AssetManager assets;
    private Canvas canvas;

    public Graphics(AssetManager _assets, Bitmap frame) {
        assets = _assets;
        // The canvas writes straight into frame, so AndroidGame's loop holds the frame lock around
        // present to keep its view from showing a half-drawn frame.
        canvas = new Canvas(frame);
    }

    public Pixmap newPixmap(String fileName, PixmapFormat format) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // An asset that can't be opened, or bytes that decodeStream can't decode (it returns null
        // then), both end as an unchecked RuntimeException that names the file.
        try(InputStream in = assets.open(fileName)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if(bitmap == null) {
                throw new IOException("not an image");
            }
            return new Pixmap(bitmap);
        } catch(IOException e) {
            throw new RuntimeException("Couldn't load asset " + fileName, e);
        }
    }

    public void drawPixmap(Pixmap pixmap, int x, int y) {
        canvas.drawBitmap(pixmap.bitmap, x, y, null);
    }
}
