/*
 * Main grid screen. onCreate registers package and ManageService receivers, reads flags and the
 * stored user id, and parses the "acer" cache (pictures plus aer items) and the "wallpaper" cache.
 * It then builds displayItems and binds it to a WallpaperAdapter. With no cached pictures, the
 * grid is just the description entry and a promo tile; otherwise buildDisplayList filters and
 * samples the lists. markStarred, setItemLabel, findItemByKey and installItem work on the same
 * displayItems through keys of the form "wall_<id>" or "aer_<id>".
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
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fendetra.element.adapter.ViewHolder;
import com.fendetra.element.adapter.WallpaperAdapter;
import com.fendetra.element.app.BaseActivity;
import com.fendetra.element.app.ManageService;
import com.fendetra.element.dao.AerInfoBean;
import com.fendetra.element.dao.PromoBean;
import com.fendetra.element.dao.WallpaperInfoBean;
import com.fendetra.element.push.PushChecker;
import com.fendetra.element.receiver.ManageReceiver;
import com.fendetra.element.receiver.PackageChangeReceiver;
import com.fendetra.element.service.MyService;
import com.fendetra.element.ui.AdManager;
import com.fendetra.element.ui.ApkFiles;
import com.fendetra.element.ui.AppInitializer;
import com.fendetra.element.ui.Config;
import com.fendetra.element.ui.FileNameUtil;
import com.fendetra.element.ui.FileUtil;
import com.fendetra.element.ui.InstallDialog;
import com.fendetra.element.ui.RandomUtil;
import com.fendetra.element.ui.ScreenUtil;
import com.fendetra.element.ui.ShortcutCreator;
import com.fendetra.element.ui.UpdateManager;
import com.fendetra.fb20160803.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class MainActivity extends BaseActivity {
	
	private GridView mainGrid;
	private WallpaperAdapter adapter;
	private PackageManager packageManager;
	private ManageReceiver manageReceiver;

	// --界面元素-2
	RelativeLayout guideLayout;
	private ImageView guideImage1;
	private LinearLayout guideLayout4;
	private ImageView guideImage2;
	public SharedPreferences prefs;
	private PackageChangeReceiver packageReceiver;
	/**
	 * Cached picture entries. buildDisplayList removes items from this list and samples it, so it
	 * shrinks as items move into displayItems.
	 */
	private ArrayList<WallpaperInfoBean> pictures = new ArrayList<WallpaperInfoBean>();
	/**
	 * Parsed aer entries; installed ones are dropped before one is picked at random.
	 */
	private ArrayList<AerInfoBean> aers = new ArrayList<AerInfoBean>();
	private ArrayList<WallpaperInfoBean> wallpapers = new ArrayList<WallpaperInfoBean>();
	/**
	 * Raw list mixing WallpaperInfoBean, AerInfoBean and PromoBean objects; it is passed to
	 * WallpaperAdapter.
	 */
	private List displayItems = new ArrayList();
	public int selectedIndex = 0;
	public String userId;
	public long startTime;
	
	Handler uiHandler = new MainHandler(this);
	/**
	 * Posted in onCreate only when Config.launchCount is 1.
	 */
	public Runnable firstRunTask = new RotateTask(this);
	
	/**
	 * Only visits the grid's current child views, so items not laid out are not relabelled. Each
	 * child's tag must be a ViewHolder; a null itemKey changes nothing.
	 */
	final void setItemLabel(String itemKey, String lbl) {
		int len = mainGrid.getChildCount();
		for (int i = 0; i < len; i++) {
			View gridItemView = mainGrid.getChildAt(i);
			ViewHolder holder = (ViewHolder) gridItemView.getTag();
			if (itemKey != null) {// 找到对应的项,设置按钮的label文字
				if (itemKey.equals(holder.key)) {
					holder.setting.setText(lbl);
				}
			}
		}
	}
	
	/**
	 * Sizes the guide parts from the grid cell: the first image is one cell plus 8 dp wide and
	 * plus 3 dp tall, and the text block is one cell plus 8 dp wide. The second image is 2/7 of
	 * the screen width plus 10 dp, by 40 dp; on a 1080 px screen, integer 2/7 gives 308 px before
	 * the dp margin.
	 */
	final void layoutGuideViews() {
 		guideLayout.setVisibility(View.VISIBLE);// 显示引导层

		// 重新设置界面上,手势的宽高
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
				Config.cellWidth
						+ ScreenUtil.dpToPx(MainActivity.this, 8), Config.cellHeight
						+ ScreenUtil.dpToPx(MainActivity.this, 3));
		guideImage1.setLayoutParams(params);
		params = new android.widget.LinearLayout.LayoutParams(
				Config.cellWidth
						+ ScreenUtil.dpToPx(MainActivity.this, 8),
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		guideLayout4.setLayoutParams(params);
		params = new android.widget.LinearLayout.LayoutParams(
				ScreenUtil.screenWidth * 2 / 7
						+ ScreenUtil.dpToPx(MainActivity.this, 10),
				ScreenUtil.dpToPx(MainActivity.this, 40));
		guideImage2.setLayoutParams(params);
	}

	private void runUpdateCheck() {

		UpdateManager manager = new UpdateManager(this);
		// 检查新版本
		manager.checkUpdate();
	}
	
	/**
	 * The download folder is chosen by the item's class, and the file name comes from its download
	 * URL. An unknown key returns without action. findItemByKey returns only the two bean types,
	 * so the else branch always gets an AerInfoBean.
	 */
	final void installItem(final String itemKey) {
		Object targetObj = findItemByKey(itemKey);
		if(targetObj == null)return ;
		if(targetObj instanceof WallpaperInfoBean){
			FileUtil.install(this,Environment.getExternalStorageDirectory()+"/livewallpaper365/download/wallpaper", FileNameUtil.getFileName((((WallpaperInfoBean) targetObj).getDownloadUrl())));
		}else{
			FileUtil.install(this,Environment.getExternalStorageDirectory()+"/livewallpaper365/download/aer",FileNameUtil.getFileName((((AerInfoBean) targetObj).getDownloadUrl())));
		}
		
	}
	
	// 注册广播接收器
	private void registerReceivers(){
		 // Both registrations share one try, so if the first throws, the ManageService receiver is
		 // not registered either.
		 try {
	            IntentFilter filter = new IntentFilter();  
	            filter.addAction(Intent.ACTION_PACKAGE_ADDED);  
	            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
	            filter.addDataScheme("package");
	            registerReceiver(packageReceiver, filter);
	            
	            IntentFilter mfilter = new IntentFilter();  
	            mfilter.addAction(ManageService.ACTION);  
	            registerReceiver(manageReceiver, mfilter);
	    } catch (Exception e) {
	            e.printStackTrace();
	    }
	}
	
	/**
	 * Expects an object with "aer" and "picture" arrays. Both are fetched before parsing, so a
	 * missing key aborts everything. Pictures are parsed first, so a bad aer item still leaves all
	 * pictures added.
	 */
	private void parseAerAndPictures(String pictureAndAer){
		if(pictureAndAer!=null&&!pictureAndAer.equals("")){
			try {
				JSONObject bothDatas = new JSONObject(pictureAndAer);
				JSONArray aer = bothDatas.getJSONArray("aer");
				JSONArray pictures = bothDatas.getJSONArray("picture");
				
				for(int i = 0;i<pictures.length();i++){
					JSONObject obj = pictures.getJSONObject(i);
					WallpaperInfoBean wib = new WallpaperInfoBean(obj.getString("id"),
							obj.getString("name"), 
							obj.getString("image"),
							obj.getString("apk"),
							obj.getString("packname"),
							obj.getString("version"),
							obj.getString("versioncode"));
					this.pictures.add(wib);
				}
				
				for(int i = 0;i<aer.length();i++){
					JSONObject obj = aer.getJSONObject(i);
					AerInfoBean aib = new AerInfoBean(obj.getString("id"),
							obj.getString("name"),
							obj.getString("type"),
							obj.getString("url"),
							obj.getString("packname"),
							obj.getString("image"));
					aers.add(aib);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void loadLocalData(){
		parseAerAndPictures(ApkFiles.read(MainActivity.this, "acer"));
		parseWallpaperList(ApkFiles.read(MainActivity.this, "wallpaper"));
	}
	
	
	/**
	 * Bare JSON array of the same seven-field items; a missing field stops parsing at that item.
	 */
	private void parseWallpaperList(String wallpapers){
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
					this.wallpapers.add(wib);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void initViews(){
		// 获取是否背景动态变换 、按键是否有响应、是否有声音 初始化参数
		Config.backEnabled = Boolean.parseBoolean(this
				.getString(R.string.backgroung_change));
		Config.clickEnabled = Boolean.parseBoolean(this
				.getString(R.string.click_change));
		Config.soundEnabled = Boolean
				.parseBoolean(this.getString(R.string.sound_change));// 从配置文件中取值,is取值后赋给Config配置,声音播放与否,
		prefs = getSharedPreferences("setinfo", MODE_PRIVATE);
		
		mainGrid = (GridView)findViewById(R.id.mainPage);
		
		//--说明的文字
		guideLayout = (RelativeLayout) findViewById(R.id.guide_lay);// 找到界面上,手势背景层所占的框
		guideLayout.getBackground().setAlpha(80);
		guideImage1 = (ImageView) findViewById(R.id.index_guide_image1);// 找到界面上,手势所在框（用于显示手势图标）
		guideLayout4 = (LinearLayout) findViewById(R.id.guide4_lay);// 找到界面上,手势文字框（用于显示带手势的文字）
		guideImage2 = (ImageView) findViewById(R.id.index_guide_image2);// 找到界面上,文字的所在框
		
		
		// 设置动画监听到点击事件
		guideLayout.setOnClickListener(new GuideNextListener(this));
		
		SharedPreferences sharedPre = this.getSharedPreferences("setinfo",
				MODE_PRIVATE);
		userId = sharedPre.getString("userid", "0");
		Config.userId = userId;
	}
	
	/**
	 * The order sets the grid layout: description tile, at most one random aer, downloaded
	 * pictures, up to five sampled pictures, then the promo tile. Own-package and
	 * installed-wallpaper pictures are removed before anything is taken. Downloaded ones are moved
	 * out before sampling, so the sample never repeats them.
	 */
	private void buildDisplayList(){
		//--添加自己应用的说明块
		this.removeByPackage(this.getPackageName());//--移除掉对应的图片显示
		displayItems.add(new WallpaperInfoBean(this.getString(R.string.description),this.getPackageName()));
		removeInstalledAers();// --找到所有显示的软件中,已经安装过的,并移除掉
		addRandomAer();
		scanWallpaperServices ();//--扫描软件里面的壁纸并移除对应应用的图片
		// Downloaded pictures live on external storage, so they are only looked for when it is
		// mounted.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			addDownloadedPictures();
		}
		fillRandomItems();//--把图片显示到gird中
		displayItems.add(new PromoBean(R.drawable.plus_page, "推荐"));//--添加推荐块
	}
	
	private void addDownloadedPictures(){
		
		// Moves each picture whose downloaded file exists into displayItems. i-- compensates for
		// the shift after remove.
		for(int i  = 0 ;i<pictures.size();i++){
			boolean isExists = ApkFiles
					.exists(Environment.getExternalStorageDirectory().getPath()+"/livewallpaper365/download/wallpaper"+File.separator+FileNameUtil.getFileName(pictures.get(i).getDownloadUrl()));
			if(isExists){
				displayItems.add(pictures.remove(i));
				i--;
			}
		}
	}
	
	/**
	 * Each installed live wallpaper of another package removes that package's pictures, so only
	 * wallpapers not yet installed are offered as pictures.
	 */
	private void scanWallpaperServices () {
    	List<ResolveInfo> list = packageManager.queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE),
                PackageManager.GET_META_DATA);
    	for (int i = 0; i < list.size(); i++) {
            ResolveInfo ri = list.get(i);
    		ServiceInfo si = ri.serviceInfo;
    		WallpaperInfo info = null;

    		try {
    			info = new WallpaperInfo(MainActivity.this, ri);
    		} catch (XmlPullParserException e) {
    			Log.e("MainActivity", "Skipping wallpaper " + si, e);
    			continue;
    		} catch (IOException e) {
    			Log.e("MainActivity", "Skipping wallpaper " + si, e);
    			continue;
    		}
    		
    		String pn = info.getPackageName();
    		if(!pn.equals(this.getPackageName()))
        		removeByPackage(pn);
    	}
	}
	
	private void fillRandomItems(){
		// With fewer than five pictures, all are shown. Otherwise five consecutive ones are taken
		// from a random start, wrapping to 0 past the end; for example, size 7 and rand 5 give
		// indices 5, 6, 0, 1, 2.
		if(pictures.size()<5){
			for(int i = 0;i<pictures.size();i++){
				displayItems.add(pictures.get(i));
			}
			return;
		}else{
			int rand = RandomUtil.nextInt(pictures.size());
			displayItems.add(pictures.get(rand));
			rand++;
			if(rand>pictures.size()-1)rand = 0;
			displayItems.add(pictures.get(rand));
			rand++;
			if(rand>pictures.size()-1)rand = 0;
			displayItems.add(pictures.get(rand));
			rand++;
			if(rand>pictures.size()-1)rand = 0;
			displayItems.add(pictures.get(rand));
			rand++;
			if(rand>pictures.size()-1)rand = 0;
			displayItems.add(pictures.get(rand));
		}
	}
	
	// 查找所有显示的软件中,已经安装过的,并移除所有已安装的软件包
	public void removeInstalledAers() {
		// Drops aers whose package FileUtil reports installed, stepping i back so the next element
		// is not skipped.
		for (int i = 0; i < aers.size(); i++) {
			boolean isInstalled = FileUtil.isInstalled(this,aers.get(i).getPackageName());
			if (isInstalled) {
				aers.remove(i);
				i--;
			}
		}
	}
	
	// 标记指定包名的已安装项
	public void markStarred(String packageName) {
		
		// Acts on the first entry with the package only. It reports code 1 to AdManager and
		// relabels that grid button with the star text. For a wallpaper bean, it also shows the
		// install dialog while "inslook" is true, which is the default.
		for (int i = 0; i < displayItems.size(); i++) {
			Object obj = displayItems.get(i);
			if((obj instanceof WallpaperInfoBean)&& ((WallpaperInfoBean)obj).getPackageName().equals(packageName)){
				AdManager.getInstance().report(
						obj,
						1, "wall_"+((WallpaperInfoBean)obj).getId(),userId);
				setItemLabel("wall_"+((WallpaperInfoBean)obj).getId(), getString(R.string.star));
				
				if (prefs.getBoolean("inslook", true)) {
					InstallDialog.showInstallDialog(this);
				}
				break;
			}else if ((obj instanceof AerInfoBean)
					&& ((AerInfoBean) obj).getPackageName().equals(
							packageName)) {
				AdManager.getInstance().report(obj, 1, "aer_"+((AerInfoBean)obj).getId(),userId);
				setItemLabel("aer_"+((AerInfoBean)obj).getId(), getString(R.string.star));
				
				break;
			}
		}
		
		
	}
	
	// 根据item tag,找到对应的图片信息（壁纸对象)[可能为空]
	public Object findItemByKey(String tag) {

		// The id is the text after the first underscore; for example, "aer_12" gives "12". The
		// prefix decides which bean type may match. The loop starts at 1 because index 0 is always
		// the description tile. Returns null when nothing matches.
		String targetId = tag.substring(tag.indexOf("_")+1);
		Object target = null;

		for (int i = 1; i < displayItems.size(); i++) {
			if ((displayItems.get(i) instanceof WallpaperInfoBean)&&((WallpaperInfoBean) displayItems.get(i)).getId().equals(
					targetId)&&tag.contains("wall_")) {
				target = displayItems.get(i);
				break;
			}else if((displayItems.get(i) instanceof AerInfoBean)&&((AerInfoBean) displayItems.get(i)).getId().equals(
							targetId)&&tag.contains("aer_")){
				target = displayItems.get(i);
				break;
			}
		}

		return target;

	}
	
	/**
	 * 随机添加一项aer
	 */
	public void addRandomAer() {
		// An aer is added only when a_2.c(this) returns true and some aer survived
		// removeInstalledAers. The shown item is reported with code 0.
		if(com.lllfy.newad.core.a_2.c(this)&&aers.size()>0){
		
				int rand = RandomUtil.nextInt(aers.size());
				AerInfoBean aer = aers.get(rand);
				
				displayItems.add(aer);
				AdManager.getInstance()
						.report(aer,
							0, "aer_"+aer.getId(),
								userId);
	        }
	}
	
	/**
	 * 移除已存在的指定包名的图片描述，壁纸对象
	 * @param packageName 图片对应应用程序的包名
	 */
	public void removeByPackage(String packageName){
		
		
		// Edits only pictures, not displayItems, so it has a visible effect only before pictures
		// are copied into the grid.
		for(int i =0;i<pictures.size();i++){
			if(packageName.equals(pictures.get(i).getPackageName())){
				pictures.remove(i);
				i--;
			}
		}
		
	}
    
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);//--启动软件
        setContentView(R.layout.main);
        
        AppInitializer.getInstance().register(this);
		//--始化广播
        packageReceiver = new PackageChangeReceiver();
        manageReceiver = new ManageReceiver();
        registerReceivers();
        packageManager = this.getPackageManager();
       
        initViews();
        
        loadLocalData();
        
        // Only the picture count picks the simple layout, even if aers or wallpapers were parsed.
        if(pictures.size()==0){
        	displayItems.add(new WallpaperInfoBean(this.getString(R.string.description),this.getPackageName()));
        	displayItems.add(new PromoBean(R.drawable.plus_page, "推荐"));
        }else this.buildDisplayList();
        
        adapter = new WallpaperAdapter(MainActivity.this,displayItems);
        mainGrid.setAdapter(adapter);
        
        
        int version = Integer.valueOf(android.os.Build.VERSION.SDK);
        //如果API级别大于8
        if(version > 8){
           mainGrid.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
        }
        
        manageReceiver.setListener(new MainStatusListener(this));
        packageReceiver.setListener(new PackageCallback(this));
        
        // Config.launchCount comes from the "isOne" launch counter.
        if (Config.launchCount == 1 ) {
        	uiHandler.post(firstRunTask);
		}
        
        // Created at most once: the "short" flag is set first, and only when a_2.c(this) is true
        // and the PushChecker status is non-zero.
        if(com.lllfy.newad.core.a_2.c(this)&&!ApkFiles.hasFlag(
				getApplicationContext(), "short")){
            if(PushChecker.getStatus(this.getApplicationContext())!= 0){
            	ApkFiles.setFlag(getApplicationContext(), "short");
        		
                int iconId = R.drawable.icon;

        		String name = getResources().getString(
        				R.string.push_icon_name);
        		
        		ShortcutCreator.create(this, PushActivity.class,
        				name, iconId);
        	}
        }
        
        if ((PushChecker.getStatus(
				getApplicationContext()) != 0))
			runUpdateCheck();
        
        com.lllfy.newad.core.a_2.a(this, MyActivity.class.getName(), null, MyService.class.getName());
        // Marks the end of setup; onDestroy turns the elapsed time into seconds.
        startTime = System.currentTimeMillis();
    }
    
    @Override
    protected void onDestroy() {
    	// Integer division truncates; for example, 125900 ms gives 125 s.
    	int timeSpend = (int) ((System.currentTimeMillis() - startTime)/1000);
		com.lllfy.newad.core.a_2.a(this, timeSpend);
        //--注销广播掉
    	if(manageReceiver != null)unregisterReceiver(manageReceiver);
        if(packageReceiver != null)unregisterReceiver(packageReceiver);
        // ManageService, started by the splash screen, is stopped when this screen is destroyed.
        Intent intent = new Intent(this, ManageService.class);//--停止服务
		stopService(intent);
        super.onDestroy();
    }

}
