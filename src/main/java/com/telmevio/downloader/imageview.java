/*
 * Shows the image whose link comes in the "src" extra. onCreate starts an ImageTask, whose
 * doInBackground fetches and decodes the bytes off the main thread; onPostExecute then runs on the
 * main thread and puts the bitmap into the layout's image view.
 */
package com.telmevio.downloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.beetechnica.twitter.facebook.posts.downloader.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

// Shows the image at the "src" link.
public class imageview extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageview);
        new ImageTask((ImageView) findViewById(R.id.image)).execute(getIntent().getStringExtra("src"));
    }

    private static class ImageTask extends AsyncTask<String, Void, Bitmap> {
        private final ImageView imageView;

        ImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... src) {
            // The stream is closed by try-with-resources whether decoding succeeds or throws.
            try (InputStream input = new URL(src[0]).openStream()) {
                // decodeStream gives null for bytes that are no image, and onPostExecute treats
                // that the same as a failed read.
                return BitmapFactory.decodeStream(input);
            } catch (IOException e) {
                // A failed read becomes null rather than an exception, so the screen stays open
                // with an empty image view.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
