/*
 * Base activity that applies a skin: either an installed package whose name is stored under the
 * "skin" preference, or "default". onCreate wraps that package's Resources in SkinResource and
 * installs SkinFactory on the inflater. If the package can't be found, it falls back to the
 * default skin. Window backgrounds are cached per orientation in static fields shared by all
 * instances, and the cache is cleared when the skin changes. onResume first handles the app-wide
 * exit flags, then restarts the activity if the stored skin differs from the one it loaded, so
 * other screens reload after setTheme.
 */
package com.tencent.q5;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;

/**
 * 所有单要支持换肤需要继承的类
 */
public class SkinActivity extends Activity {
    /**
     * 当前皮肤使用的资源包
     */
    private Resources skinRes;

    public static final String SKIN_PACKAGE_NAME = "qq.skin";

    public static final String SKIN_DEFAULT = "default";

    private static final String SKIN = "skin";

    /**
     * Static background cache shared by every instance: backDrawable holds the landscape
     * background and backDrawable_v the portrait one. setTheme and restoreDefaultSkin set both to
     * null so the next setWindowBg loads them again.
     */
    private static Drawable backDrawable;
    private static Drawable backDrawable_v;

    /**
     * 当前皮肤包的包名
     */
    private String currentSkin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences share = getSharedPreferences("QQSharePrefs",
                Activity.MODE_PRIVATE);
        // A missing preference reads as the default skin.
        String skin = share.getString(SKIN, SKIN_DEFAULT);
        currentSkin = skin;

