/*
 * A dialog tied to a TelvizaAty: the constructor makes that activity its owner and keeps a
 * reference to it, and onCreate only defers to Dialog.
 */
package com.telviza.android;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

class RepeaterDialog extends Dialog {

	private EditText _repeaterId;
	TelvizaAty _configurationDialog;

	RepeaterDialog(TelvizaAty context) {
		super(context);

		setOwnerActivity(context);
		_configurationDialog = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}
}
