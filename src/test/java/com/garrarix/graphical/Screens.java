/*
 * Test helpers shared by the screen tests. Every action ends by idling the main looper, so posted
 * work, fragment transactions and dialogs finish before the caller checks anything.
 */
package com.garrarix.graphical;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Drives the screens as a person would: starts activities, picks entries, presses keys. */
final class Screens {

	private Screens() {
	}

	static void settle() {
		// Advances the main looper's clock one second, running anything posted or delayed within
		// that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static HomeActivity home() {
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		settle();
		return activity;
	}

	/** Picks an entry of the action bar's dropdown, as a tap on it does. */
	static void chooseMode(Activity activity, int position) {
		// The first Spinner under the decor view is the action bar's dropdown. false skips
		// animation, and the selection listener runs during settle.
		views(activity.getWindow().getDecorView(), Spinner.class).get(0).setSelection(position, false);
		settle();
	}

	static void press(Activity activity, int... keys) {
		for (int key : keys) {
			// All keys are clicked before one settle, like quick taps.
			activity.findViewById(key).performClick();
		}
		settle();
	}

	/** Taps an item of the activity's options menu. */
	static boolean menu(Activity activity, int item) {
		// Returns whether the activity handled the item.
		boolean handled = shadowOf(activity).clickMenuItem(item);
		settle();
		return handled;
	}

	static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		// Depth-first with the parent before its children, so results follow layout order.
		if (type.isInstance(root)) found.add(type.cast(root));
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/** The texts of every row of a list, as its adapter shows them. */
	static List<String> rows(ListView list) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Passes null as convertView so each row is built fresh, including rows off screen.
			texts.addAll(texts(list.getAdapter().getView(i, null, list)));
		}
		return texts;
	}

	/** The texts a person sees on the screen, in layout order. */
	static List<String> texts(View root) {
		List<String> texts = new ArrayList<>();
		for (TextView view : views(root, TextView.class)) {
			// Hidden and empty TextViews are skipped.
			if (view.getVisibility() == View.VISIBLE && view.getText().length() > 0) texts.add(view.getText().toString());
		}
		return texts;
	}
}
