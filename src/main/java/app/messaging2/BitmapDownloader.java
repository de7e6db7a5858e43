/*
 * Downloads an image from a URL and decodes it into a Bitmap, logging any I/O failure with the URL
 * and returning null instead.
 */
package app.messaging2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.log.LogExtras;
import app.log.LogManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapDownloader {
    public Bitmap downloadBitmap(String url) {

        try {
            URL urlConnection = new URL(url);

            HttpURLConnection connection = (HttpURLConnection) urlConnection.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // The finally block closes the stream and disconnects even when decoding throws.
            try {
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
                connection.disconnect();
            }
        } catch (IOException e) {
            // A malformed URL also lands here, since MalformedURLException is an IOException.
            LogManager.getInstance().warn("Downloading image failed", new LogExtras("Url", url));
            return null;
        }
    }
}