        if (!skin.equals(SKIN_DEFAULT)) {

            try {
                // load saved skin
                skinRes = new SkinResource(getPackageManager()
                        .getResourcesForApplication(currentSkin));
                
                LayoutInflater inflater = getLayoutInflater();
                inflater.setFactory(new SkinFactory(skin));
            } catch (NameNotFoundException e) {
                // After the catch, skinRes is still null, so the block below also runs and points
                // skinRes at the app's own resources.
                restoreDefaultSkin();
                // 可能皮肤包被用户删除掉了，或者损坏了
            }

            if (skinRes == null) {
                Editor edit = share.edit();
                edit.putString(SKIN, SKIN_DEFAULT);
                edit.commit();
                skinRes = getResources();
            }
        }
        // Runs for both default and custom skins, after skinRes is settled, because setWindowBg
        // reads drawables through getSkinResource.
        setWindowBg(getResources().getConfiguration().orientation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Exit flags come first. UIIsExitQq closes this screen. OffLineExitQq opens the login
        // screen, clearing activities above any existing login instance, and then clears the flag
        // so this happens once.
        if(UICore.getInstance().UIIsExitQq){
        	finish();
        }else if(UICore.getInstance().OffLineExitQq){
        	Intent i = new Intent(this, LoginActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if(UICore.getInstance().OffLineErroMsg != null){
				i.putExtra("errorMsg", UICore.getInstance().OffLineErroMsg);
			}
			startActivity(i);
			UICore.getInstance().OffLineExitQq = false;
        }else{
	        SharedPreferences share = getSharedPreferences("QQSharePrefs", Activity.MODE_PRIVATE);
	        String skin = share.getString(SKIN, SKIN_DEFAULT); // 最新的皮肤
	        if (!skin.equals(currentSkin))
	            restart(); // 如果有变动，重启界面
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setWindowBg(newConfig.orientation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cached backgrounds outlive this window: they let go of its views.
        if (backDrawable != null)
            backDrawable.setCallback(null);
        if (backDrawable_v != null)
            backDrawable_v.setCallback(null);
    }

    /**
     * Display size is read once on the first isHdpiScreen call and kept in statics; -1 means not
     * yet read.
     */
    private static int h = -1;
    private static int w = -1;

    protected boolean isDefaultSkin() {
        return SKIN_DEFAULT.equals(getSkinName());
    }

    protected boolean isHdpiScreen() {
        if (h < 0 || w < 0) {
            Display display = getWindowManager().getDefaultDisplay();
            
            h = display.getHeight();
            w =  display.getWidth();
            
        }   
        // A 480x800 screen counts as hdpi because 800 > 500; a 320x480 screen does not.
        return h>500|| w>500;
    }

    // 设置不同方向屏幕的背景
    private void setWindowBg(int orientation) {
    	int bgId = R.drawable.default_bg;
    	
    	// The hdpi background applies only to the default skin; a skin package supplies its own
    	// default_bg by name.
    	if(isDefaultSkin() && isHdpiScreen()){
    		bgId = R.drawable.default_bg_hdpi;
    	}
    	
        // Each orientation keeps its own cached drawable. The first load in an orientation stays
        // in use until the cache is cleared.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (backDrawable_v == null) {
                backDrawable_v = getSkinResource().getDrawable(bgId);
            }
            getWindow().setBackgroundDrawable(backDrawable_v);
        } else {
            if (backDrawable == null)
                backDrawable = getSkinResource().getDrawable(bgId);
            getWindow().setBackgroundDrawable(backDrawable);
        }
    }

    public void setTheme(String packageName) {
        SharedPreferences share = getSharedPreferences("QQSharePrefs", Activity.MODE_PRIVATE);
        Editor edit = share.edit();
        edit.putString(SKIN, packageName);
        edit.commit();
        // Clears the cached backgrounds so the next screen loads the new skin's drawable.
        backDrawable = backDrawable_v = null;
        restart();
    }

    private void restart() {
        finish();
        // The new instance re-reads the pref in onCreate, and gets this one's extras.
        startActivity(new Intent(this, getClass()).putExtras(getIntent()));
    }

    private void restoreDefaultSkin() {
        SharedPreferences share = getSharedPreferences("QQSharePrefs", Activity.MODE_PRIVATE);
        Editor edit = share.edit();
        edit.putString(SKIN, SKIN_DEFAULT);
        edit.commit();
        currentSkin = SKIN_DEFAULT;
        backDrawable = backDrawable_v = null;
    }

    public String getSkinName() {
        return currentSkin;
    }

    /**
     * Returns skinRes only for a custom skin that loaded. If a custom skin is set but skinRes is
     * null, it resets to the default skin first. In every other case it returns the app's own
     * Resources.
     */
    public Resources getSkinResource() {
        Resources res = null;
        if (!SKIN_DEFAULT.equals(currentSkin)) {
            if (skinRes == null)
                restoreDefaultSkin();
            else
                res = skinRes;
        }
        if (res == null)
            res = getResources();
        return res;
    }

    /**
     * Resources over the skin package's assets whose getDrawable looks up a drawable of the same
     * name in the skin and falls back to the app's own drawable.
     */
    private class SkinResource extends Resources {

        private final Resources res;

        public SkinResource(Resources res) {
            super(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration());
            this.res = res;
        }

        @Override
        public Drawable getDrawable(int id) throws NotFoundException {

            // The string value of a file-based drawable id is its path. For
            // res/drawable/default_bg.9.png, the text between the last '/' and the last '.' is
            // default_bg.9, and removing '.9' leaves default_bg.
            String file = SkinActivity.this.getResources().getString(id);
            int start = file.lastIndexOf('/');
            int end = file.lastIndexOf('.');
            // start > 0 needs a '/' after the first character, and end > start needs an extension
            // after that slash; otherwise the app's drawable is used.
            if (end > start && start > 0) {
                String drawableName = file.substring(start + 1, end);
                if (drawableName.endsWith(".9")) {
                    // remove '.9'
                    drawableName = drawableName.substring(0, drawableName.length() - 2);
                }
                // Looks up the same name in the skin package; a result of 0 means the skin has no
                // such drawable.
                int _id = res.getIdentifier(drawableName, "drawable", currentSkin);
                if (_id > 0) {
                    return res.getDrawable(_id);
                }
            }

            return SkinActivity.this.getResources().getDrawable(id);

        }

    }
}
