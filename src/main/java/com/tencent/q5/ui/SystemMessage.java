/*
 * Builds a screen from the srvmsg layout holding the notice text, wrapped in the title and back
 * bar from QqActivity's helpers.
 */
package com.tencent.q5.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.q5.QqActivity;
import com.tencent.q5.R;

/**
 * Shows one system notice, the "sysMsg" extra, under the title "srvmsg".
 */
public class SystemMessage extends QqActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated with no parent; it is handed to generateQqAppContent, which places it.
		View body = getLayoutInflater().inflate(R.layout.srvmsg, null);
		((TextView) body.findViewById(R.id.srvmsg_txt)).setText(getIntent().getStringExtra("sysMsg"));
		setContentView(generateQqAppContent(-1, generateQqView_Title(getString(R.string.srvmsg)), -1, body, -1,
				generateQqView_BackBar()));
	}
}
