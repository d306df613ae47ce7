/*
 * Shows one fixed option list chosen by the "type" extra and returns the picked index to the
 * caller as the activity result code. The result is first set to the "value" extra, so leaving
 * without a pick hands back the value that came in. A tap overwrites it with the tapped position
 * and finishes.
 */
package com.tencent.q5.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tencent.q5.QqActivity;
import com.tencent.q5.R;
import com.tencent.q5.UICore;

public class ConditionItemActivity extends QqActivity implements
		AdapterView.OnItemClickListener {

	public static final String [] mArea = new String []
         {
			"江苏", "湖南", "广东", 
			"四川", "辽宁", "湖北",
			"浙江", "河南", "河北",
			"北京", "吉林", "黑龙江",
			"安徽", "山东", "福建",
			"重庆", "上海", "江西",
			"陕西", "天津", "广西",
			"内蒙", "山西", "贵州",
			"云南", "香港", "新疆",
			"甘肃", "海南", "宁夏",
			"青海", "澳门", "台湾",
			"西藏"
        };
	
	public static final String [] mAge = new String [] {
			"<16", "16-22",
			"22-30", "30-40",
			">40"
        };
	
	public static final String [] mGender = new String [] {
        	"男", "女"
        };
	
	 /**
	  * Parallel to item: the same index gives the title for that list.
	  */
	 private static final String[] title = new String[] {
	        "城市",
	        "年龄",
	        "性别"
	};
	// Option lists, indexed by the "type" extra
    private static final String[][] item = new String[][] {
    	mArea, mAge, mGender
    };

	private int type;
	private int value;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        // type must be 0, 1 or 2, because it indexes both title and item directly.
        type = i.getIntExtra("type", 0);
        value = i.getIntExtra("value", 0);
        
        this.setResult(value);
        
        ListView body = new ListView(this);
        body.setAdapter(new ArrayAdapter(this, R.layout.qq_option_list_item_1, android.R.id.text1, item[type]));
        body.setOnItemClickListener(this);
        
        View view = generateQqAppContent(-1,
        		generateQqView_Title(title[type]),
        		-1,
        		body,
        		-1,
        		generateQqView_BackBar());
        setContentView(view);
        
    }
    
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		UICore.hapticFeedback(view);
    	
		// position is the index into item[type], e.g. 2 in the age list for "22-30".
		this.setResult(position);
    			
        this.finish();
    }

}
