/*
 * Builds a grid of wallpaper entries from two cached JSON texts: one stored under "acer", an
 * object holding a "picture" array, and one stored under "wallpaper", a bare array. onCreate
 * registers a package added/removed receiver, finds the views, fills displayList through
 * loadWallpapers, then binds a HomeWallAdapter. displayList starts with a description entry for
 * this app's own package. Cached entries of this app's package are dropped. During loading,
 * entries of another package are added only when an installed live wallpaper service belongs to
 * that package. removeByPackage and the receiver listener let the grid follow later installs and
 * removals.
 */
package com.fendetra.element;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fendetra.element.dao.WallpaperInfoBean;
import com.fendetra.element.receiver.PackageChangeReceiver;
import com.fendetra.fb20160803.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class HomeWallActivity extends Activity{
	
	/**
	 * Items to be shown. This class only ever adds WallpaperInfoBean objects here, which the cast
	 * in removeByPackage relies on.
	 */
	ArrayList displayList = new ArrayList();
	/**
	 * Entries parsed from the "picture" array of the "acer" cache; showPackage copies matching
	 * ones into displayList.
	 */
	private ArrayList<WallpaperInfoBean> pictureItems = new ArrayList<WallpaperInfoBean>();
	/**
	 * Entries parsed from the "wallpaper" cache. A match is added to displayList only if no entry
	 * of that package is there yet.
	 */
	private ArrayList<WallpaperInfoBean> wallpaperItems = new ArrayList<WallpaperInfoBean>();
	
	private GridView gridView;
	private HomeWallAdapter adapter;
	
	private LinearLayout backLayout;
	private ImageView backIcon;
	
	private PackageChangeReceiver packageReceiver;
	
	/**
	 * The "package" data scheme is needed because package broadcasts carry a package: URI, and a
	 * filter without it would not match them. Any failure is only printed, so the activity runs on
	 * without package updates.
	 */
	private void registerPackageReceiver(){
		try {
            IntentFilter filter = new IntentFilter();  
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);  
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addDataScheme("package");
            registerReceiver(packageReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	private void bindAdapter(HomeWallAdapter adapter){
		gridView.setAdapter(adapter);
	}
	
	/**
	 * Both caches are parsed before deciding. The description entry is added in both branches, but
	 * showPackage and the service scan run only when at least one cache gave an entry; for
	 * example, 0 pictures and 3 wallpapers still takes the first branch.
	 */
	private void loadWallpapers(){
		parsePictures(com.fendetra.element.ui.ApkFiles.read(HomeWallActivity.this, "acer"));
		parseWallpapers(com.fendetra.element.ui.ApkFiles.read(HomeWallActivity.this, "wallpaper"));
		
		if(pictureItems.size()>0||wallpaperItems.size()>0){//如果加载到了图片,则显示该应用 以及显示其他的壁纸/键锁应用(如果有的话)
			displayList.add(new WallpaperInfoBean(this.getString(R.string.description),this.getPackageName()));//把自己加进来先
			showPackage(this.getPackageName());
			scanWallpaperServices ();
		}else{//--加载是空的话,没有加载到图片
			displayList.add(new WallpaperInfoBean(this.getString(R.string.description),this.getPackageName()));//把自己加进来,但不加启壁纸
		}
	}
	
	/**
	 * Queries every service handling the live wallpaper interface and builds a WallpaperInfo for
	 * each to read its package, skipping services whose metadata cannot be parsed. Each foreign
	 * package goes to showPackage, so cached entries appear only for wallpapers actually
	 * installed.
	 */
	private void scanWallpaperServices () {
    	List<ResolveInfo> list = this.getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE),
                PackageManager.GET_META_DATA);
    	for (int i = 0; i < list.size(); i++) {
            ResolveInfo ri = list.get(i);
    		ServiceInfo si = ri.serviceInfo;
    		WallpaperInfo info = null;

    		try {
    			info = new WallpaperInfo(HomeWallActivity.this, ri);
    		} catch (XmlPullParserException e) {
    			Log.e("HomeWallActivity", "Skipping wallpaper " + si, e);
    			continue;
    		} catch (IOException e) {
    			Log.e("HomeWallActivity", "Skipping wallpaper " + si, e);
    			continue;
    		}
    		
    		String pn = info.getPackageName();
    		if(!pn.equals(this.getPackageName())){
        		showPackage(pn);
        	}
    	}
	}
	
	private void findViews(){
		gridView = (GridView)findViewById(R.id.homePage);
		backLayout = (LinearLayout)findViewById(R.id.home_wall_back);
		backIcon = (ImageView)findViewById(R.id.home_wall_back_icon);
	}
	
	/**
	 * Expects an object with a "picture" array. Every field is read with getString, so an item
	 * missing any of the seven keys throws and ends the loop, keeping the items added before it.
	 * Null or empty input is ignored.
	 */
	private void parsePictures(String adData){
		if(adData!=null&&!adData.equals("")){
			try {
				JSONObject adConf = new JSONObject(adData);
				JSONArray pics = adConf.getJSONArray("picture");
				
				for(int i = 0;i<pics.length();i++){
					JSONObject obj = pics.getJSONObject(i);
					WallpaperInfoBean wib = new WallpaperInfoBean(obj.getString("id"),
							obj.getString("name"), 
							obj.getString("image"),
							obj.getString("apk"),
							obj.getString("packname"),
							obj.getString("version"),
							obj.getString("versioncode"));
					pictureItems.add(wib);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same seven-field item format as parsePictures, but the input is a bare JSON array.
	 */
	private void parseWallpapers(String wallpapers){
		if(wallpapers!=null&&!wallpapers.equals("")){
			try {
				JSONArray pics = new JSONArray(wallpapers);
				
				for(int i = 0;i<pics.length();i++){
					JSONObject obj = pics.getJSONObject(i);
					WallpaperInfoBean wib = new WallpaperInfoBean(obj.getString("id"),
							obj.getString("name"), 
							obj.getString("image"),
							obj.getString("apk"),
							obj.getString("packname"),
							obj.getString("version"),
							obj.getString("versioncode"));
					wallpaperItems.add(wib);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Removes every displayList entry with the given package, then refreshes the grid. Calling it
	 * before onCreate assigns adapter would throw a NullPointerException.
	 */
	public void removeByPackage(String packageName){
		Iterator<WallpaperInfoBean> it = ((ArrayList<WallpaperInfoBean>)displayList).iterator();
		while(it.hasNext()){
			if(it.next().getPackageName().equals(packageName))it.remove();
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Scans both cached lists for the package. For this app's own package, matches are removed
	 * from the lists, and i-- keeps the index on the element that slid into the freed slot. For
	 * another package, every picture match is appended. A wallpaper match is appended only if
	 * displayList has no entry of that package yet, so it is skipped after a picture match.
	 */
	public void showPackage(String packageName){
		for(int i =0;i<pictureItems.size();i++){
			if(packageName.equals(pictureItems.get(i).getPackageName())){
				if(packageName.equals(this.getPackageName()))pictureItems.remove(i--);
				else displayList.add(pictureItems.get(i));
			}
		}
		for(int i =0;i<wallpaperItems.size();i++){
			if(packageName.equals(wallpaperItems.get(i).getPackageName())){
				if(packageName.equals(this.getPackageName()))wallpaperItems.remove(i--);
				else if(!containsPackage(packageName))displayList.add(wallpaperItems.get(i));
			}
		}
	}
	
	/**
	 * Linear search of displayList by package name; non-bean items are ignored.
	 */
	public boolean containsPackage(String packageName){
		for(Object obj:displayList){
			if((obj instanceof WallpaperInfoBean) && packageName.equals(  ((WallpaperInfoBean)obj).getPackageName()  ))return true;
		}
		return false;
	}
	
	/**
	 * The receiver is registered early but gets its HomeWallCallback listener only at the end,
	 * after the views, the list and the adapter are set up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.home_wall);
		
		com.fendetra.element.ui.AppInitializer.getInstance().register(this);
		
		packageReceiver = new PackageChangeReceiver();
		registerPackageReceiver();
		
		findViews();
		
		backLayout.setOnClickListener(new BackClickListener(this));
		backIcon.setOnClickListener(new BackClickListener(this));
		
		// displayList is filled before the adapter is created and bound.
		loadWallpapers();//--加载本地数据包
		
		adapter = new HomeWallAdapter(this);
		bindAdapter(adapter);
		
		// Build.VERSION.SDK is the API level as a string. The over-scroll mode is only set above
		// level 8, since setOverScrollMode exists from level 9.
		int version = Integer.valueOf(android.os.Build.VERSION.SDK);
        //如果API级别大于8
        if(version > 8){
           gridView.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
        }
		
		packageReceiver.setListener(new HomeWallCallback(this));
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// packageReceiver is non-null once onCreate has created and registered it.
		if(packageReceiver != null)unregisterReceiver(packageReceiver);
		super.onDestroy();
	}
	
}
