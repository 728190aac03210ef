/*
 * Starts the app in Robolectric through TestApp.start after FakeProviders.install, lays the
 * window's decor view out at exactly 480x800 pixels, draws it into a bitmap saved as
 * target/start.png and prints the texts shown on screen in layout order.
 */
package com.mellenia.android;

import java.io.FileOutputStream;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.mellenia.android.backup.ui.activity.BackupMainFragActivity;

/**
 * The app's start (README): `mvn -q test -Dtest=AppStart` installs the phone's stand-in providers, runs the
 * launcher activity against the stand-in server, prints the texts of the screen and writes it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		// The providers are installed before the launch, so the app sees them from its first
		// screen.
		FakeProviders.install();
		BackupMainFragActivity main = TestApp.start();
		View root = main.getWindow().getDecorView();
		// Measured and laid out at a fixed size, so the picture always has the same dimensions.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		for (String text : TestApp.texts(root)) {
			System.out.println(text);
		}
	}
}
