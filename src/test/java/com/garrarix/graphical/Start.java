/*
 * Drives the app headlessly from system properties and saves one screen as text and as a picture.
 * HomeActivity is built through Screens, the listed functions are entered, and one branch per
 * screen leaves the activity shown and its Bitmap. The graph is taken from the surface frame via
 * GraphTest.frameAfterDrawing. Every other screen is pictured by drawing its window's decor view.
 */
package com.garrarix.graphical;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app in its host, as the README says: launches HomeActivity, enters the functions
 * given in -Dfunctions (separated by ';'), goes to the screen named by -Dscreen (functions,
 * calculator, graph or settings), prints the texts on it and writes it to target/SCREEN.png.
 * Not a test: surefire runs it only when asked with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		String screen = System.getProperty("screen", "functions");
		HomeActivity home = Screens.home();
		for (String function : System.getProperty("functions", "").split(";")) {
			// Empty pieces are skipped, so the default "" enters nothing and "x;;x^2" enters two
			// functions.
			if (function.isEmpty()) continue;
			((EditText) home.findViewById(R.id.etFunctionInput)).setText(function);
			Screens.press(home, R.id.btEquals);
		}
		Activity shown = home;
		Bitmap picture;
		// Any unknown screen name falls to the else branch, which pictures home as it is but still
		// names the file after that screen.
		if (screen.equals("graph")) {
			Screens.menu(home, R.id.menu_confirm);
			// The confirm item starts the graph without a result, so the plain next started
			// activity is taken.
			Intent intent = shadowOf(home).getNextStartedActivity();
			GraphingActivity graph = Robolectric.buildActivity(GraphingActivity.class, intent).setup().get();
			Screens.settle();
			shown = graph;
			// The graph's picture is the last frame posted to its surface, not a drawing of the
			// decor view.
			picture = GraphTest.frameAfterDrawing(graph);
		} else {
			if (screen.equals("calculator")) Screens.chooseMode(home, 1);
			if (screen.equals("settings")) {
				Screens.menu(home, R.id.menu_settings);
				shown = Robolectric.buildActivity(PrefsActivity.class,
						shadowOf(home).getNextStartedActivity()).setup().get();
				Screens.settle();
			}
			picture = picture(shown.getWindow().getDecorView());
		}
		System.out.println("Screen " + screen + ": " + String.join(" | ", Screens.texts(shown.getWindow().getDecorView())));
		write(picture, "target/" + screen + ".png");
	}

	private static Bitmap picture(View view) {
		// The view must already be laid out, as setup() does; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static void write(Bitmap bitmap, String path) throws IOException {
		// The target directory must already exist, or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream(path)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote " + path);
	}
}
