/*
 * Builds a grid of downloadable live wallpapers mixed with ad entries, and reacts to installs.
 * onCreate reads two catalogs through ApkFiles into wallpapers, wallpaperBeans and aerItems.
 * initData then prunes those lists and fills displayList, which goes straight to
 * WallpaperListAdapter, so the grid shows whatever that list holds. Grid items are keyed
 * "wall_<id>" or "aer_<id>", and findItem, updateItemText, downloadItem and markStarred all share
 * those keys. Two receivers are registered in onCreate and unregistered in onDestroy.
 */
package com.fendetra.element;

import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Environment;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fendetra.element.adapter.ViewHolder;
import com.fendetra.element.adapter.WallpaperListAdapter;
import com.fendetra.element.app.BaseActivity;
import com.fendetra.element.app.ManageService;
import com.fendetra.element.dao.AerInfoBean;
import com.fendetra.element.dao.WallpaperInfoBean;
import com.fendetra.element.receiver.ManageReceiver;
import com.fendetra.element.receiver.PackageChangeReceiver;
import com.fendetra.element.ui.ApkFiles;
import com.fendetra.element.ui.AdManager;
import com.fendetra.element.ui.AppInitializer;
import com.fendetra.element.ui.Config;
import com.fendetra.element.ui.FileNameUtil;
import com.fendetra.element.ui.FileUtil;
import com.fendetra.element.ui.InstallDialog;
import com.fendetra.element.ui.RandomUtil;
import com.fendetra.element.ui.ScreenUtil;
import com.fendetra.fb20160803.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class PushActivity extends BaseActivity {

	private PackageManager packageManager;
	private GridView pushGrid;
	private WallpaperListAdapter adapter;
	private ArrayList wallpapers = new ArrayList();
	/**
	 * Wallpapers from the "wallpaper" catalog that have not been placed yet; filterDownloaded
	 * moves them into displayList and mixAds copies the rest there.
	 */
	private ArrayList wallpaperBeans = new ArrayList();
	/**
	 * Ads from the "aer" array; installed ones are pruned, and the one showNextAd shows is removed
	 * so mixAds cannot repeat it.
	 */
	private ArrayList aerItems = new ArrayList();
	private List displayList = new ArrayList();
	private ManageReceiver manageReceiver;
	private PackageChangeReceiver packageReceiver;
	public String userId;

	private LinearLayout pushBackLayout;

	public SharedPreferences prefs;

	private LinearLayout homeWallLayout;

	private ImageView pushBackIcon, homeWallIcon;

	// 设置adapter
	private void showAdapter(WallpaperListAdapter adapter) {
		pushGrid.setAdapter(adapter);
	}

	/**
	 * Only children currently attached to the GridView are visited, so a cell scrolled off screen
	 * keeps its old text until the adapter rebinds it; every child is expected to carry a
	 * ViewHolder tag.
	 */
	final void updateItemText(String itemKey, String text) {
		int childCount = pushGrid.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = pushGrid.getChildAt(i);
			ViewHolder tag = (ViewHolder) view.getTag();
			if (itemKey != null && itemKey.equals(tag.key)) {
				tag.setting.setText(text);
			}
		}
	}

	/**
	 * The "package" data scheme is needed because install and removal broadcasts carry a package:
	 * URI, and a filter without it would not match them.
	 */
	private void registerReceivers() {
		try {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
			intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
			intentFilter.addDataScheme("package");
			registerReceiver(packageReceiver, intentFilter);
			IntentFilter filter = new IntentFilter();
			filter.addAction(ManageService.ACTION);
			registerReceiver(manageReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadWallpaperData() {
		String aerText = ApkFiles.read(this, "acer");
		parseRemoteAer(aerText);
		String wallText = ApkFiles.read(this, "wallpaper");
		parseWallpapers(wallText);
	}

	// 下载对应的apk
	final void downloadItem(String itemKey) {
		Object item = findItem(itemKey);
		if (item != null) {
			if (item instanceof WallpaperInfoBean) {
				WallpaperInfoBean wallItem = (WallpaperInfoBean) item;
				FileUtil.install(this, Environment.getExternalStorageDirectory() + "/livewallpaper365/download/wallpaper", FileNameUtil.getFileName(wallItem.getDownloadUrl()));
			} else {
				AerInfoBean aerItem = (AerInfoBean) item;
				FileUtil.install(this, Environment.getExternalStorageDirectory() + "/livewallpaper365/download/aer", FileNameUtil.getFileName(aerItem.getDownloadUrl()));
			}
		}
	}

	/**
	 * Order matters: this app's own entry and installed ads go first, so the random ad from
	 * showNextAd is never one of them. Installed live wallpapers are dropped next. Downloaded
	 * wallpapers then move to the front, and mixAds appends the rest.
	 */
	private void initData() {
		// 删除本应用
		removePackage(getPackageName());
		// 删除已安装的后台ad
		removeUnavailableAer();
		// 添加一个后台ad
		showNextAd();
		// 删除已经安装的动态壁纸
		loadWallpaperServices();
		// 已经下载的软件移到列表前面
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			filterDownloaded();
		}
		mixAds();
	}

	/**
	 * Pictures are read before ads, so a missing key or bad value in a picture entry stops parsing
	 * there and leaves aerItems empty. Entries added before the failure are kept.
	 */
	private void parseRemoteAer(String jsonStr) {
		try {
			JSONObject itemNode = new JSONObject(jsonStr);
			JSONArray aerArray = itemNode.getJSONArray("aer");
			JSONArray pictureArray = itemNode.getJSONArray("picture");
			for (int i = 0; i < pictureArray.length(); i++) {
				JSONObject picture = pictureArray.getJSONObject(i);
				WallpaperInfoBean wallpaper = new WallpaperInfoBean(picture.getString("id"), picture.getString("name"),
						picture.getString("image"), picture.getString("apk"), picture.getString("packname"), picture.getString("version"),
						picture.getString("versioncode"));
				wallpapers.add(wallpaper);
			}
			for (int i = 0; i < aerArray.length(); i++) {
				JSONObject aer = aerArray.getJSONObject(i);
				AerInfoBean aerItem = new AerInfoBean(aer.getString("id"),
						aer.getString("name"), aer.getString("type"),
						aer.getString("url"), aer.getString("packname"),
						aer.getString("image"));
				aerItems.add(aerItem);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Downloaded wallpapers land ahead of everything mixAds adds; i is stepped back after each
	 * removal so the shifted element is not skipped.
	 */
	private void filterDownloaded() {
		for (int i = 0; i < wallpaperBeans.size(); i++) {
			WallpaperInfoBean wall = (WallpaperInfoBean) wallpaperBeans.get(i);
			if (ApkFiles.exists(Environment.getExternalStorageDirectory().getPath()
					+ "/livewallpaper365/download/wallpaper"
					+ File.separator + FileNameUtil.getFileName(wall.getDownloadUrl()))) {
				displayList.add(wallpaperBeans.remove(i));
				i--;
			}
		}
	}

	private void parseWallpapers(String jsonStr) {
		try {
			JSONArray itemArray = new JSONArray(jsonStr);
			for (int i = 0; i < itemArray.length(); i++) {
				JSONObject item = itemArray.getJSONObject(i);
				WallpaperInfoBean wall = new WallpaperInfoBean(item.getString(
						"id"), item.getString("name"),
						item.getString("image"), item.getString("apk"),
						item.getString("packname"), item.getString("version"),
						item.getString("versioncode"));
				wallpaperBeans.add(wall);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An ad is inserted before a wallpaper when com.lllfy.newad.core.a_2.c returns true and
	 * displayList's size is a multiple of 6. Example: one ad from showNextAd and no downloads
	 * gives sizes 1 to 6, so aerItems[0] goes in at index 6 and the next ad at index 12. Once adc
	 * passes the number of ads, none are added.
	 */
	private void mixAds() {
		int adc = 0;
		for (int i = 0; i < wallpaperBeans.size(); i++) {
			if (com.lllfy.newad.core.a_2.c(this)) {
				if (displayList.size() % 6 == 0) {
					if (adc < aerItems.size()) {
						displayList.add(aerItems.get(adc));
						AdManager.getInstance().report(
								aerItems.get(adc),
								0,
								"aer_" + ((AerInfoBean) aerItems.get(adc)).getId(),
								userId);
						adc++;
					} else {
						adc++;
					}
				}
			}
			displayList.add(wallpaperBeans.get(i));
		}
	}

	/**
	 * Removes catalog entries whose package already provides a live wallpaper service; services
	 * with unparseable wallpaper metadata are logged and skipped.
	 */
	private void loadWallpaperServices() {
		Intent intent = new Intent(WallpaperService.SERVICE_INTERFACE);
		List resolvedServices = packageManager.queryIntentServices(intent,
				PackageManager.GET_META_DATA);
		for (int i = 0; i < resolvedServices.size(); i++) {
			ResolveInfo resInfo = (ResolveInfo) resolvedServices.get(i);
			ServiceInfo info = resInfo.serviceInfo;
			WallpaperInfo item;
			try {
				item = new WallpaperInfo(this, resInfo);
			} catch (XmlPullParserException e) {
				Log.e("PushActivity", "Skipping wallpaper " + info, e);
				continue;
			} catch (IOException e) {
				Log.e("PushActivity", "Skipping wallpaper " + info, e);
				continue;
			}
			if (!item.getPackageName().equals(getPackageName())) {
				removePackage(item.getPackageName());
			}
		}
	}

	private void initViews() {

		// These are shared static paths built from the package name's text after its last dot, dot
		// included: "a.b.c" gives "/livewallpaper365/.c/image".
		if (Config.imageDir == null || Config.updateDir == null) {
			String packname = getPackageName().substring(
					getPackageName().lastIndexOf("."));
			Log.e("asdsad", packname);
			Config.imageDir = "/livewallpaper365/" + packname + "/image";
			Config.updateDir = "/livewallpaper365/" + packname + "/update";
		}

		if (ScreenUtil.screenWidth == 0 || ScreenUtil.screenHeight == 0) {
			ScreenUtil.initScreenSize(PushActivity.this);
		}

		prefs = getSharedPreferences("setinfo", MODE_PRIVATE);

		pushGrid = (GridView) findViewById(R.id.pushPage);

		pushBackLayout = (LinearLayout) findViewById(R.id.push_back);

		pushBackLayout.setOnClickListener(new BackClickListener(this));

		pushBackIcon = (ImageView) findViewById(R.id.push_back_icon);
		pushBackIcon.setOnClickListener(new BackClickListener(this));

		homeWallLayout = (LinearLayout) findViewById(R.id.home_wall_lay);

		homeWallLayout.setOnClickListener(new HomeWallClickListener(this));

		homeWallIcon = (ImageView) findViewById(R.id.home_wall_icon);
		homeWallIcon.setOnClickListener(new HomeWallClickListener(this));

	}

	/**
	 * Takes the ad at the index RandomUtil.nextInt gives over the list size, moves it to
	 * displayList and reports it with code 0.
	 */
	public void showNextAd() {
		if (com.lllfy.newad.core.a_2.c(this)) {
			if (aerItems.size() > 0) {
				int index = RandomUtil.nextInt(aerItems.size());
				AerInfoBean ad = (AerInfoBean) aerItems.get(index);
				displayList.add(aerItems.remove(index));
				AdManager.getInstance().report(
						ad,
						0,
						"aer_" + ad.getId(), userId);
			}
		}
	}

	// 用于检测下载app的状况
	public void markStarred(String packName) {
		for (int i = 0; i < displayList.size(); i++) {
			Object item = displayList.get(i);
			if (item instanceof WallpaperInfoBean) {
				WallpaperInfoBean wall = (WallpaperInfoBean) item;
				if (wall.getPackageName().equals(packName)) {
					AdManager
							.getInstance()
							.report(item,
									1,
									"wall_" + wall.getId(), userId);
					updateItemText("wall_" + wall.getId(), getString(R.string.star));
					if (prefs.getBoolean("inslook", true)) {
						InstallDialog.showInstallDialog(this);
					}
					break;
				}
			} else if (item instanceof AerInfoBean) {
				AerInfoBean aer = (AerInfoBean) item;
				if (aer.getPackageName().equals(packName)) {
					AdManager
							.getInstance()
							.report(item,
									1,
									"aer_" + aer.getId(),
									userId);
					updateItemText("aer_" + aer.getId(), getString(R.string.star));
					break;
				}
			}
		}
	}

	/**
	 * The id is the text after the first underscore, and the prefix must match too: "wall_12"
	 * finds only a wallpaper with id "12". A key without an underscore is compared whole and
	 * yields null.
	 */
	public Object findItem(String itemKey) {
		String id = itemKey.substring(itemKey.indexOf("_") + 1);
		for (int i = 0; i < displayList.size(); i++) {
			Object item = displayList.get(i);
			if (item instanceof WallpaperInfoBean) {
				WallpaperInfoBean wall = (WallpaperInfoBean) item;
				if (wall.getId().equals(id) && itemKey.contains("wall_")) {
					return wall;
				}
			} else if (item instanceof AerInfoBean) {
				AerInfoBean aer = (AerInfoBean) item;
				if (aer.getId().equals(id) && itemKey.contains("aer_")) {
					return aer;
				}
			}
		}
		return null;
	}

	// 删除已经安装的软件
	public void removeUnavailableAer() {
		for (int i = 0; i < aerItems.size(); i++) {
			String itemPackName = ((AerInfoBean) aerItems.get(i)).getPackageName();
			if (FileUtil.isInstalled(this, itemPackName)) {
				aerItems.remove(i);
				i--;
			}
		}
	}

	/**
	 * Entries in wallpaperBeans are compared after trimming whitespace; those in wallpapers are
	 * compared as stored.
	 */
	public void removePackage(String packageName) {
		for (int i = 0; i < wallpapers.size(); i++) {
			String itemPackageName = ((WallpaperInfoBean) wallpapers.get(i))
					.getPackageName();
			if (packageName.equals(itemPackageName)) {
				wallpapers.remove(i);
				i--;
			}
		}
		for (int i = 0; i < wallpaperBeans.size(); i++) {
			String itemPackageName = ((WallpaperInfoBean) wallpaperBeans.get(i))
					.getPackageName().trim();
			if (packageName.equals(itemPackageName)) {
				wallpaperBeans.remove(i);
				i--;
			}
		}
	}

	/**
	 * The receivers must exist before registerReceivers. packageManager must be set before
	 * initData queries services, and userId is read first because ad reports include it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.push);

		AppInitializer.getInstance().register(PushActivity.this);

		manageReceiver = new ManageReceiver();
		packageReceiver = new PackageChangeReceiver();

		registerReceivers();

		packageManager = getPackageManager();

		initViews();

		SharedPreferences prefs = getSharedPreferences("setinfo", MODE_PRIVATE);
		userId = prefs.getString("userid", "0");

		loadWallpaperData();

		initData();

		adapter = new WallpaperListAdapter(this, displayList);
		showAdapter(adapter);

		// Build.VERSION.SDK is the API level as a string; setOverScrollMode exists from level 9.
		if (Integer.valueOf(android.os.Build.VERSION.SDK) > 8) {
			pushGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		manageReceiver.setListener(new PushStatusListener(this));

		packageReceiver.setListener(new PackageChangeListener(this));

	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy keeps the receivers from outliving the activity.
		if (manageReceiver != null) {
			unregisterReceiver(manageReceiver);
		}

		if (packageReceiver != null) {
			unregisterReceiver(packageReceiver);
		}

		super.onDestroy();
	}

}
