/*
 * After every edit, this watcher copies the title text into the session's document name through
 * the owner's currentDocument field.
 */
package com.mobile.msb.fragment;

import android.text.Editable;
import android.text.TextWatcher;

import com.mobile.msb.bean.ScanSession;

/**
 * Keeps the typed title as the session's document name, which names the PDF.
 */
class TitleTextWatcher implements TextWatcher {
	final ThumbnailFragment owner;

	TitleTextWatcher(ThumbnailFragment owner) {
		this.owner = owner;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Fills the owner's field lazily with the ScanSession instance, so the owner and later
		// edits share that same object.
		if (owner.currentDocument == null) {
			owner.currentDocument = ScanSession.getInstance();
		}
		owner.currentDocument.setDocumentName(s.toString());
	}
}
