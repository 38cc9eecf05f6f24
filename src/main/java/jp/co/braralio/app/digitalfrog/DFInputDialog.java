/*
 * Shows a single-line EditText as the whole content of a dialog and sends its IME actions to the
 * caller's listener first. If that listener does not consume an action, Done or Next closes the
 * dialog. Callers can add text watchers, preset the text with the caret at the end, and cap the
 * length.
 */
package jp.co.braralio.app.digitalfrog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 1行入力のダイアログ
 */
public class DFInputDialog extends Dialog {

	public interface OnEditorActionListener {
		boolean onEditorAction(TextView v, int actionId, KeyEvent event);
	}

	private final EditText mEditText;

	public DFInputDialog(Context context, final OnEditorActionListener listener) {
		super(context);
		mEditText = new EditText(context);
		mEditText.setSingleLine();
		mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// When the caller's listener returns true, the default close is skipped and the
				// dialog stays open.
				if (listener.onEditorAction(v, actionId, event)) {
					return true;
				}
				// 既定の処理: Done / Next で閉じる
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
					dismiss();
					return true;
				}
				return false;
			}
		});
		setContentView(mEditText);
	}

	public void setTextWatcher(TextWatcher watcher) {
		mEditText.addTextChangedListener(watcher);
	}

	public void setText(String text) {
		mEditText.setText(text);
		// Setting the selection to length() puts the caret after the preset text, so typing
		// appends to it.
		mEditText.setSelection(mEditText.length());
	}

	public void setMaxLength(int maxLength) {
		// Replaces any filters already on the field with this one length cap.
		mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
	}
}
