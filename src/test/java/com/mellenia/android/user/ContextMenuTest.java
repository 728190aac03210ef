/*
 * Starts ContextMenuActivity with a three-item list and checks the result it sets. Picking an item
 * gives RESULT_OK with that item's index under "index", and a tap outside the menu gives
 * RESULT_CANCELED with no intent. Every case builds a fresh activity through menu(), so results
 * never carry over between cases.
 */
package com.mellenia.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.mellenia.android.TestApp;
import com.mellenia.android.ui.activity.ContextMenuActivity;

/** The context menu picker returns the index of the picked item, in both of its styles. */
@RunWith(RobolectricTestRunner.class)
public class ContextMenuTest {
	@BeforeClass
	public static void server() {
		TestApp.server();
	}

	/**
	 * Passing null leaves the "style" extra out altogether, so the activity falls back to its own
	 * default rather than receiving 0.
	 */
	private static Activity menu(Integer style) {
		Intent intent = new Intent().putStringArrayListExtra("list",
				new ArrayList<String>(Arrays.asList("Take photo", "Choose photo", "Delete")));
		if (style != null) {
			intent.putExtra("style", style);
		}
		return Robolectric.buildActivity(ContextMenuActivity.class, intent).setup().get();
	}

	@Test
	public void pickerReturnsThePickedIndex() {
		// List rows (style 0), as the picture chooser starts it.
		Activity rows = menu(0);
		Ui.clickRow((ListView) Ui.view(rows, "listview"), "Choose photo");
		assertEquals(Activity.RESULT_OK, shadowOf(rows).getResultCode());
		// "Choose photo" is the second entry of the list, so its index is 1.
		assertEquals(1, shadowOf(rows).getResultIntent().getIntExtra("index", -1));

		// Buttons (no style: the default), as the list screens' menus start it.
		Activity buttons = menu(null);
		ListView list = (ListView) Ui.view(buttons, "listview");
		// All three rows are laid out, so child 2 is the third item, "Delete". In this style the
		// row's inner button takes the click, not the row itself.
		Ui.view(list.getChildAt(2), "button").performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(buttons).getResultCode());
		assertEquals(2, shadowOf(buttons).getResultIntent().getIntExtra("index", -1));

		// A tap beside the menu picks nothing.
		Activity beside = menu(0);
		Ui.click(beside, "ll_main");
		assertEquals(Activity.RESULT_CANCELED, shadowOf(beside).getResultCode());
		assertNull(shadowOf(beside).getResultIntent());
	}
}
