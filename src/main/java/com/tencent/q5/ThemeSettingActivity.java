/*
 * Shows a list of skins: a built-in default row, then one row per entry of the shared
 * mySkinlistItems list, each marked as installed, installable, upgradable or downloadable.
 * addNewitemtoAdapter rebuilds the rows whenever SkinDownLoad reports success through mHandler. A
 * self-posting handler redraws the list every second, so each row's state is recomputed from the
 * package manager and the external download folder. getView caches each row's state in skinStates,
 * and the click listener reads that cache to apply the skin, open the package installer, or
 * confirm a download through the browser. A ten-day timestamp in shared preferences limits how
 * often the skin config is fetched again.
 */
package com.tencent.q5;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tencent.q5.skindownload.DownloadHandler;
import com.tencent.q5.skindownload.DownloadProcessor;
import com.tencent.q5.skindownload.SkinDownLoad;
import com.tencent.q5.skindownload.SkinlistItem;
import com.tencent.q5.widget.QqDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThemeSettingActivity extends QqActivity
{
    public final static String TAG = ThemeSettingActivity.class.getSimpleName();
    /**
     * Minimum versionCode an installed skin package needs to count as SKIN_INSTALLED; a lower
     * versionCode makes the row upgradable or installable.
     */
    private static final int SKIN_VERSION = 2;

    /**
     * Row states returned by checkSkinState and cached in skinStates; SKIN_NEED_DOWNLOAD is 0, so
     * a freshly allocated skinStates array reads as needing download for every row.
     */
    private static final int SKIN_INSTALLED = 2;
    private static final int SKIN_NEED_UP = 3;
    private static final int SKIN_NEED_INSTALL = 1;
    private static final int SKIN_NEED_DOWNLOAD = 0;
    
    /**
     * SharedPreferences key for the time of the last successful config download, read by
     * isNeedDownloadConfig.
     */
    private static final String SKINTIMESTAMP = "skintimestamp";
    
    // ten days
    private static final long UPDATE_INTERVAL = 86400000 * 10;
    /**
     * Static, so it outlives the activity instance; it turns false only once a config refresh has
     * actually been requested in hUpdateUI.
     */
    private static boolean isFirstStart = true;
    
    /**
     * Skin catalogue read through a static field and never assigned in this class; row n (n >= 1)
     * of myData corresponds to index n - 1 here.
     */
    public static ArrayList<SkinlistItem> mySkinlistItems =null;
    /**
     * Per-row state cache indexed by position - 1; getView fills it and the click listener reads
     * it. It stays null until the first non-default row is drawn.
     */
    private int[] skinStates;

    private View.OnClickListener backLis = null;
    private ListAdapter mAdapter = null;
    /**
     * Row models: "img" holds the icon, "name" the package name and "skin" the label. Row 0 is
     * always the default skin when it could be loaded.
     */
    private List<HashMap<String, Object>> myData = new ArrayList<HashMap<String, Object>>();
    Handler loop = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Reposts itself before refreshing, so it fires every second until onDestroy removes
			// messages with what 0, the value Message.obtain() carries.
			ThemeSettingActivity.this.loop.sendMessageDelayed(Message.obtain(), 1000L);
			// Redrawing reruns checkSkinState through getView, so packages installed or files
			// downloaded while the list is open show up.
			ThemeSettingActivity.this.mAdapter.notifyDataSetChanged();
		}
	};
	
    Handler hUpdateUI = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// With no catalogue yet, it asks SkinDownLoad for the skins and waits for mHandler;
			// otherwise it builds rows from the catalogue already held.
			if(mySkinlistItems == null)
			{
				//first get the skin from the net
				SkinDownLoad.getInstance().getSkin(true, mHandler,ThemeSettingActivity.this);
			}
			else
			{
				addNewitemtoAdapter();
			}
			// Runs independently of the branch above: a stale or missing config triggers a second
			// request, at most once while isFirstStart is true.
			if(isFirstStart ==true && isNeedDownloadConfig() ==true)
			{
				//get the skin from the net
				SkinDownLoad.getInstance().getSkin(false, mHandler,ThemeSettingActivity.this);
				isFirstStart = false;
			}
		}
	};
    
    /**
     * Returns true if skinconfig.xml is absent, no timestamp is stored (0), or UPDATE_INTERVAL has
     * passed. For example, stored at t and checked at t + 864,000,000 ms is exactly ten days, so
     * true.
     */
    private boolean isNeedDownloadConfig()
    {
    	File configfile = new File(getFilesDir(),"skinconfig.xml");
    	if(!configfile.exists())
    	{
    		return true;
    	}
    	long timestamp = getTimeStamp();
    	long timestampNow = System.currentTimeMillis();
    	if((timestamp ==0) || (timestampNow-timestamp) >= UPDATE_INTERVAL )
    	{
    		return true;
    	}
    	return false;
    }
    
    /**
     * Called from mHandler after a successful download; commit writes to the preferences
     * synchronously.
     */
    public void setTimeStamp()
    {
    	SharedPreferences prefs = getSharedPreferences("QQSharePrefs",MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        long timestamp = System.currentTimeMillis();
        e.putLong(SKINTIMESTAMP, timestamp);
        e.commit();
    }
    
    public long getTimeStamp()
    {
    	SharedPreferences prefs = getSharedPreferences("QQSharePrefs",MODE_PRIVATE);
        return prefs.getLong(SKINTIMESTAMP, 0);
    }
    
    /**
     * Adds the default row, which must come first because position 0 is treated as the default
     * skin everywhere. If either lookup throws, no row is added.
     */
    private void initInstalledSkin() {
    	try {
            Resources resources = getPackageManager().getResourcesForApplication(getPackageName());
            addItem(resources.getDrawable(R.drawable.default_theme), "default", "深海之城", "default".equals(getSkinName()),R.drawable.themeinstall);
		}
        catch (Resources.NotFoundException e) {
		} catch (PackageManager.NameNotFoundException e) {
		}
	}
    
    private String getpackagename(int position)
    {
    	return (String) myData.get(position).get("name");
    }
    
    /**
     * Position 0 is always installed. Other rows check whether the skin package exists, whether
     * its versionCode is high enough, and whether a complete APK already sits in the download
     * folder.
     */
    private int checkSkinState(int position)
    {
       	if(position==0)	//default skin
    	{
    		return SKIN_INSTALLED;
    	}
    	
    	String packagename = getpackagename(position);
    	PackageInfo  skinpackageinfo=null;
    	try {
			skinpackageinfo =getPackageManager().getPackageInfo(packagename, 0);
			if(skinpackageinfo != null)
			{
				// Example: position 3 maps to catalogue index 2. An installed versionCode of 1 is
				// below SKIN_VERSION 2, so the result is SKIN_NEED_INSTALL if the APK is already
				// fully downloaded, else SKIN_NEED_UP.
				return (SKIN_VERSION <= skinpackageinfo.versionCode) ? SKIN_INSTALLED : (checkApkDownLoaded(position - 1) ? SKIN_NEED_INSTALL : SKIN_NEED_UP);
			}
		} catch (PackageManager.NameNotFoundException e) {
	    	//check the file
	    	return  checkApkDownLoaded(position - 1) ? SKIN_NEED_INSTALL : SKIN_NEED_DOWNLOAD;
	    }
    	// Reached only if getPackageInfo returns null instead of throwing.
    	return  checkApkDownLoaded(position - 1) ? SKIN_NEED_INSTALL : SKIN_NEED_DOWNLOAD;
	}
    
    /**
     * A download counts as complete only if the file exists and its byte length equals the item's
     * size string. getAvailableApk overwrites that size with the server's Content-Length, and a
     * non-numeric size makes Long.valueOf throw.
     */
    private boolean checkApkDownLoaded(int skinIndex)
    {
    	if(mySkinlistItems == null )
    	{
    		return false;
    	}
    	if(skinIndex >= mySkinlistItems.size())
    	{
    		return false;
    	}
    	// Split a file name off a URL
        String filename = mySkinlistItems.get(skinIndex).getFileName();
        // Keeps only the last path segment, so "skins/x.apk" becomes "x.apk", looked up in the
        // download folder under external storage.
        String saveFileName[] = filename.split("/");
        String storePath = Environment.getExternalStorageDirectory().toString()+File.separator+"download";
        File saveApkFile = new File(storePath, saveFileName[saveFileName.length - 1]);
        if(saveApkFile.exists() && saveApkFile.length() == Long.valueOf(mySkinlistItems.get(skinIndex).getSize()))
        {
        	return true;
        }		
		return false;
	}
    /**
     * Returns false if there is no catalogue or the index is out of range, true if there is no
     * file to delete, and otherwise the result of File.delete.
     */
    private boolean deleteDownloadFile(int skinIndex)
    {
    	boolean needdelete = true;
    	if(mySkinlistItems == null )
    	{
    		needdelete = false;
    	}
    	else if(skinIndex >= mySkinlistItems.size())
    	{
    		needdelete = false;
    	}
    	else
    	{
	    	// Split a file name off a URL
	        String filename = mySkinlistItems.get(skinIndex).getFileName();
	        String saveFileName[] = filename.split("/");
	        String storePath = Environment.getExternalStorageDirectory().toString()+File.separator+"download";
	        File saveApkFile = new File(storePath, saveFileName[saveFileName.length - 1]);
	        if(saveApkFile.exists())
	        {
	        	try 
	        	{
					return saveApkFile.delete();
				} 
	        	catch (Exception e)
				{
				}
	        }
    	}
		return needdelete;	
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Starts the one-second refresh loop.
        loop.sendEmptyMessage(0);

        ListView body = new ListView(this);
        body.setCacheColorHint(0);
        mAdapter = new ListAdapter();
        body.setAdapter(mAdapter);
         body.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
            {
                UICore.hapticFeedback(view);
                final String packgeName = getpackagename(position);
                // Clicking the skin already applied does nothing. For non-default rows this holds
                // only if the cached state is SKIN_INSTALLED, so an applied skin that now needs an
                // upgrade still falls through.
                if ((packgeName.equals(getSkinName())) && ((position == 0) || (skinStates[(position - 1)] == ThemeSettingActivity.SKIN_INSTALLED)))
                {
                    return;
                }
                
                if(position ==0)
                {
                	 setTheme(packgeName);
                	 return;
                }
                
                // The state comes from skinStates as last drawn by getView, not from a fresh
                // checkSkinState call.
                final int skinLocalItemID = position-1;
                int state = skinStates[skinLocalItemID];
                if(state == SKIN_INSTALLED)
                {
                	 setTheme(packgeName);
                	 return;
                }
                
                if(state == SKIN_NEED_INSTALL)
                {
                	InstallApk(skinLocalItemID);
                	return;
                }
                
                // Reached for SKIN_NEED_UP and SKIN_NEED_DOWNLOAD.
                performDownLoadSkin(skinLocalItemID);
            }
        });
        body.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        body.setItemsCanFocus(false);

        backLis = new View.OnClickListener()
        {

            public void onClick(final View v)
            {
                UICore.hapticFeedback(v);
                finish();
            }
        };

        final View view = generateQqAppContent(
                -1,
                generateQqView_Title("皮肤设置"),
                -1,
                body,
                -1,
                generateQqView_BackBar(backLis));
        setContentView(view);
        // Posted after setContentView, so the first fetch or rebuild runs once the list is
        // attached.
        hUpdateUI.sendEmptyMessage(0);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Redraws on return, for example from the installer or the browser, so the row states
        // update at once.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy()
    {
        // Stops the refresh loop; otherwise it would keep reposting and touching the adapter after
        // destruction.
        loop.removeMessages(0);
        super.onDestroy();
    }

    private class ListAdapter extends BaseAdapter
    {
       
        public int getCount()
        {
            return myData.size();
        }

    
        public Object getItem(int position)
        {
        	return null;
        }

        
        public long getItemId(int position)
        {
            return 0;
        }

      
        public View getView(final int position, View convertView, ViewGroup parent)
        {

            View v;

            if (convertView == null)
            {
                // A row view is inflated only when none can be recycled; recycled views have their
                // visibility reset just below.
                v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.qq_option_list_item_4, null);
            }
            else
            {
                v = convertView;
            }

            final ImageView image = (ImageView) v.findViewById(R.id.ImageView01);
            image.setImageDrawable((Drawable) myData.get(position).get("img"));
            final TextView text = (TextView) v.findViewById(R.id.TextView01);
            text.setText(myData.get(position).get("skin").toString());

            final RadioButton radioButton = (RadioButton) v.findViewById(R.id.RadioButton01);
           
            final ImageView stateimage = (ImageView)v.findViewById(R.id.ImageView02);
            radioButton.setVisibility(View.VISIBLE);
            stateimage.setVisibility(View.VISIBLE);
            radioButton.setButtonDrawable(R.drawable.qq_btn_radio);

            if (position == 0)
            {
                radioButton.setChecked(getSkinName().equals("default"));
                stateimage.setVisibility(View.GONE);
            }
            else
            {
                // The state is recomputed on every draw and also cached for the click listener.
                int state = checkSkinState(position);
                switch(state)
                {
                case ThemeSettingActivity.SKIN_INSTALLED:
                	radioButton.setChecked(getSkinName().equals(getpackagename(position)));
                	stateimage.setVisibility(View.GONE);
                    break;
                case ThemeSettingActivity.SKIN_NEED_INSTALL:
                	stateimage.setImageResource(R.drawable.themeinstall);
                	radioButton.setVisibility(View.GONE);
                	break;
                case ThemeSettingActivity.SKIN_NEED_UP:
                	stateimage.setImageResource(R.drawable.themeup);
                	radioButton.setVisibility(View.GONE);
                	break;
                case ThemeSettingActivity.SKIN_NEED_DOWNLOAD:
                	stateimage.setImageResource(R.drawable.themedownload);
                	radioButton.setVisibility(View.GONE);
                default:
                }
                
                // The array is reallocated when the row count changes. Fresh entries are 0,
                // meaning SKIN_NEED_DOWNLOAD, until each row is drawn again.
                if(skinStates ==null || skinStates.length != myData.size() - 1)
                {
                	skinStates = new int[myData.size() - 1];
                }
                skinStates[position-1] = state;
            }

            
            return v;
        }
    }

  

    /**
     * Appends one row model; callers must keep the default row first so positions line up with
     * catalogue index + 1.
     */
    private void addItem(Drawable imgDrawable, String name, String skin, boolean isChecked,int imgbuttonResID)
    {
        HashMap<String, Object> entries = new HashMap<String, Object>();
        entries.put("img", imgDrawable);
        entries.put("name", name);
        entries.put("isChecked", isChecked);
        entries.put("skin", skin);
        entries.put("imageview", imgbuttonResID);
        this.myData.add(entries);
    }
    
    /**
     * Shows a confirmation dialog; accepting it resolves a working URL on a background thread,
     * then hands it to the browser.
     */
    private void performDownLoadSkin(final int skinLocalItemID)
    {
    	String dialogMessage = getString(R.string.confirm_skindownload_text, "\""  
    			+ mySkinlistItems.get(skinLocalItemID).getAliasName() +"\"");

        QqDialog DownLoadSkinDialog = new QqDialog(
                ThemeSettingActivity.this, 
                R.string.confirm_skindownload_title, 
                QqDialog.TYPE_ALERT, 
                dialogMessage, 
                getResources().getText(R.string.confirm_skindownload_ok).toString(), 
                getResources().getText(com.tencent.q5.R.string.cancel).toString());
        DownLoadSkinDialog.show();

        DownLoadSkinDialog.setOkListener(new View.OnClickListener()
        {
            public void onClick(final View v)
            {
                UICore.hapticFeedback(v);
                //First, delete last download failed file;
                deleteDownloadFile(skinLocalItemID);
                new Thread()
                {
                    public void run()
                    {
                        // getAvailableApk does blocking network I/O, hence the thread; the browser
                        // must be started back on the UI thread.
                        final String urlstr = getAvailableApk(skinLocalItemID);
                        if(urlstr!=null)
                        {
                            runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
                                    downloadApk(urlstr);
                                }
                            });
                        }
                    }
                }.start();
            }

        });      
    }
    
    private void performDownloadSkinError()
    {
         
        QqDialog DownLoadSkinDialog = new QqDialog(
                ThemeSettingActivity.this, 
                R.string.confirm_skindownloaderror_title, 
                QqDialog.TYPE_ALERT, 
                getResources().getText(R.string.confirm_skindownloaderror_text).toString(), 
                getResources().getText(R.string.confirm_skindownloaderror_try).toString(), 
                getResources().getText(com.tencent.q5.R.string.cancel).toString());
        DownLoadSkinDialog.show();

        DownLoadSkinDialog.setOkListener(new View.OnClickListener()
        {
            public void onClick(final View v)
            {
                UICore.hapticFeedback(v);
                //retry fetching the skin list
                SkinDownLoad.getInstance().getSkin(false,mHandler,ThemeSettingActivity.this);
            }

        });      
    }
    
    private void downloadApk(String apkpath)
    {
    	//open the url
    	Uri uri = Uri.parse(apkpath);
		Intent it = new Intent(Intent.ACTION_VIEW);
		// Asks for the stock browser activity explicitly so it downloads the APK URL.
		it.setClassName("com.android.browser","com.android.browser.BrowserActivity");
		it.setDataAndType(uri, "application/vnd.android.package-archive");
		try {
			startActivity(it);
		} catch (ActivityNotFoundException e) {
			// If that activity is absent, the fallback drops the MIME type and lets the system
			// pick any viewer for the URI.
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
    }
    
    /**
     * Does nothing if the APK is not in the download folder; otherwise it opens the file with the
     * package-archive MIME type so the system installer handles it.
     */
    private void InstallApk(int skinLocalItemID)
    {
    	// Split a file name off a URL
        String filename = mySkinlistItems.get(skinLocalItemID).getFileName();
        String saveFileName[] = filename.split("/");
        String storePath = Environment.getExternalStorageDirectory().toString()+File.separator+"download";
        File saveApkFile = new File(storePath, saveFileName[saveFileName.length - 1]);
        if(saveApkFile.exists())
        {
    	  Intent i = new Intent(android.content.Intent.ACTION_VIEW);  
    	  i.setDataAndType(Uri.parse("file://" + saveApkFile.toString()),"application/vnd.android.package-archive");  
    	  startActivity(i);
        }
	}
    
    /**
     * Tries each mirror in the item's semicolon-separated URL list with the file name appended. It
     * returns the first URL whose connection does not throw, even if the status is not 200.
     */
    private String getAvailableApk(int skinIndex) {
    	String urlstr = "";
    	if((mySkinlistItems == null) || (skinIndex > mySkinlistItems.size()))
    	{
    		return urlstr;
    	}
    	SkinlistItem skinitem = mySkinlistItems.get(skinIndex);
    	String[] urlArry = skinitem.getFileURL().split(";");
    	//Get the available server address.
    	for(String urlorg : urlArry)
    	{
	    	HttpURLConnection ucon = null;
	    	try
	        { 
	            // get the length of the url
	            urlstr = new StringBuilder(urlorg).append(skinitem.getFileName()).toString();
	            URL myURL = new URL(urlstr);
	            ucon = (HttpURLConnection)myURL.openConnection();  
	            // A 200 response with a positive Content-Length updates the item's size, which
	            // later decides whether a download is complete.
	            if(ucon.getResponseCode() == 200)
	            {
	            	int size = ucon.getContentLength();
	            	if(size >0)
	            	{
	            		skinitem.setSize(size+"");
	            	}
	            }
	            ucon.connect();
	            return urlstr;
	        }
	        catch(Exception e)
	        { 
	        	// On any exception it moves to the next mirror; if every mirror throws, the method
	        	// returns null and no download starts.
	        	urlstr = null;
	            continue;
	        }
	        finally
	        {
	        	if(ucon != null)
	        	{
	        		ucon.disconnect();
	        	}
	        }
    	}
    	
    	return urlstr;
    }
    
    private void addNewitemtoAdapter()
    {
    	// Rebuilds all rows under a lock on myData: default row first, then one row per catalogue
    	// entry in order.
    	synchronized(myData)
    	{
    		myData.clear();

    		initInstalledSkin();
    	
    		if (mySkinlistItems!= null)
    		{
    			for (int index = 0;index < mySkinlistItems.size();index++)
    			{
    				addItem(new BitmapDrawable(mySkinlistItems.get(index).getIconBitmap()),
    						mySkinlistItems.get(index).getPackageName(), 
    						mySkinlistItems.get(index).getAliasName(),
    						mySkinlistItems.get(index).getPackageName().equals(getSkinName()),R.drawable.themedownload);
    			}
    		}
    	}
    	// Notifies outside the lock; getView then recomputes states and resizes skinStates to the
    	// new row count.
    	mAdapter.notifyDataSetChanged();
    }
    
    private final DownloadHandler mHandler = new DownloadHandler() {
    	
        public void handleMessage(Message msg) {
            // What 2 means success: it may store the timestamp and always rebuilds the rows. What
            // 3 and 5 show the retry dialog, 0 and 1 are ignored, and any other value goes to the
            // superclass.
            switch (msg.what) {
            case 0:
            case 1:
            {
            }break;
                
            case 2:
            {
            	//update the timestamp when success
             	if(DownloadProcessor.needupdateTimeStamp)
            	{
            		setTimeStamp();
            	}
                addNewitemtoAdapter();
            }break; 
            case 3:
            {
            	performDownloadSkinError();
            }break; 
            case 5:
            {
            	performDownloadSkinError();
            }break;
            
            default:
                super.handleMessage(msg);
            }
        }
        
    };
}
