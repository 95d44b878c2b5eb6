/*
 * Launches the app with its two panes at the working directory and the user's home directory. It
 * draws the window's decor view into a bitmap, saves it as a PNG, and prints each pane's location
 * and entry count.
 */
package it.medieval.dualfm_xt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): launches the app in Robolectric, writes a screenshot of the main
 * screen to target/main.png and prints each pane's location and entry count.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void start() throws Exception {
		// the panes start at the project folder and the home folder of this machine
		final AMain main = AppHost.launch(System.getProperty("user.dir"), System.getProperty("user.home")).get();
		final View root = main.getWindow().getDecorView();
		// Math.max(1, ...) keeps createBitmap from getting a zero width or height, which it
		// rejects, when the view has no size yet.
		final Bitmap shot = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The output path is taken from the shot system property. The quality argument 100 has no
		// effect on lossless PNG.
		try (FileOutputStream out = new FileOutputStream(System.getProperty("shot"))) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		for (BaseFileBrowser pane : new BaseFileBrowser[] { main.localPane, main.remotePane }) {
			System.out.println(pane.location.describe() + ": " + pane.adapter.getCount() + " entries");
		}
	}
}
