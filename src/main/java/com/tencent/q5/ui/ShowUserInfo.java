/*
 * Shows a buddy's profile, for the number in the "uin" extra, as two lists of label/value rows
 * (basic and other info) under a header holding the head image. onCreate builds the lists, binds
 * the update handler and fills the rows from the locally held buddy record. When the number is not
 * the user's own, a loading toast stays up until a GET_INFO_RET message arrives, and that message
 * also refreshes the rows. The handler is created once and bound again in onResume; the back bar
 * and system back both cancel any open toast before finishing.
 */
package com.tencent.q5.ui;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tencent.gqq2008.core.im.BuddyRecord;
import com.tencent.gqq2008.core.im.CommonBuddyRecord;
import com.tencent.gqq2008.core.im.QQ;
import com.tencent.gqq2008.core.im.RedundantBuddyInfo;
import com.tencent.gqq2008.ui.util.Local;
import com.tencent.gqq2008.ui.util.Tools;
import com.tencent.q5.MsgDef;
import com.tencent.q5.QqActivity;
import com.tencent.q5.R;
import com.tencent.q5.ResProvider;
import com.tencent.q5.UICore;
import com.tencent.q5.widget.CustomedHeadShow;
import com.tencent.q5.widget.IndefiniteLoadingToastUtils;
import com.tencent.q5.widget.QqListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShowUserInfo extends QqActivity
{
    Handler handler;
    long uin;
    private android.view.View.OnClickListener backLis;
    /**
     * Non-null while the loading toast is up; the back path cancels and clears it, while the
     * GET_INFO_RET path only cancels it.
     */
    private IndefiniteLoadingToastUtils.Canceler canceler = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        backLis = new android.view.View.OnClickListener(){
            public void onClick(View v)
            {
                UICore.hapticFeedback(v);
                
                if (canceler != null)
                {
                    canceler.cancel();
                    canceler = null;
                }
                
                ShowUserInfo.this.finish();
            }
        };
        
        View contentView=generateQqAppContent(
            R.layout.friend_info_show_header,null,
            R.layout.info_show_friend,null,
            -1,
            generateQqView_BackBar(backLis));
        this.setContentView(contentView);
        
        uin = this.getIntent().getLongExtra("uin", 0);
        constructUI();
        
        // No loading toast is shown for the user's own profile.
        if (UICore.getInstance().core().getSelfUin() != uin)
        {
              canceler =IndefiniteLoadingToastUtils.showIndefiniteLoadingToast(this);
        }
        
        // Bound before the request, so a quick reply does not go to the previous screen.
        UICore.bindHandler(getUpdateHandler());
        // The first fill uses getBuddyRecordUseUin, while the reply path uses
        // getBuddyRecordUseUinEx.
        updateUI(UICore.core().getBuddyRecordUseUin(uin));
    }
    
    private void constructUI()
    {
        // Both sections come from the same included layout, so their inner ids repeat and each
        // lookup is scoped to its own part view.
        View part01=findViewById(R.id.include01);
        View part02=findViewById(R.id.include02);
        
        TextView title01 = (TextView)part01.findViewById(R.id.TextView01);
        TextView title02 = (TextView)part02.findViewById(R.id.TextView01);
        
        title01.setText("基本资料");
        title02.setText("其他资料");

        LinearLayout content01=(LinearLayout)part01.findViewById(R.id.LinearLayout02);
        LinearLayout content02=(LinearLayout)part02.findViewById(R.id.LinearLayout02);
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ListView list01=new QqListView(this);
        ListView list02=new QqListView(this);
        
        list01.setDivider(getResources().getDrawable(R.drawable.info_divider));
        list02.setDivider(getResources().getDrawable(R.drawable.info_divider));

        // The lists themselves take no focus, while getView below makes each row view focusable.
        list01.setFocusable(false);
        list02.setFocusable(false);
        
        content01.addView(list01, para);
        content02.addView(list02, para);
        
        // These lists back the adapters directly; updateUI clears and refills them, then calls
        // notifyDataSetChanged.
        myData = new ArrayList<HashMap<String, Object>>();
        list01Data = new SimpleAdapter(this, myData, R.layout.qq_info_list_item_1,
                    new String[] { "name", "value" },
                    new int[] { R.id.TextView01, R.id.TextView02 }){

                
                @Override
                public View getView(int position, View convertView, ViewGroup parent)
                {
                    View v=super.getView(position, convertView, parent);
                    v.setFocusable(true);
                    return v;
                }
            
        };
        list01.setAdapter(list01Data);
        
        myData1 = new ArrayList<HashMap<String, Object>>();
        list02Data = new SimpleAdapter(this, myData1, R.layout.qq_info_list_item_1,
                new String[] { "name", "value" },
                new int[] { R.id.TextView01, R.id.TextView02 }){
            
            
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View v=super.getView(position, convertView, parent);
                v.setFocusable(true);
                return v;
            }
        
    };
    list02.setAdapter(list02Data);
    }
    
    /**
     * Creates the handler lazily, so onCreate and onResume bind the same instance.
     */
    public Handler getUpdateHandler()
    {
        if (handler == null)
            handler = new Handler()
            {
	            @Override
	            public void handleMessage(Message msg)
	            {
		            switch (msg.what)
		            {
		                case MsgDef.GET_INFO_RET:
		                {
		                    if (canceler != null)
		                        canceler.cancel();
		                    
		                    // The reply refreshes the rows from getBuddyRecordUseUinEx, which
		                    // supplies the head image.
		                    updateUI(UICore.core().getBuddyRecordUseUinEx(uin));
		                }
		                    break;
		            }
	            }
            
            };
        return handler;
    }
    
    @Override
    protected void onResume()
    {
        // Binding on every resume makes this screen's handler the bound one again each time it
        // returns to the foreground.
        UICore.bindHandler(getUpdateHandler());
        super.onResume();
    }
    
    
    
    /**
     * Index 0 of these tables, sSexes aside, is blank, so a field value of 0 shows nothing.
     * Out-of-range values show "-" through itemAt.
     */
    private final String[] sSexes = {Local.getText(Local.QTJ_QQ_SEX_MALE),Local.getText(Local.QTJ_QQ_SEX_FEMALE)};
    private final String[] sShengXiaos = { "", Local.getText(Local.QTJ_QQ_SHENGXIAO_1),
            Local.getText(Local.QTJ_QQ_SHENGXIAO_2),
            Local.getText(Local.QTJ_QQ_SHENGXIAO_3),
            Local.getText(Local.QTJ_QQ_SHENGXIAO_4),
            Local.getText(Local.QTJ_QQ_SHENGXIAO_5),
            Local.getText(Local.QTJ_QQ_SHENGXIAO_6),
            Local.getText(Local.QTJ_QQ_SHENGXIAO_7),
            Local.getText(Local.QTJ_QQ_SHENGXIAO_8),
            Local.getText(Local.QTJ_QQ_SHENGXIAO_9),
            Local.getText(Local.QTJ_QQ_SHENGXIAO_10),
            Local.getText(Local.QTJ_QQ_SHENGXIAO_11),
            Local.getText(Local.QTJ_QQ_SHENGXIAO_12) };
    
    private final String[] sConstellations = { "", Local.getText(Local.QTJ_QQ_CONSTELLATION_1),
            Local.getText(Local.QTJ_QQ_CONSTELLATION_2),
            Local.getText(Local.QTJ_QQ_CONSTELLATION_3),
            Local.getText(Local.QTJ_QQ_CONSTELLATION_4),
            Local.getText(Local.QTJ_QQ_CONSTELLATION_5),
            Local.getText(Local.QTJ_QQ_CONSTELLATION_6),
            Local.getText(Local.QTJ_QQ_CONSTELLATION_7),
            Local.getText(Local.QTJ_QQ_CONSTELLATION_8),
            Local.getText(Local.QTJ_QQ_CONSTELLATION_9),
            Local.getText(Local.QTJ_QQ_CONSTELLATION_10),
            Local.getText(Local.QTJ_QQ_CONSTELLATION_11),
            Local.getText(Local.QTJ_QQ_CONSTELLATION_12) };
    
    private final String[] sBloodTypes = { "", Local.getText(Local.QTJ_QQ_BLOODTYPE_1),
            Local.getText(Local.QTJ_QQ_BLOODTYPE_2),
            Local.getText(Local.QTJ_QQ_BLOODTYPE_3),
            Local.getText(Local.QTJ_QQ_BLOODTYPE_4),
            Local.getText(Local.QTJ_QQ_BLOODTYPE_5) };
    
    
    RedundantBuddyInfo detailInfo = null;
    private SimpleAdapter list01Data;
    private SimpleAdapter list02Data;

    List<HashMap<String, Object>> myData;
    List<HashMap<String, Object>> myData1;
    CommonBuddyRecord rec;
    
    private void updateUI(final CommonBuddyRecord rec)
    {
        // Details are fetched only while detailInfo is null, so the first non-null result is kept
        // for the life of the activity and reused by later calls; the rec argument still supplies
        // the head image.
        if (detailInfo == null)
            detailInfo = UICore.core().getBuddyDetails((BuddyRecord)rec);
        
        if (detailInfo != null)
        {
            CustomedHeadShow v = (CustomedHeadShow)findViewById(R.id.title_face);
            v.setFace(new BitmapDrawable(ResProvider.getHeadById(rec.getFace() / 3 + 1,
                    true,rec.getUin())));

            myData.clear();
            // Rows are appended in display order, and fields with no data show a literal "-".
            addItem(myData, "QQ号码：", String.valueOf(detailInfo.uin));
            addItem(myData, "用户昵称：", String.valueOf(detailInfo.nickname));
            addItem(myData, "个性签名：", detailInfo.signature);
            addItem(myData, "QQ等级：", "-");
            addItem(myData, "超级QQ黄金等级：", "" + detailInfo.MQQLevel);
            // sSexes has two entries, so gender 0 and 1 map to them and, for example, 2 shows "-".
            addItem(myData, "性别：", itemAt(sSexes, detailInfo.gender));
            addItem(myData, "真实姓名：", "-");
            addItem(myData, "年龄：", String.valueOf(detailInfo.age));
            addItem(myData, "国家/地区：", detailInfo.country);
            addItem(myData, "城市：", detailInfo.city);
            addItem(myData, "个人说明：", Tools.dealString(detailInfo.personal));

            myData1.clear();
            addItem(myData1, "职业：", detailInfo.Occupation);
            addItem(myData1, "地址：", "-");
            addItem(myData1, "生肖：", itemAt(sShengXiaos, detailInfo.shengXiao));
            addItem(myData1, "毕业院校：", detailInfo.college);
            addItem(myData1, "电子邮件：", detailInfo.emial);
            // Blood type is stored offset by 0x30: 0x32 gives index 2, any value up to 0x30 gives
            // 0 (blank), and 0x36 gives 6, past the table's last index of 5, so itemAt returns
            // "-".
            byte btid = (detailInfo.bloodType > 0x30 ? (byte)(detailInfo.bloodType - 0x30)
                    : (byte)0);
            addItem(myData1, "血型：", itemAt(sBloodTypes, btid));
            addItem(myData1, "星座：", itemAt(sConstellations, detailInfo.constellation));
            addItem(myData1, "手机号码：", "-");

            list01Data.notifyDataSetChanged();
            list02Data.notifyDataSetChanged();
        }
    }

    private String itemAt(String[] items, int index)
    {
        // Bounds check used by every table lookup: a negative or too-large index yields "-"
        // instead of throwing.
        return (index >= 0 && index < items.length) ? items[index] : "-";
    }

    private void addItem(List<HashMap<String, Object>> myData,
                         String name,
                         String value)
    {
        // The keys match the from-array given to both SimpleAdapters, so "name" binds to
        // TextView01 and "value" to TextView02.
        HashMap<String, Object> entries = new HashMap<String, Object>();
        entries.put("name", name);
        entries.put("value", value);
        myData.add(entries);
    }

    @Override
    protected boolean onSysBackClick()
    {
        // System back goes through the same listener as the back bar, so any loading toast is
        // cancelled there too before finishing.
        backLis.onClick(null);
        return true;
    }
}
