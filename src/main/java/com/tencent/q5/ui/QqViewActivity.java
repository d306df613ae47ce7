/*
 * Activity that adds nothing to QqActivity; onCreate only delegates to the superclass.
 */
package com.tencent.q5.ui;

import android.os.Bundle;

import com.tencent.q5.QqActivity;

public class QqViewActivity extends QqActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
