/*
 * Renders the started main screen into a PNG and prints each drawer row's title, with no
 * assertions; it registers the phone providers first, as the tests do.
 */
package com.evtetec.callasure;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts Call-a-Sure on Robolectric's phone as the launcher would (the README's start command):
 * saves a picture of the main screen under target/ and prints the drawer's rows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Phone.install();
		MainActivity activity = Phone.launch().get();
		// Runs work posted during start, so the screen is complete before it is drawn.
		ShadowLooper.idleMainLooper();

		View decor = activity.getWindow().getDecorView();
		// The decor's size comes from the layout done in setup; native graphics mode makes draw
		// paint real pixels into the bitmap.
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		// The path is relative to the working directory; the target folder must already exist or
		// the stream throws.
		File picture = new File("target/callasure-start.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(picture)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + picture);
		ListView drawer = (ListView) activity.findViewById(R.id.slider_list);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			// The drawer adapter's items are MenuRowItem objects, and each line shows the row's
			// position and title.
			System.out.println("Drawer row " + i + ": " + ((MenuRowItem) drawer.getAdapter().getItem(i)).getTitle());
		}
	}
}
