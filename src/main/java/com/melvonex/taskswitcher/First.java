/*
 * Full-screen launcher activity that shows running and recent apps in a grid so the user can
 * switch to one, close one, or return to a chosen home app. onCreate reads the stored settings and
 * then either forwards to the home app, waits briefly for a second home press, or starts and binds
 * TaskSwitcherService. Once the service is connected, showSwitcher builds the window and grid,
 * which loadTaskItems fills through refreshGrid. When the widget setting is on, the grid shares
 * the screen with a widget panel, and onActivityResult, onPause and onResume keep that panel alive
 * across the picker and configure activities. finish releases the bindings and pending callbacks
 * before closing.
 */
package com.melvonex.taskswitcher;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class First extends Activity implements View.OnTouchListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {
	private static final int ACTIVITY_CREATE_FOR_WIDGET = 1;
    private static final int ACTIVITY_CONFIGURE_WIDGET = 2;
    private static final int MENU_CLOSE_ALL_APPS = 0;
    private static final int MENU_PICK_WIDGET = 1;    
    private static final int MENU_DISPLAY_SETTING = 2;
    /**
     * Base item height in density-independent units; showSwitcher scales it to pixels into
     * gridItemHeight and cellOffset.
     */
    private static final int APP_ITEM_HEIGHT = 65;
    /**
     * Pixel height of one grid row plus its spacing; showSwitcher recomputes it before laying out,
     * so the initial 65 only holds until then.
     */
    private int gridItemHeight = 65;
    private int cellOffset = 78;

    /**
     * API level parsed from the string form of Build.VERSION.SDK; the widget picker checks it to
     * decide whether to add custom entries.
     */
    final int sdkVersion = Integer.parseInt(Build.VERSION.SDK);

    /**
     * Activity-private preferences that hold the home app choice and the first-boot flag; display
     * settings come from the default shared preferences instead.
     */
    SharedPreferences prefs = null;

    private boolean launchFromHomeApp = true;
    /**
     * Loaded from a percent string in onCreate and turned into a 0–255 alpha for the window
     * background.
     */
    private int transparency = 80;
    private boolean launchZero = true;
    private int columns = 4;
    private boolean showHistory = false;
    private boolean blurBehind = false;
    private boolean reverseApps = false;
    /**
     * Delay in milliseconds used to wait for a second home press; 0 turns the wait off.
     */
    private int doubleTapMode = 0;
    boolean displayWidget = false;
    private int widgetTaskRow = 0;
    /**
     * Number of grid rows the task list may fill; with the column count it sets how many running
     * or recent apps loadTaskItems adds.
     */
    private int taskRows = 0;
    boolean hideAppTitle = false;
    Intent homeIntent = null;
    /**
     * Position of the current home app in the chooser's label list, or -1 when that app is not
     * among the choices.
     */
    int homeAppIndex = -1;
    List homeApps = null;
    
    private WidgetHostController widgetPanel;
    private AppWidgetManager appWidgetManager;
    private WidgetHost widgetHost;


    private CellLayout widgetLayout;
    
    private int idleTicks = 0;
    /**
     * Set when onNewIntent receives a home press with no delayed launch pending, so showSwitcher
     * returns early instead of building the grid.
     */
    private boolean skipSwitch = false;
    
    /**
     * Pending double-tap wait posted on mainHandler; non-null means a second home press can still
     * arrive to open the switcher.
     */
    private Runnable delayedLaunch = null;
    private Handler mainHandler = new Handler();

	private Handler gridHandler = new Handler();
	TaskSwitcherService service;
	GridView taskGrid;
	private final int delayMillis = 100;
	
	private Runnable refreshGridTask;
					
	/**
	 * Taken from the bound service in showSwitcher; loadTaskItems uses it to map task activities
	 * to launchable entries, so it must be set first.
	 */
	LauncherActivityRegistry resolver = null;
	/**
	 * Widget id allocated for the picker; it is released through the panel if the pick yields no
	 * provider.
	 */
	private int pendingWidgetId;
	/**
	 * Kept true during a pick/configure round trip so onPause does not clear the widgets while the
	 * other activity is in front.
	 */
	private boolean widgetPickPending = false;
	private Activity self = this;
	
	private final ServiceConnection serviceConnection = new TaskServiceConnection(this);
	/**
	 * Set when the settings screen is opened so onResume finishes this activity and the new
	 * settings take effect on the next launch.
	 */
	private boolean settingsOpened = false;
	/**
	 * Set once a configure result arrives; onResume then rebuilds the switcher and clears this
	 * flag and the pick flag.
	 */
	private boolean widgetConfigured = false;
	/**
	 * Refresh task posted after an app is closed; kept so finish can remove it before it runs.
	 */
	private Runnable closeCallback;
	
	Handler closeHandler = new Handler();
	com.google.android.apps.analytics.g tracker;
	
    /*------------------------------------------------------------
     * multi size icons
     *------------------------------------------------------------*/
    private Drawable scaleIcon(Drawable icon)
    {
    	// Scales the icon by the display's scaled density so icons match the scaled grid cells.
    	float scale = AppUtils.getScaledDensity(this);
    	
    	return AppUtils.scaleDrawable(this, scale, icon);
    }
		
	
    /**
     * Rebuilds the adapter from scratch each time, so the grid always reflects the current task
     * list; it does nothing to the view if the grid has not been created yet.
     */
    final void refreshGrid() {
        final ArrayList app_list = buildTaskList();
        
        if(taskGrid!=null){
    		taskGrid.setAdapter(new AppListAdapter(this, this, app_list));
        }
	}
		    
	/**
	 * Collects items into a fresh list; showSwitcher also calls this just to count switchable
	 * tasks when single-task launching is disabled.
	 */
	private ArrayList buildTaskList() {
           ArrayList app_list = new ArrayList();
           loadTaskItems(app_list);
		   
           return app_list;
   	}

	/**
	 * Builds the grid items in three passes: favourites first, then running tasks, then
	 * (optionally) recent history. Each item is marked highlighted when it is running, and this
	 * flag is what closing acts on. Running and recent passes stop once taskRows*columns items
	 * exist, e.g. 3 rows × 4 columns = 12. Favourites are added before that check, so they always
	 * appear.
	 */
	private void loadTaskItems(ArrayList out) {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        PackageManager pm = getPackageManager();

        // Up to 99 running tasks, ordered most recent first as returned by the system.
        List tasks = am.getRunningTasks(99);
        
        // Falls back to the stock launcher's component when no home app has been chosen, so the
        // home package can still be excluded from the list.
        Intent homeIntent = this.homeIntent != null ? this.homeIntent : 
        	AppUtils.createHomeIntent("com.android.launcher", "com.android.launcher.Launcher");
    
        HashMap ignoredApps = MyPrefActivity.loadIgnoredApps(this);
        ArrayList favoriteApps = MyPrefActivity.loadFavoriteApps(this);

        ArrayList running_processes = new ArrayList();
        HashMap loadedFavs = new HashMap();

        // Favourites are only shown in widget mode. Their index in loadedFavs equals their
        // position in running_processes because they are added first, starting at 0, and skipped
        // entries do not advance i.
        if(displayWidget){
            int i = 0;
        	for(Iterator it = favoriteApps.iterator(); it.hasNext();){
        		String classStr = (String)it.next();
        		
        		ResolveInfo ri = resolver.findResolveInfo(classStr, "");
        		if(ri == null) continue;
        		loadedFavs.put(classStr, i);
        		
                AppItem item = new AppItem(this);
        		item.icon = scaleIcon(ri.activityInfo.loadIcon(pm));
        		item.label = ri.loadLabel(pm);
        		item.packageName = ri.activityInfo.applicationInfo.packageName;
        		
        		item.prepareLaunchIntent(item.packageName, ri.activityInfo.name);
        		item.prepareNewTaskIntent(item.packageName, ri.activityInfo.name);
        			
        		item.pinned = true;
        		
        		running_processes.add(item);
        		i++;
        	}
        }
        
        for(Iterator it = tasks.iterator(); it.hasNext();){
        	// Checked before each task, so the list never grows past the grid capacity through
        	// running tasks.
        	if(running_processes.size() >= taskRows*columns) break;
        	RunningTaskInfo task = (RunningTaskInfo)it.next();
        	// Tasks with no running activities are skipped.
        	if(task.numRunning == 0) continue;
            
        	String className = task.baseActivity.getClassName();
        	String packageName = task.baseActivity.getPackageName();
        	
        	ResolveInfo ri = resolver.findResolveInfo(className, packageName);
        	
        	if(ri == null) continue;
        	
        	String compactClassName = ri.activityInfo.name;
        	String compactPackageName = ri.activityInfo.packageName;
        	
            AppItem item = new AppItem(this);

            // Skip self and home
            if(compactPackageName.equals(getPackageName()) || 
                compactPackageName.equals(homeIntent.getComponent().getPackageName()) ||
                ignoredApps.containsKey(compactClassName))
            {
                continue;
            }
            
            // A running favourite is not added twice; its existing pinned entry is marked as
            // running instead.
            if(loadedFavs.containsKey(compactClassName)){
            	AppItem favApp = (AppItem)running_processes.get((Integer)loadedFavs.get(compactClassName));
            	favApp.highlighted = true;
            	continue;
            }
            item.icon = scaleIcon(ri.activityInfo.loadIcon(pm));
            
            item.label = ri.loadLabel(pm);
            item.packageName = ri.activityInfo.applicationInfo.packageName;
            item.prepareLaunchIntent(item.packageName, ri.activityInfo.name);
            item.prepareNewTaskIntent(item.packageName, ri.activityInfo.name);
            item.highlighted = true;
            // The task id is stored so the item can refer to its running task; history items get
            // 0.
            item.position = task.id;
            
            running_processes.add(item);
    	}
        		
		// Recent tasks fill the remaining cells with non-highlighted items that can only start a
		// new task.
		if(showHistory){
            // History of recently launched apps
            HashMap running_activities = new HashMap();
            for(Iterator it = running_processes.iterator(); it.hasNext();){
	            AppItem item = (AppItem)it.next();
	            running_activities.put(item.launchIntent.getComponent().getClassName(), item);
            }
            
            // Asks for (columns+1)*4 recent tasks, e.g. 20 for 4 columns, including tasks excluded
            // from recents, so enough remain after filtering.
            List recentTasks = am.getRecentTasks((columns+1) * 4, ActivityManager.RECENT_WITH_EXCLUDED);
            for(Iterator it = recentTasks.iterator();it.hasNext();){
        		if(running_processes.size() >= taskRows*columns) break;
        		RecentTaskInfo recentTask = (RecentTaskInfo)it.next();
        		Intent taskIntent = new Intent(recentTask.baseIntent);
        		if(recentTask.origActivity != null) {
        		    taskIntent.setComponent(recentTask.origActivity);
        		}
        		
        		ResolveInfo ri = pm.resolveActivity(taskIntent, 0); 
        		if(ri == null) continue;
        		
        		String packageName = ri.activityInfo.packageName;
        		String className = ri.activityInfo.name;
        		
                // Skip self and home
                if(packageName.equals(getPackageName()) || 
                   packageName.equals(homeIntent.getComponent().getPackageName()))
                    continue;
                
        		// The resolver's class name replaces the resolved one, so duplicate and ignore
        		// checks use the same names as the running-task pass.
        		ResolveInfo resolved = resolver.getResolveInfoByClass(className);
        		if(resolved == null) continue;
        		className = resolved.activityInfo.name;
        		
                // Skip tasks that are already listed or ignored
                if(running_activities.containsKey(className) || ignoredApps.containsKey(className)) continue;

                // Recent favorites
                if(loadedFavs.containsKey(className)){
	            	// A favourite that only appears in history is shown as not running.
	            	AppItem favApp = (AppItem)running_processes.get((Integer)loadedFavs.get(className));
	            	favApp.highlighted = false;
	            	continue;
                }
                
                AppItem item = new AppItem(this);
                
                item.icon = scaleIcon(ri.activityInfo.loadIcon(pm));
                item.label = ri.loadLabel(pm);
                item.packageName = packageName;
                item.prepareNewTaskIntent(packageName, className);
                
                item.highlighted = false;
                item.position = 0;
                running_processes.add(item);
            }
        }

   		int size = running_processes.size();
   		
        // Copies into the caller's list either as built or reversed, which decides whether
        // favourites and the most recent tasks come first or last.
        if(reverseApps){
            for(int i = 0; i < size; i++)
            	out.add(running_processes.get(size - i - 1));
        }else{
            for(int i = 0; i < size; i++)
            	out.add(running_processes.get(i));
        }
        
        
	}

	/**
	 * Lists every activity that handles the home category, sorted by display name, and excludes
	 * this app's own package. homeApps is kept aligned with the label list by removing this app's
	 * entry, so a chosen index maps straight to a ResolveInfo. The dialog cannot be cancelled, so
	 * the user must confirm a choice.
	 */
	private void showHomeAppChooser(String title){
        // Select Home app
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_HOME);
        
        Intent launcherIntent = this.homeIntent != null ? this.homeIntent : 
        	AppUtils.createHomeIntent("com.android.launcher", "com.android.launcher.Launcher");
        
        PackageManager pm = getPackageManager();
     
        homeApps = pm.queryIntentActivities(intent, 0);
        Collections.sort(homeApps, new ResolveInfo.DisplayNameComparator(pm));

        // Filter Task Switcher
        int i = 0;
        int pos = -1;
        int index = 0;
        ArrayList labelList = new ArrayList(); 
        // index counts every entry and gives this app's position for removal; i counts only listed
        // labels and gives the preselected index.
        for(Iterator it = homeApps.iterator();it.hasNext();index++){
        	ResolveInfo ri = (ResolveInfo)it.next();
        	String name = ri.activityInfo.packageName;
        	if(name.equals("com.melvonex.taskswitcher")){
        		pos = index;
        		continue;
        	}
        	if(name.equals(launcherIntent.getComponent().getPackageName()))
        		homeAppIndex = i;
        	labelList.add(ri.loadLabel(pm));
        	i++;
        }
        homeApps.remove(pos);
        CharSequence[] charSeqArray = (CharSequence[])labelList.toArray(new CharSequence[]{});

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        // Preselects homeAppIndex; the listeners receive this activity and act on homeApps and
        // homeAppIndex.
        builder.setSingleChoiceItems(
                charSeqArray, homeAppIndex, new SelectIndexListener(this));
        builder.setPositiveButton("OK",new SaveHomeAppListener(this));
        builder.setCancelable(false);
        builder.create().show();
	}

	/**
	 * Shown when startup or building the switcher throws; "Yes" hands off to
	 * ClearDefaultsListener.
	 */
	private void showStartError(){
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error");
        builder.setMessage("Fail to start \"Task Switcher\". Do you clear default home app assignment?");
        builder.setPositiveButton("Yes", new ClearDefaultsListener(this));
        builder.setNegativeButton("No", null);
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * Reads the top two running tasks. The first is taken to be this switcher's own task and is
	 * skipped, so only the task right below it decides whether the home app was in front.
	 */
	private boolean isLauncherForeground() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		
		// 直下に何も無ければホーム起動なのでtrue
		List tasks = am.getRunningTasks(2);
		if(tasks.size()<2) return true;
        
        // Check if launcher is running
        Intent homeIntent = this.homeIntent != null ? this.homeIntent : 
        	AppUtils.createHomeIntent("com.android.launcher", "com.android.launcher.Launcher");
        
        Iterator it = tasks.iterator();
        it.next();
        for(; it.hasNext();){
            RunningTaskInfo task = (RunningTaskInfo)it.next();
            
        	if(task.baseActivity.getPackageName().equals(
        			homeIntent.getComponent().getPackageName())){
        		return true;
        	}
        }

		return false;
    }

	/**
	 * True only when the launch intent carries the home category and the home app was in front.
	 * Any exception gives false, so the caller goes on to show the switcher.
	 */
	final boolean isHomeLaunch(){
		boolean resp = false;
		try{
			boolean hasCategoryHome = hasHomeCategory();
			boolean launcherOnTop = isLauncherForeground();
			if(launcherOnTop && hasCategoryHome){
				resp = true;
			}
		}catch(Exception e){}
		return resp;
	}
	
	private boolean hasHomeCategory() {
		boolean resp = false;
		try{
			// Intent.getCategories returns null when no category is set; the resulting exception
			// is caught and the method reports false.
			resp = getIntent().getCategories().contains(Intent.CATEGORY_HOME);
		}catch (Exception e) {}
		return resp;
	}

	/**
	 * Removing the callback and nulling the field together keep onNewIntent's "pending" check in
	 * step with the handler.
	 */
	final void cancelDelayedLaunch(){
		if (delayedLaunch != null) {
			mainHandler.removeCallbacks(delayedLaunch);
            delayedLaunch = null;
        }
	}

	// Closes every running app shown in the grid
	final void closeAllApps(){
		int itemCount = taskGrid.getCount();
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for(int i = 0; i < itemCount; i++){
			AppItem item = (AppItem)taskGrid.getItemAtPosition(i);
			// Only highlighted (running) items are restarted; pinned favourites and history
			// entries that are not running are left alone.
			if(item.highlighted){
				am.restartPackage(item.packageName);
			}
		}
	}
	
	/**
	 * Starts the stored home app and finishes on success; on failure it shows a toast and keeps
	 * the switcher open. With no stored home app it opens the chooser instead.
	 */
	final boolean launchHomeApp(){
        if (homeIntent != null) {
        	try{
        		startActivity(homeIntent);
        	}catch(ActivityNotFoundException anfe){
                Toast.makeText(this, "Failed to start HomeApp. Please retry after HomeApp reselected", Toast.LENGTH_SHORT).show();
            	return false;
        	}

        	finish();
        	return true;
        }else{
        	showHomeAppChooser("Select home app");
			return false;
        }
	}

	/**
	 * Starts the home intent twice and finishes. A missing or invalid activity, or no stored home
	 * app, opens the chooser with a message that says which case happened.
	 */
	final boolean launchHomeAppAndFinish(){
        if (homeIntent != null) {
        	try{
        		startActivity(homeIntent);
        		startActivity(homeIntent);
        		finish();
        		return true;
        	}catch(ActivityNotFoundException anfe){}
        	catch(IllegalArgumentException iae){}
        	
        	showHomeAppChooser("Fail to launch HomeApp. Please re-select HomeApp.");
        	return false;
        }else{
        	showHomeAppChooser("HomeApp isn't selected. Please select HomeApp.");
			return false;
        }
	}
	
	/**
	 * Builds the switcher window once the service is connected; it returns false without a
	 * service, and on any exception it shows the start error. A home launch with home-app
	 * launching disabled is forwarded to the home app, and when there is nothing to switch to the
	 * user is sent home. Otherwise it applies window styling, sizes the grid from the display
	 * density, and places it either alone or below the widget panel.
	 */
	public final boolean showSwitcher()
	{
	    try
	    {
	    	// The resolver comes from the service, so this must run after binding and before any
	    	// task list is built.
	    	if (service != null) {
                this.resolver = service.getLauncherActivityRegistry();
			}else{
				return false;
			}
	        	        
	        // Launch from HomeApp
	        if (!launchFromHomeApp) {
		        try{
			        if (isHomeLaunch()) {
			        	if(launchHomeAppAndFinish()) finish();
			        	return true;
			        }	
	        	}catch(NullPointerException npe){
	        	}
	        }
	        
	        // Switching was cancelled by a new intent
	        if (skipSwitch) return true;
	    
		    // Only one application in stack
			if (!launchZero) {
				// Counts switchable apps, adding one when the home app is right below, since going
				// home is then a switch too. With zero apps and home not in front, targetCount is
				// 0 and the user is sent home.
				ArrayList taskList = buildTaskList();
				
				int targetCount = taskList.size();
				if(isLauncherForeground()){
					targetCount++;
				}
				if (targetCount <= 1) {
		            Toast.makeText(this, "No tasks to switch", Toast.LENGTH_SHORT).show();	
		            // Send home intent
		            if(isLauncherForeground()||launchHomeApp()){
		            	finish();
		            }	            
		            return true;
				}
	        }
		
			// Window appearance
			Resources res = getResources();
			// Window background alpha comes from the transparency setting, e.g. 80% gives 204.
			Drawable drawable = res.getDrawable(R.drawable.translucent_background);
			drawable.setAlpha(transparency);
			getWindow().setBackgroundDrawable(drawable);
			if (blurBehind)
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
	       			 WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
			else
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
			
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN ,
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			
            float scale = AppUtils.getScaledDensity(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT);
            
            // With scale 1.5: 65*1.5 = 97 plus 20*1.5 = 30 gives a 127 px row; cellOffset is 97 +
            // 39 = 136 px.
            gridItemHeight = (int)(scale * (double)APP_ITEM_HEIGHT) + (int)(20 * scale);
            cellOffset = (int)(scale * (double)APP_ITEM_HEIGHT) + (int)(13 * 2 * scale);
            
            AppItem.iconScale = scale;
            
            taskGrid = new GridView(this);
            taskGrid.setNumColumns(columns);
            
            // Rows stack from the bottom, and the bottom margin of one row height keeps the grid
            // clear of the screen's lower edge.
            taskGrid.setStackFromBottom(true);
            taskGrid.setGravity(Gravity.CENTER);
            taskGrid.setOnItemClickListener(this);
            taskGrid.setOnTouchListener(this);	        
            taskGrid.setOnItemLongClickListener(this);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT);
            lp.gravity = Gravity.BOTTOM;
            
            lp.bottomMargin = gridItemHeight;
            taskGrid.setVerticalSpacing((int)(20 * scale));
            taskGrid.setLayoutParams(lp);
            
	        // Fills the grid before it is attached, so the first layout already has its items.
	        refreshGrid();
	        
	        // Posts MainViewCounterTask 100 ms later with this activity as its owner.
	        gridHandler.postDelayed(new MainViewCounterTask(this), 100);
            
			if(!displayWidget){
	            LinearLayout layout = new LinearLayout(this);
	            layout.setOrientation(LinearLayout.VERTICAL);
	            setContentView(layout);
	            layout.addView(taskGrid);
	            
			}else{
				LayoutInflater inflater = LayoutInflater.from(this);
				
		        // floor(random*7) gives 0 to 6, so the banner is loaded on about one launch in
		        // seven.
		        int rand = (int)Math.floor(Math.random()*7);

		        if(0 == rand){
					AdBanner adBanner = new AdBanner(this);
		       		adBanner.inflateAd();
		       		
	                tracker.a("Ads", "display", adBanner.getAdNetworkName());
		        }

				widgetLayout = (CellLayout) inflater.inflate(R.layout.cell, null);
				widgetLayout.setWidgetTaskRow(widgetTaskRow);
				
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);

		        appWidgetManager = AppWidgetManager.getInstance(this);
		        widgetPanel = new WidgetHostController(widgetLayout, this, widgetHost);
		        widgetPanel.dragLayer.setOrientation(LinearLayout.VERTICAL);
		        
				addContentView(widgetPanel.dragLayer, params);

		        // The task area gets one row (plus 5 px) for each row not used by widgets, e.g.
		        // widgetTaskRow 2 gives (127+5)*3 = 396 px.
		        LinearLayout.LayoutParams taskAreaParams = new LinearLayout.LayoutParams(
		        		LinearLayout.LayoutParams.FILL_PARENT, 
		        		(gridItemHeight + 5) * (5-widgetTaskRow));
		        
		        taskAreaParams.gravity = Gravity.BOTTOM;
		        
		        // The widget area is the screen height minus cellOffset for each remaining row,
		        // e.g. 136*(6-2) = 544 px less than the full height.
		        LinearLayout.LayoutParams widgetAreaParams = new LinearLayout.LayoutParams(
		        		LinearLayout.LayoutParams.FILL_PARENT, 
		        		metrics.heightPixels - cellOffset*(6-widgetTaskRow));
		        
		        widgetAreaParams.gravity = Gravity.TOP;
		        
		        widgetPanel.dragLayer.addView(taskGrid,0, taskAreaParams);
		        widgetPanel.dragLayer.addView(widgetLayout, 0, widgetAreaParams);
                // Both views are inserted at index 0, so the widget area ends up above the task
                // grid.
                widgetPanel.bindWidgetService();
			}
	        
	        return true;
	    }
	    catch(Exception e){
	    	e.printStackTrace();
	    	showStartError();
	    	
	    	return false;
	    }
	}

	@Override
	public void finish(){
        // Pending refresh and double-tap callbacks are removed first so neither fires on a
        // finishing activity.
        closeHandler.removeCallbacks(closeCallback);
        cancelDelayedLaunch();
		try{
            // unbindService throws IllegalArgumentException when the connection is not bound, for
            // example when finish runs before binding; that case is ignored.
            unbindService(serviceConnection);			
		}catch(IllegalArgumentException iaex){}
        if (widgetPanel != null){
        	try{
                widgetPanel.unbindWidgetService();        		
        	}catch(IllegalArgumentException iaex){}
            widgetPanel.clearWidgets();
        }
		super.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
	    // ACTIVITY_CREATE_FOR_WIDGET handles the picker's result and leads into configuration;
	    // ACTIVITY_CONFIGURE_WIDGET adds or releases the widget.
	    switch (requestCode) {
	    case ACTIVITY_CREATE_FOR_WIDGET:
	            
	            // A cancelled pick, with or without data, gives id -1, which has no provider info.
	            int appWidgetId = resultCode == RESULT_OK && data != null
	                    ? data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1) : -1;
	            AppWidgetProviderInfo appWidget = appWidgetManager.getAppWidgetInfo(appWidgetId);

	            // Without provider info the widget cannot be shown, so the pending id is released
	            // and the pick is over.
	            if (appWidget == null) {
                    widgetPanel.removeWidgetFromService(pendingWidgetId);
                    pendingWidgetId = 0;
                    widgetPickPending = false;
                    break;
	            }
                if (appWidget.configure != null) {
                    Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
		            intent.setComponent(appWidget.configure);
		            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    startActivityForResult(intent, ACTIVITY_CONFIGURE_WIDGET);
                } else {
                    // A widget with no configure activity goes straight to the configure case with
                    // the picker's data, whose extras carry the widget id.
                    onActivityResult(ACTIVITY_CONFIGURE_WIDGET, RESULT_OK, data);
                }	            
	            break;

	        case ACTIVITY_CONFIGURE_WIDGET:
	            
	            if(widgetLayout != null){
	                int countX = widgetLayout.getCountX();
	                int countY = widgetLayout.getCountY();
	                boolean[][] occupiedCells = new boolean[countX][countY];
	                widgetLayout.findOccupiedCells(occupiedCells, countX, countY);
	            }
	            
	            if (data != null) {
	                Bundle extras = data.getExtras();
	                if (extras != null) {
	                    int configuredWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
	                    // A cancelled configuration releases the id instead of adding the widget.
	                    if (resultCode == RESULT_OK) {
	                        widgetPanel.addNewWidget(configuredWidgetId);
	                    } else {
	                        widgetPanel.removeWidgetFromService(configuredWidgetId);
	                    }
	                }
	            }

				// Set whether or not data came back, so onResume always rebuilds the panel after
				// the round trip.
				widgetConfigured = true;
	            break;
	    }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    
	    // Startup order: permission and signature checks, stored home app, first-boot handling,
	    // settings, then either the double-tap wait or service binding. Any exception shows the
	    // start error.
	    super.onCreate(savedInstanceState);
	    
		boolean isFirstBoot = false;
		
	   ArrayList sigs = new ArrayList();
	   sigs.add("android.permission.INTERNET");
	   sigs.add("android.permission.ACCESS_NETWORK_STATE");
	   // Finishes when AppUtils.removeRequestedPermissions returns a non-empty list for these two
	   // permission names.
	   if(!(AppUtils.removeRequestedPermissions(this, sigs).size() == 0))
		   finish();
	   
	   try{
	   
	   //------
	   //ga
	   //------
       tracker = com.google.android.apps.analytics.g.a();
       tracker.a("UA-00000000-1", this);
       
        
	   // The home app choice is read from the activity-private preferences and turned into an
	   // intent only when a package name is stored.
	   prefs = getPreferences(Context.MODE_PRIVATE);
	   String homePackage = null;
	   String homeClass = null;
	   
	   if(homeIntent == null){
		   homePackage = prefs.getString("HomeAppPackage","");
		   homeClass = prefs.getString("HomeAppClass","");
		   if(!homePackage.equals(""))
		   homeIntent = AppUtils.createHomeIntent(homePackage, homeClass);
	   }
	   
	   // A flag stored on a previous launch sends this launch straight to the home app, and the
	   // flag is cleared first so it only works once.
	   if(prefs.getBoolean("isFirstBoot", false)){
	       prefs.edit().putBoolean("isFirstBoot", false).commit();	   
	       
		   if(launchHomeApp()){
		   	   finish();
		   }
	   }else{
		   if(AppUtils.isSignatureMatch(this).equals("false"))
			   finish();
	   
	        // Launch extras that lack the isFirstBoot key make the activity forward the whole
	        // intent to the stored home app and stop. Extras that are absent entirely go on to the
	        // normal path.
	        Intent launchIntent = getIntent();
	    	Bundle extras = launchIntent.getExtras();
	    	
	    	if(extras==null){
	    		isFirstBoot = false;
	    	}else{
	    		try{
	    			if(launchIntent.hasExtra("isFirstBoot")){
	    				isFirstBoot = extras.getBoolean("isFirstBoot");
	    			}else{
	    				throw new BadParcelableException("");
	    			}
	    		}catch(BadParcelableException e){
	    			//LaunchIntentからisFirstBootフラグが抹消されるケース
	    			
	    			isFirstBoot = false;
	    			// The forwarded intent targets the stored home component and carries this
	    			// launch's extras.
	    			Intent homeAppIntent=new Intent(Intent.ACTION_MAIN);
	    			homeAppIntent.addCategory(Intent.CATEGORY_HOME);
	    			homeAppIntent.setComponent(new ComponentName(homePackage, homeClass));
	    			homeAppIntent.putExtras(getIntent());
	    			startActivity(homeAppIntent);
	    	        finish();
	    	        return;
	    		}
		    	
	    	}
	    	
			// Reads the flag again; when the key is missing the exception is caught and
			// isFirstBoot keeps its earlier value.
			try{
		    	if(launchIntent.hasExtra("isFirstBoot")){
		    		if(extras!=null){
		    			isFirstBoot = extras.getBoolean("isFirstBoot");
		    		}else{
		    			isFirstBoot = false;
		    		}
		    	}else{
		    		throw new BadParcelableException("");
		    	}
			}catch(BadParcelableException e){
				//isFirstBootフラグが抹消されるケース
			} 

		  // A first-boot launch only records the flag and finishes; the next launch then hands
		  // over to the home app.
		  if(isFirstBoot){
		  	  prefs.edit().putBoolean("isFirstBoot", true).commit();
		      extras.clear();
			  
		      finish();
		  }else{
			   if(!(AppUtils.removeRequestedPermissions(this, sigs).size() == 0))
				   finish();
			   
			   if(AppUtils.isSignatureMatch(this).equals("false"))
				   finish();
	   
			// Display settings are read from the default shared preferences; this local variable
			// shadows the field for the rest of the block.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	        String transparencyValue = prefs.getString("Transparency", "80%");
	        // Drops the trailing "%" and maps 0–100 to 0–255: 0 stays 0, 100 becomes 255, and 80
	        // becomes (int)204.0 = 204.
	        transparency = Integer.parseInt(transparencyValue.substring(0, transparencyValue.length() - 1));
	        if(transparency == 0) transparency = 0;
	        else if(transparency == 100) transparency = 255;
	        else transparency = (int)(transparency * 2.55);
	        
	        String columnsValue = prefs.getString("Columns", "4n");
	        // Stored values carry a trailing character, so "4n" gives 4 columns; the double-tap
	        // value is parsed the same way.
	        columns = Integer.parseInt(columnsValue.substring(0, columnsValue.length() - 1));
	        launchZero = prefs.getBoolean("Launch0", true);
	        launchFromHomeApp = prefs.getBoolean("LaunchFromHomeApp", true);
	        showHistory = prefs.getBoolean("ShowHistory", false);
	        blurBehind = prefs.getBoolean("BlurBehind", false);
	        reverseApps = prefs.getBoolean("ReverseApps", false);
	        hideAppTitle = prefs.getBoolean("HideAppTitle", false);
	        String doubleTapValue = prefs.getString("DoubleTapMode", "0n");
	        doubleTapMode = Integer.parseInt(doubleTapValue.substring(0, doubleTapValue.length() - 1));
	        displayWidget = prefs.getBoolean("DisplayWidget", false);
	        widgetTaskRow = Integer.parseInt(prefs.getString("WidgetTaskRow", "2"));
	        
	        // Widget mode leaves 5-widgetTaskRow rows, capped at 3, e.g. widgetTaskRow 3 gives 2
	        // task rows; without widgets there are always 3.
	        if(displayWidget)
	        	taskRows = (5 - widgetTaskRow) < 3 ? (5-widgetTaskRow) : 3; 
	        else
	        	taskRows = 3;
	        
	        
	        // Launch from HomeApp
	        if (!launchFromHomeApp) {
		        // When launching from the home app is disabled, a home-key launch over the home
		        // app goes straight back to it.
		        try{
			        if (isHomeLaunch()) {
			        	if(launchHomeAppAndFinish()) finish();
			        	return;
			        }
	        	}catch(NullPointerException npe){
	        	}
	        }
	
	        // A home-category launch with a double-tap delay waits doubleTapMode ms before acting;
	        // onNewIntent cancels this wait if a second press arrives. Only one wait is posted at
	        // a time.
	        if((doubleTapMode != 0) && (delayedLaunch == null)
	        	&& hasHomeCategory()){
	            
	            delayedLaunch = new RefreshRunnable(this);
	            mainHandler.postDelayed(delayedLaunch, doubleTapMode);
	        }else{
	           //Bindservice...
		       Intent refIntent = new Intent(this,TaskSwitcherService.class);
		       // Starting as well as binding keeps the service alive beyond this binding;
		       // showSwitcher runs once the connection delivers the service.
		       startService(refIntent);	    
		       bindService(refIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	        }
		  }
	    }
	    
	   }catch(Exception e){
		   e.printStackTrace();
	    	
		   showStartError();
	   }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item ids match the MENU_ constants that onOptionsItemSelected switches on.
        menu.add(0, MENU_CLOSE_ALL_APPS, 0, "Close All Apps").setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        menu.add(0, MENU_PICK_WIDGET, 1, "show widget list").setIcon(android.R.drawable.ic_menu_set_as);
        menu.add(0, MENU_DISPLAY_SETTING, 2, "Setting").setIcon(android.R.drawable.ic_menu_preferences);
	     return true;
	}
	
    @Override	
	protected void onDestroy()
	{
	    super.onDestroy();	
        tracker.d();
	}
    
    @Override
    public void onItemClick(AdapterView av, View v, int pos, long id) {
        // Tries the item's launch intent first, then its new-task intent, and shows a toast only
        // when both fail; history items go straight to the fallback because only running items get
        // a launch intent here.
        AppItem item = (AppItem)av.getItemAtPosition(pos);
        
        try {
        	throw new Exception();//for abort
		} catch (Exception e) {
	        // Finishing after a successful start takes the switcher off the screen so the chosen
	        // app is in front.
	        try {	        	
	        	startActivity(item.launchIntent);
	            finish();
	        } catch (Exception ex) {
	        	try{
	        		startActivity(item.newTaskIntent);
	        		finish();
	        	}catch(Exception ex1){
		            Toast.makeText(this, "application failed to start", Toast.LENGTH_SHORT).show();	
	        	}
	        }			
		}
        
    }
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v instanceof GridView){

    		GridView g = (GridView) v;
    		int pos = g.getSelectedItemPosition();
    		
    		Object obj = g.getItemAtPosition(pos);
    		if(obj instanceof TextView){
    		}
		}
	    return false;
	}
	
    @Override
    public boolean onItemLongClick(AdapterView av, View none, int pos, long id) {
        AppItem item = (AppItem)av.getItemAtPosition(pos);
        ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        
        // Only running items can be closed. An item with a running service asks for confirmation
        // first; otherwise the package is restarted at once and the grid refresh is scheduled.
        if(item.highlighted){
	        if(item.isServiceRunning()){
	            AlertDialog.Builder builder = new AlertDialog.Builder(this);
	            builder.setTitle("Warning");
	            builder.setMessage("\"" + item.label + "\" works in a background. May it be really finished?");
	            builder.setPositiveButton("Yes", new RestartPackageListener(this, am, item));
	            builder.setNegativeButton("No", null);
	            builder.setCancelable(true);
	            builder.create().show();
	            
	        }else{
	            am.restartPackage(item.packageName);
				showClosedMessage(item);
	        }
        }
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
    
    
    final void showClosedMessage(AppItem item){
    	Toast.makeText(this, "closed \"" +item.label + "\"", Toast.LENGTH_SHORT).show();
    		
        // Refreshes the grid 100 ms later so the list no longer shows the closed app; the handle
        // is kept for finish to remove.
        closeCallback = new FirstRefreshTask(this);
        closeHandler.postDelayed(closeCallback, delayMillis );
    }
    
    @Override
    protected void onNewIntent(Intent intent){
    	super.onNewIntent(intent);
    	
    	int flags = intent.getFlags();
    	
    	// A home press that is not just bringing this task forward counts as a new press.
    	if((flags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
        {
            // A second press during the double-tap wait cancels it and binds the service now,
            // which opens the switcher.
            if (delayedLaunch != null) {
                cancelDelayedLaunch();
                skipSwitch = false;
                Intent refIntent = new Intent(this, TaskSwitcherService.class);
                startService(refIntent);
                bindService(refIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                
            }else{
                // With no wait pending, the press goes to the home app and skipSwitch stops a
                // later showSwitcher from drawing the grid.
                skipSwitch = true;
            	launchHomeApp();
            }
        }else{
            skipSwitch = false;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean valid = true;
		switch(item.getItemId()) {
		case MENU_CLOSE_ALL_APPS:
			
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle("Alert");
	        builder.setMessage(R.string.dialog_AllAppsCloseAlert_msg);
	        builder.setPositiveButton("OK", new FirstOkListener(this));
	        builder.setNegativeButton("CANCEL", new FirstCancelListener(this));
			builder.setCancelable(false);
			builder.create().show();
						
			break;
			
        case MENU_DISPLAY_SETTING:
        	
        	Intent settingsIntent = new Intent();
        	String packageName = getPackageName();
        	settingsIntent.setClassName(packageName, packageName+".MyPrefActivity");
        	startActivity(settingsIntent);
        	// Opens the settings screen by class name and marks that onResume should finish this
        	// activity.
        	settingsOpened = true;
        	break;
			
		case MENU_PICK_WIDGET:
            int appWidgetId;
    
            if(!displayWidget){
				Toast.makeText(this, "Current setting is \"Not Display Widget\"", Toast.LENGTH_SHORT).show();
            	break;
            }
            
            widgetPickPending = true;
            // The widget host allocates the id passed to the picker; it is kept in
            // pendingWidgetId for cleanup.
            pendingWidgetId = appWidgetId = widgetPanel.allocateWidgetId();
            Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
            pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

            // On API level 7 and lower the picker gets one custom provider entry and one matching
            // extras bundle, paired by position in the two lists.
            if(sdkVersion <= 7){
                ArrayList customInfo = new ArrayList();
                AppWidgetProviderInfo info = new AppWidgetProviderInfo();
                info.provider = new ComponentName(getPackageName(), "XXX.YYY");
                info.label = "Dummy for OS2.1";
                info.icon = R.drawable.icon;
                customInfo.add(info);
                pickIntent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_INFO, customInfo);
                ArrayList customExtras = new ArrayList();
                Bundle customExtra = new Bundle();
                customExtra.putString("custom_widget", "search_widget");
                customExtras.add(customExtra);
                pickIntent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_EXTRAS, customExtras);
            }
            // The result comes back in onActivityResult under ACTIVITY_CREATE_FOR_WIDGET.
            startActivityForResult(pickIntent, ACTIVITY_CREATE_FOR_WIDGET);
			
			break;
			
		default:
			valid = false;
		}
		
		return valid;
	}
	
	@Override
    protected void onPause(){
        super.onPause();

        // While a widget pick or configure round trip is in progress, the widgets are kept. The
        // flag is cleared when the round trip ends: in onResume after configuration, or when the
        // pick is released.
        if (widgetPickPending){
			if(widgetConfigured)
				widgetPickPending = false;
        }else{
	    	// Outside a widget round trip, leaving the screen removes the hosted widgets.
	    	if (widgetPanel != null){
	            widgetPanel.clearWidgets();
	        }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returning from settings closes the switcher, since settings are only read in onCreate.
        if(settingsOpened){
        	settingsOpened = false;
        	finish();
        }
        
        // After a configure result, the old panel is taken down and showSwitcher builds the grid
        // and widget panel again; this needs the service, so nothing is rebuilt without it.
        if(widgetConfigured){
        	widgetConfigured = false;
        	widgetPickPending = false;
            try{
        		if (service != null) {
                    // The old panel is cleared, unbound and taken out before showSwitcher builds
                    // a new one.
                    widgetPanel.clearWidgets();
                    widgetPanel.unbindWidgetService();
                    ((ViewGroup) widgetPanel.dragLayer.getParent()).removeView(widgetPanel.dragLayer);
                    
        			showSwitcher();
        		}
        	}catch(Exception e){
            	e.printStackTrace();

            	showStartError();
        	}
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
