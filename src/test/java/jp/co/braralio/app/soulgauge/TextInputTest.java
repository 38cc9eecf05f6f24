/*
 * Opens the text-input dialog through GameRenderer.OnCallInputType and checks the length cap and
 * the per-edit check. It also checks the three ways input ends: Done, cancel, and a close message
 * that hides the soft keyboard.
 */
package jp.co.braralio.app.soulgauge;

import static jp.co.braralio.app.soulgauge.SoulgaugeTest.engineLog;
import static jp.co.braralio.app.soulgauge.SoulgaugeTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.text.InputFilter;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TextInputTest {

	private soulgauge activity;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(soulgauge.class).setup().get();
	}

	private EditText open(int type, int maxLength) {
		GameRenderer.OnCallInputType(type, maxLength);
		idle();
		// The dialog's content view holds the EditText as its only child.
		return (EditText) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void typedTextIsCheckedOnEachEdit() {
		EditText edit = open(1, 8);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(8, ((InputFilter.LengthFilter) edit.getFilters()[0]).getMax());
		edit.setText(" Hero");
		// Expects the leading space to be dropped before the text reaches nativeString with type
		// 1.
		assertTrue(engineLog().contains("nativeString(1, Hero)"));
		edit.append("\uD83D\uDE00");
		// The appended emoji, a surrogate pair, is expected to be rejected, leaving the text
		// unchanged.
		assertEquals("Hero", edit.getText().toString());
	}

	@Test
	public void doneCancelAndCloseMessageEndTheInput() {
		EditText edit = open(2, 8);
		edit.setText("Bad\uD83D\uDE00");
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
		// Done on text with an emoji sends no nativeString, but still ends the edit with
		// nativeBackEdit(0) and closes the dialog.
		assertFalse(engineLog().contains("nativeString"));
		assertTrue(engineLog().contains("nativeBackEdit(0)"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		open(1, 8);
		// Clearing the log here makes the next check see only the cancel's nativeBackEdit(0), not
		// the one from the earlier Done.
		ShadowLog.clear();
		ShadowDialog.getLatestDialog().cancel();
		idle();
		assertTrue(engineLog().contains("nativeBackEdit(0)"));

		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(open(1, 8), 0);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		GameRenderer.OnCallInputClose();
		idle();
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}
}
