/*
 * Robolectric tests of GraphingActivity drawn with native graphics. graphOf enters functions on
 * the home screen, colours them and builds the graph from the intent the menu sends.
 * frameAfterDrawing waits for frames captured by the ShadowDisplaySurfaceView stub. drawnAt maps
 * graph coordinates to pixels through the static view window. Touches go straight to the panel to
 * test panning, zooming and tracing. The drawing thread runs alongside, so checks either wait for
 * frames or pause it.
 */
package com.garrarix.graphical;

import static com.garrarix.graphical.Screens.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;

import com.garrarix.graphical.stubs.ShadowDisplaySurfaceView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphTest {

	/**
	 * RED and BLUE are hues passed to the colour callback, and DARKEST is the shade used for both.
	 */
	private static final int RED = 0, BLUE = 4, DARKEST = 4;

	private ActivityController<GraphingActivity> controller;
	private GraphingActivity graph;

	@After
	public void closeGraph() {
		// Takes the activity through pause, stop and destroy after each test that opened one.
		if (controller != null) controller.pause().stop().destroy();
	}

	/**
	 * Enters each function on the functions screen, colours the first red and the second blue
	 * through the colour picker's callback, and opens the graph from the menu.
	 */
	static ActivityController<GraphingActivity> graphOf(int[]... functionKeys) {
		HomeActivity home = Screens.home();
		for (int i = 0; i < functionKeys.length; i++) {
			press(home, functionKeys[i]);
			press(home, R.id.btEquals);
			// Calls the colour dialog's positive callback directly for row i, so no dialog is
			// shown.
			home.onDialogPositiveClick(i, new int[] {i == 0 ? RED : BLUE, DARKEST});
		}
		Screens.menu(home, R.id.menu_confirm);
		// Building the graph from the started intent mirrors the real hand-off, with all extras
		// the menu set.
		Intent intent = shadowOf(home).getNextStartedActivity();
		ActivityController<GraphingActivity> controller =
				Robolectric.buildActivity(GraphingActivity.class, intent).setup();
		Screens.settle();
		return controller;
	}

	private void open(int[]... functionKeys) {
		controller = graphOf(functionKeys);
		graph = controller.get();
	}

	static Bitmap frameAfterDrawing(GraphingActivity graph) throws InterruptedException {
		ShadowDisplaySurfaceView surface = Shadow.extract(graph.panel);
		Bitmap first = null;
		// Polls every 20 ms, for up to 10 s, until a first frame exists. The extra 200 ms then
		// returns a later frame.
		for (int wait = 0; wait < 500 && first == null; wait++) {
			Thread.sleep(20);
			first = surface.getLastFrame();
		}
		assertNotNull("no frame was posted", first);
		Thread.sleep(200);
		return surface.getLastFrame();
	}

	private static int colourOf(int hue) {
		return FunctionsTest.colour(hue, DARKEST);
	}

	private static boolean near(int a, int b) {
		// A tolerance of 40 per channel accepts anti-aliased edge pixels.
		return Math.abs(Color.red(a) - Color.red(b)) < 40 && Math.abs(Color.green(a) - Color.green(b)) < 40
				&& Math.abs(Color.blue(a) - Color.blue(b)) < 40;
	}

	/** Whether a pixel of that colour lies within 3 px of the graph point (x, y). */
	private static boolean drawnAt(Bitmap frame, double x, double y, int colour) {
		double[] window = GraphingActivity.getViewWindow();
		// x maps linearly between window[0] and window[1]: with a range of −10 to 10 over 400 px,
		// x = 2 lands at (2 + 10) · 400 / 20 = 240. y is negated, so larger values sit higher.
		int cx = (int) Math.round((x - window[0]) * frame.getWidth() / (window[1] - window[0]));
		int cy = (int) Math.round(-(y + window[2]) * frame.getHeight() / (window[3] - window[2]));
		// The 7×7 search allows for line width and rounding, and pixels off the frame are skipped.
		for (int px = cx - 3; px <= cx + 3; px++) {
			for (int py = cy - 3; py <= cy + 3; py++) {
				if (px >= 0 && py >= 0 && px < frame.getWidth() && py < frame.getHeight()
						&& near(frame.getPixel(px, py), colour)) return true;
			}
		}
		return false;
	}

	@Test
	public void drawsAxesAndEachCurveInItsColour() throws InterruptedException {
		// Graphs x in red and −2 in blue.
		open(new int[] {R.id.btAnswerVariable}, new int[] {R.id.btSubtract, R.id.btNum2});
		Bitmap frame = frameAfterDrawing(graph);
		int white = 0;
		for (int px = 0; px < frame.getWidth(); px += 4) {
			for (int py = 0; py < frame.getHeight(); py += 4) {
				if (frame.getPixel(px, py) == Color.WHITE) white++;
			}
		}
		// Sampling every fourth pixel each way reads about W·H/16 pixels, so this needs more than
		// half of them white.
		assertTrue(white > frame.getWidth() * frame.getHeight() / 32);
		// (2, 0) and (0, 3) lie on the axes.
		assertTrue(drawnAt(frame, 2, 0, Color.BLACK));
		assertTrue(drawnAt(frame, 0, 3, Color.BLACK));
		assertTrue(drawnAt(frame, 1, 1, colourOf(RED)));
		assertTrue(drawnAt(frame, -3, -3, colourOf(RED)));
		assertTrue(drawnAt(frame, 3, -2, colourOf(BLUE)));
		// (3, −3) is not on y = x, and (3, 3) is not on y = −2.
		assertFalse(drawnAt(frame, 3, -3, colourOf(RED)));
		assertFalse(drawnAt(frame, 3, 3, colourOf(BLUE)));
		// Labels near the top or bottom edge fade, but stay within 0 to 255.
		Object[] labels = graph.panel.axisLabelArray;
		for (int i = 0; i < labels.length; i += 5) {
			// Each label takes five slots: slot 0 is the text, slot 1 the alpha and slot 4 a
			// position compared with the frame height.
			if (labels[i] != null && (Float) labels[i + 4] < frame.getHeight()) {
				int alpha = (Integer) labels[i + 1];
				assertTrue(labels[i] + " has alpha " + alpha, alpha >= 0 && alpha <= 255);
			}
		}
	}

	@Test
	public void upperLimitsComeFromTheirOwnExtra() {
		HomeActivity home = Screens.home();
		press(home, R.id.btAnswerVariable, R.id.btEquals);
		Screens.menu(home, R.id.menu_confirm);
		Intent intent = shadowOf(home).getNextStartedActivity()
				.putExtra("lowerLimits", new double[] {-1}).putExtra("upperLimits", new double[] {1});
		controller = Robolectric.buildActivity(GraphingActivity.class, intent).setup();
		assertEquals(-1.0, GraphingActivity.inputFunctions[0][5]);
		assertEquals(1.0, GraphingActivity.inputFunctions[0][6]);
	}

	private void touch(int action, float... xy) {
		// xy holds one x, y pair per pointer, and each pointer's id is its index.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// The trailing arguments are meta and button state 0, x and y precision 1, and device,
		// edge flags, source and flags 0.
		graph.panel.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords,
				0, 0, 1, 1, 0, 0, 0, 0));
	}

	private String label(int item) {
		return graph.findViewById(item).getContentDescription().toString();
	}

	@Test
	public void dragPansSpreadZoomsAndOriginGlidesBack() throws InterruptedException {
		open(new int[] {R.id.btAnswerVariable});
		frameAfterDrawing(graph);
		// Cloned so that later gestures cannot change this copy.
		double[] standard = GraphingActivity.getViewWindow().clone();
		// Touches are checked with the drawing thread paused, so it does not coast the window.
		graph.panel.pause();

		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_MOVE, 160, 100);
		double[] dragged = GraphingActivity.getViewWindow().clone();
		// A 60 px drag to the right lowers both x limits by 4, so the window moves opposite to the
		// finger. y is unchanged because the drag is horizontal.
		assertEquals(-4.0, dragged[0] - standard[0], 1e-9);
		assertEquals(-4.0, dragged[1] - standard[1], 1e-9);
		assertEquals(standard[2], dragged[2], 1e-9);

		// Second finger down: the pointer index goes into the action's high bits.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				160, 100, 200, 100);
		// The fingers spread from 40 px apart to 80 px apart, so the x range must shrink.
		touch(MotionEvent.ACTION_MOVE, 140, 100, 220, 100);
		double[] zoomed = GraphingActivity.getViewWindow().clone();
		assertTrue(zoomed[1] - zoomed[0] < dragged[1] - dragged[0]);
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				140, 100, 220, 100);
		touch(MotionEvent.ACTION_UP, 140, 100);

		graph.findViewById(R.id.menu_origin).performClick();
		// Pressing origin starts the glide back and relabels the button as undo.
		assertEquals(graph.getString(R.string.undo), label(R.id.menu_origin));
		graph.panel.resume();
		// Polls for up to 10 s until the left x limit is within 0.01 of its start.
		for (int wait = 0; wait < 500 && Math.abs(GraphingActivity.getViewWindow()[0] - standard[0]) > 0.01; wait++) {
			Thread.sleep(20);
		}
		assertEquals(standard[0], GraphingActivity.getViewWindow()[0], 0.01);
		assertEquals(standard[1], GraphingActivity.getViewWindow()[1], 0.1);
	}

	/** Picks an item of the graph's calculate popup. */
	static void calculate(GraphingActivity graph, int item) {
		graph.findViewById(R.id.menu_calculate).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
		Screens.settle();
	}

	/**
	 * Keys for x plus the constant, which traces as π.
	 */
	static final int[] X_PLUS_PI = {R.id.btAnswerVariable, R.id.btAdd, R.id.btConstant};

	@Test
	public void pointTraceShowsRoundedValueMarksItAndCopies() throws InterruptedException {
		open(X_PLUS_PI);
		Bitmap frame = frameAfterDrawing(graph);
		calculate(graph, R.id.menu_point);
		// Taps the frame's middle column, which is x = 0 here.
		touch(MotionEvent.ACTION_DOWN, frame.getWidth() / 2f, 100);
		touch(MotionEvent.ACTION_UP, frame.getWidth() / 2f, 100);
		View decor = graph.getWindow().getDecorView();
		// π rounded to three places.
		assertTrue(Screens.texts(decor).containsAll(java.util.List.of("f(0) = ", "3.142")));
		float[] hsv = new float[3];
		Color.colorToHSV(colourOf(RED), hsv);
		// The traced point is drawn in the curve's colour, with its HSV value raised by LIGHTER.
		hsv[2] += GraphingActivity.LIGHTER;
		assertTrue(drawnAt(frameAfterDrawing(graph), 0, Math.PI, Color.HSVToColor(hsv)));

		graph.findViewById(R.id.menu_copy).performClick();
		ClipboardManager clipboard = (ClipboardManager) graph.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copy places the rounded value as shown, not full π.
		assertEquals("3.142", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void verticalInterceptOfTheChosenFunction() throws InterruptedException {
		open(X_PLUS_PI, new int[] {R.id.btNum2});
		calculate(graph, R.id.menu_v_intercept);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// One list entry per function; entry 1 is the second function, 2.
		assertEquals(2, dialog.getListView().getAdapter().getCount());
		assertEquals("2", dialog.getListView().getAdapter().getItem(1).toString());
		shadowOf(dialog.getListView()).performItemClick(1);
		Screens.settle();
		assertTrue(Screens.texts(graph.getWindow().getDecorView())
				.containsAll(java.util.List.of("Vertical intercept", "2")));
		// The intercept is marked at (0, 2) in the chosen function's colour.
		assertTrue(drawnAt(frameAfterDrawing(graph), 0, 2, colourOf(BLUE)));
	}

	@Test
	public void functionChoiceIsRebuiltWhenTheGraphIsRecreated() {
		open(X_PLUS_PI, new int[] {R.id.btNum2});
		calculate(graph, R.id.menu_v_intercept);
		// Recreating the activity must rebuild the function list of the open dialog.
		controller.recreate();
		Screens.settle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(2, dialog.getListView().getAdapter().getCount());
	}

	@Test
	public void functionWithoutInterceptShowsAToast() {
		// ln(x) has no value at x = 0, so there is no vertical intercept.
		open(new int[] {R.id.btLn, R.id.btAnswerVariable});
		calculate(graph, R.id.menu_v_intercept);
		assertEquals(graph.getString(R.string.error_no_vintercept), ShadowToast.getTextOfLatestToast());
		assertFalse(Screens.texts(graph.getWindow().getDecorView()).contains("Vertical intercept"));
	}
}
