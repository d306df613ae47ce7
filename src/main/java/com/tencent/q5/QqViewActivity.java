/*
 * Generic page that builds its title, body and back bar from intent extras, and can fill a text
 * view with the built-in HTML about text.
 */
package com.tencent.q5;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

public class QqViewActivity extends QqActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		int titleID = intent.getExtras().getInt("title");
		String title = intent.getExtras().getString("titleStr");
		// A title resource ID, when nonzero, wins over the titleStr string.
		if (titleID != 0)
			title = getResources().getString(titleID);
		View body = (View) intent.getExtras().get("bodyView");
		int bodyResID = intent.getExtras().getInt("bodyViewID");
		// An absent bodyViewID reads as 0 and becomes -1, so the bodyView extra is used instead.
		if (bodyResID == 0)
			bodyResID = -1;
		View contentView = generateQqAppContent(-1,
				generateQqView_Title(title), bodyResID, body, -1,
				generateQqView_BackBar());
		TextView text = (TextView) contentView.findViewById(R.id.contentText);
		// The body must then contain a contentText view, or the lookup above returns null and this
		// call fails.
		if (intent.getExtras().getInt("bodyStringID") == 1) {
			text.setText(Html.fromHtml(abouttext));
		}
		setContentView(contentView);
	}

	static final String abouttext = "<h5>手机QQ1.0(Android) Beta2 Build0193</h5>"
			+ "<p align=\"right\">               示例公司 版权所有"
			+ "<br>Copyright©2010 <br>Example Corp All Rights Reserved "
			+ "</p>"
			+

			"<p>此版本适用于Android 1.5及1.5以上操作系统系列手机，对于在其他操作系统平台的手机上使用本软件，出现的任何问题，示例公司不承担责任。</p>"
			+ "<p>本软件的下载，安装和使用完全免费，示例公司不收取任何费用，下载使用过程中产生的GPRS数据流量费用，由运营商收取。</p>"
			+ "<p>本软件的安装使用受《示例公司手机QQ软件许可服务协议》的约束。</p>"
			+ "<p>客服电话：<br>010-55501234</p>";

}
