/*
 * Shows the LoginHelpList strings as a list under a fixed title and opens the chosen entry.
 * Positions 0 and 1 pass a forward address in the "url" extra to the contact list activity with
 * CLEAR_TOP. Position 2 opens QqViewActivity with the about layout, using the array's third string
 * as its title.
 */
package com.tencent.q5;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

public class HelpActivity extends QqActivity implements AdapterView.OnItemClickListener {
	 protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    ListView body = new ListView(this);
	    // A cache colour hint of 0 (transparent) keeps the list from painting a solid background
	    // while scrolling.
	    body.setCacheColorHint(0);
	    ArrayAdapter adapter = new ArrayAdapter(
	    	this, R.layout.qq_option_list_item_2, R.id.text_id,
	            getResources().getStringArray(R.array.LoginHelpList));
	    body.setAdapter(adapter);
	    body.setOnItemClickListener(this);
	    View view = generateQqAppContent( -1,
	        generateQqView_Title("关于"),
	        LinearLayout.LayoutParams.FILL_PARENT, body,
	        LinearLayout.LayoutParams.FILL_PARENT,
	        generateQqView_BackBar());
	    setContentView(view);
	  }
	 public void onItemClick(AdapterView<?> parent, View view, int position,
  			long id) {
	    UICore.hapticFeedback(view);
	    String urlString = null;
  		Intent i;
		// Positions above 2 match no case and do nothing.
		switch (position) {
			case -1 :
				String str = getResources().getStringArray(R.array.LoginHelpList)[0];
			  	i = new Intent(HelpActivity.this, QqViewActivity.class);  
			  	i.putExtra("titleStr", str);
			  	i.putExtra("bodyViewID", R.layout.help_view_layout); 
			  	i.putExtra("bodyStringID", R.string.help_text); 
			  	startActivity(i); 				
				break;
			case 0:				
				i = new Intent(HelpActivity.this, ContactListActivity.class);   
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				urlString = "http://fwd.3g.qq.com:8080/forward.jsp?bid=172";
				i.putExtra("url", urlString );
				startActivity(i);
				break;
			case 1: 				
				i = new Intent(HelpActivity.this, ContactListActivity.class); 
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				urlString = "http://fwd.3g.qq.com:8080/forward.jsp?bid=183";
				i.putExtra("url", urlString );
				startActivity(i);
				break;
			case 2 : 
				i = new Intent(HelpActivity.this, QqViewActivity.class);  
			  	i.putExtra("titleStr", getResources().getStringArray(R.array.LoginHelpList)[2] );
			  	i.putExtra("bodyViewID", R.layout.about_view_layout); 
			  	i.putExtra("bodyStringID",1); 
			  	startActivity(i); 				
				break;
		}
	  }

	  
}
