/*
 * Tells a subclass through changeClick whether an edited text field holds any text. After each
 * change it reports true when at least one character remains and false when none does. Before a
 * change it also reports false if the text is still empty.
 */
package com.elberio.cfeduplatform.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

public abstract class EditTextWatcher implements TextWatcher {

	private Context mContext;
	
	public EditTextWatcher(Context context){
		this.mContext = context;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		String con = String.valueOf(s);
		
		if (con.length() <= 0) {
			changeClick(false);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String con = String.valueOf(s);
		
		
		if (con.length() > 0) {
			changeClick(true);
		}else{
			changeClick(false);
		}
	}
	@Override
	public void afterTextChanged(Editable s) {
		
	}

	/**
	 * Called with the new empty or non-empty state on every change, so it may repeat the same
	 * value many times in a row.
	 */
	public abstract void changeClick(boolean state);
}
