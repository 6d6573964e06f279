/*
 * An activity that shows a theme menu. Its buttons pass this app's package name to one of several
 * home launchers, or open a store search, a social page or a website. onCreate wires every button
 * to onClick and then posts a load message to the handler. Each launcher button first calls
 * isPackageInstalled. If that launcher is missing, it calls showDialog with an int id, and
 * onCreateDialog builds the matching alert, which offers a store page or exits. The same int id
 * fields tie showDialog, removeDialog and onCreateDialog together, so each id must stay unique.
 */
package tha.agency.theme.block10;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

public class splashactivity extends Activity implements View.OnClickListener {

	private static final String TAG = "splashactivity - ";
    /**
     * Action and extra keys that the target launchers read. Each launcher has its own protocol, so
     * they cannot be shared.
     */
    public static final String ACTION_SET_THEME = "com.anddoes.launcher.SET_THEME"; // APEX Launcher
    public static final String EXTRA_PACKAGE_NAME = "com.anddoes.launcher.THEME_PACKAGE_NAME"; // APEX Launcher
	public static final String ACTION_MYTHEME = "com.gau.go.launcherex.MyThemes.mythemeaction"; // GO Launcher
    /**
     * Key for applying an icon theme. It is sent with setPackage(NOVA_PACKAGE), so only that
     * package can receive it.
     */
    static final String ACTION_APPLY_ICON_THEME = "com.teslacoilsw.launcher.APPLY_ICON_THEME"; // TeslaCoil
    static final String EXTRA_ICON_THEME_TYPE = "com.teslacoilsw.launcher.extra.ICON_THEME_TYPE";
    static final String EXTRA_ICON_THEME_PACKAGE = "com.teslacoilsw.launcher.extra.ICON_THEME_PACKAGE";
    static final String NOVA_PACKAGE="com.teslacoilsw.launcher";
    /**
     * The only message the handler acts on. Any other value of msg.what falls through the switch
     * and is ignored.
     */
    private static final int MSG_LOAD = 1;
    /**
     * Dialog ids passed to showDialog and removeDialog and compared in onCreateDialog. The values
     * 0 to 4 must stay distinct, or two buttons would raise the same alert.
     */
    private int GETADW = 0;
    private int REMOVE_ICON = 1;
    private int GETAPEX = 2;
    private int GETGO = 3;
    private int GETNOVA = 4;
    
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before OnClickListen, because findViewById returns null until the
		// views with these ids exist.
		setContentView(R.layout.theme_menu);
		
        OnClickListen();
        // The check is posted instead of being run inline. It runs on the main looper after
        // onCreate returns, so any dialog is shown once the activity is set up.
        handler.sendEmptyMessage(MSG_LOAD);
	}
    
    // Prompts for ADW unless both ADW launchers are installed
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_LOAD:
                        // Both packages must be present to skip the prompt. With only one
                        // installed, the download dialog still appears, while the menu button
                        // itself accepts either package.
                        if (isPackageInstalled("org.adwfreak.launcher") && isPackageInstalled("org.adw.launcher")) {
                        	
                        } else  {
                                showDialog(GETADW);
                        }

                        break;
                }
        }
    };
    
    // Init onclick button listener
    public void OnClickListen() {
		// Each button shares this activity as its listener. onClick tells them apart by view id,
		// so every id registered here needs a case there.
		findViewById(R.id.find_apps).setOnClickListener(this);
        findViewById(R.id.twitter).setOnClickListener(this);
        findViewById(R.id.website).setOnClickListener(this);
        findViewById(R.id.set_theme_adw).setOnClickListener(this);
        findViewById(R.id.set_theme_go).setOnClickListener(this);
        findViewById(R.id.set_theme_apex).setOnClickListener(this);
        findViewById(R.id.set_theme_nova).setOnClickListener(this);

    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
            // Item ids 0 and 1 are the values that onOptionsItemSelected switches on. Changing one
            // means changing both.
            menu.add(Menu.NONE, 0, Menu.NONE, "Exit")
            .setIcon(android.R.drawable.ic_menu_close_clear_cancel);
            menu.add(Menu.NONE, 1, Menu.NONE, "Hide Icon")
            .setIcon(android.R.drawable.ic_menu_manage);


    return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            boolean result=true;
            // Returns true for the two known items and defers to the superclass for any other id.
            switch(item.getItemId()) {
            
            case 0 :
            	this.finish();            	
            break;
            case 1 :
            	this.showDialog(REMOVE_ICON); 
            break;
            
            default:
            result=super.onOptionsItemSelected(item);
            }
            return result;
            }

    // Create dialogs    
    @Override
    protected Dialog onCreateDialog(final int id) {
        // Builds the dialog for an id when showDialog asks. The activity caches the result, which
        // is why every button handler calls removeDialog: that clears the cache so the next
        // showDialog rebuilds the dialog fresh.
        if (id == GETADW) {
            return new AlertDialog.Builder(this)
            .setCancelable(true)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle("ADW LAUNCHER REQUIRED")
            .setMessage("To use this button, install ADW Launcher by @launcherdev.")
            .setPositiveButton("ADW EX", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                    removeDialog(GETADW);
                    startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=org.adwfreak.launcher")));
            }
            
            })
         .setNeutralButton("ADW",  new DialogInterface.OnClickListener() {
         
         @Override
         public void onClick(DialogInterface dialog, int which) {
                 removeDialog(GETADW);
                 startActivity(new Intent(Intent.ACTION_VIEW,
                                 Uri.parse("market://details?id=org.adw.launcher")));         
         }
         
         })
         .setNegativeButton("EXIT",  new DialogInterface.OnClickListener() {
         
         @Override
         public void onClick(DialogInterface dialog, int which) {
                 removeDialog(GETADW);
                 finish();
         }
    }).create();
        } else if (id == REMOVE_ICON) {
            return new AlertDialog.Builder(this)
            .setCancelable(true)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle("HIDE APP ICON")
            .setMessage("This option will remove the icon from your app drawer. This is permanent until you update or re-install the theme.\n\nA restart may be required to take effect.")
            .setPositiveButton("Remove", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
            				removeDialog(REMOVE_ICON);
                            // The component name is the application package plus the class name.
                            // It matches this activity only while the app's package equals this
                            // class's package.
                            ComponentName componentToDisable = new ComponentName(getPackageName(),getPackageName() + ".splashactivity");
                            // Disabling the component removes its launcher entry. DONT_KILL_APP
                            // keeps the process alive so the toast and finish below still run.
                            getPackageManager().setComponentEnabledSetting(
                            componentToDisable, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                            Toast.makeText(getApplicationContext(), "Icon will be removed. Exiting app!", Toast.LENGTH_SHORT).show();
                            finish();
                          
            }
            
            })
         .setNegativeButton("Cancel",  new DialogInterface.OnClickListener() {
         
         @Override
         public void onClick(DialogInterface dialog, int which) {
                 removeDialog(REMOVE_ICON);
         }
    }).create();
        } else if (id == GETAPEX) {
        	return new AlertDialog.Builder(this)
            .setCancelable(true)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle("APEX LAUNCHER REQUIRED")
            .setMessage("To use this theme, install the launcher by Android Does. Click below to head to the Google Play page.")
            .setPositiveButton("GET APP", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                    removeDialog(GETAPEX);
                    startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.anddoes.launcher")));
            }
            
            })
         .setNegativeButton("EXIT",  new DialogInterface.OnClickListener() {
         
         @Override
         public void onClick(DialogInterface dialog, int which) {
                 removeDialog(GETAPEX);
                 finish();
         }
    }).create();
        } else if (id == GETNOVA) {
        	return new AlertDialog.Builder(this)
            .setCancelable(true)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle("NOVA LAUNCHER REQUIRED")
            .setMessage("To use this theme, install the launcher by TeslaCoil. Click below to head to the Google Play page.")
            .setPositiveButton("GET APP", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                    removeDialog(GETNOVA);
                    startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.teslacoilsw.launcher")));
            }
            
            })
         .setNegativeButton("EXIT",  new DialogInterface.OnClickListener() {
         
         @Override
         public void onClick(DialogInterface dialog, int which) {
                 removeDialog(GETNOVA);
                 finish();
         }
    }).create();
        } else if (id == GETGO) {
        	return new AlertDialog.Builder(this)
            .setCancelable(true)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle("GO LAUNCHER REQUIRED")
            .setMessage("To use this theme, install the launcher by GO Dev Team. Click below to head to the Google Play page.")
            .setPositiveButton("GET APP", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                    removeDialog(GETGO);
                    startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.gau.go.launcherex")));
            }
            
            })
         .setNegativeButton("EXIT",  new DialogInterface.OnClickListener() {
         
         @Override
         public void onClick(DialogInterface dialog, int which) {
                 removeDialog(GETGO);
                 finish();
         }
    }).create();
        	
    }
    // Any id not listed above yields no dialog.
    return null;
    }

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Each launcher case applies the theme only if that launcher's package is found, and
		// otherwise shows the matching download dialog. Each success path ends with finish, so the
		// menu closes after a hand-off.
		switch(v.getId())  {
		  case  R.id.find_apps:
			  startActivity(new Intent(
					  Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example+Studio")));
	          break;
		  
		  case  R.id.twitter:
              startActivity(new Intent(
                      Intent.ACTION_VIEW, Uri.parse("http://twitter.com/examplethemes")));
	          break;
		  
		  case  R.id.website:
              startActivity(new Intent(
                      Intent.ACTION_VIEW, Uri.parse("http://www.theme-studio.example/")));
	          break;
		  
		  case R.id.set_theme_adw:
			  // The theme is sent if either of the two packages is installed. The prompt appears
			  // only when both are absent.
			  if (!isPackageInstalled("org.adwfreak.launcher") && !isPackageInstalled("org.adw.launcher")) {
	              showDialog(GETADW);
	            } else {
			            // Wrapping the intent in a chooser lets the user pick among apps that
			            // handle this action, instead of one being picked automatically.
			            Intent i = new Intent("org.adw.launcher.SET_THEME");
		                i.putExtra("org.adw.launcher.theme.NAME", getPackageName());
		                startActivity(Intent.createChooser(i,"activating theme..."));
						Toast.makeText(getApplicationContext(), "Press apply theme to finalize!", Toast.LENGTH_LONG).show();
		                finish();
        }
		    break;
		    
		  case R.id.set_theme_go:
        	if (!isPackageInstalled("com.gau.go.launcherex")) {
                showDialog(GETGO);
            } else {
        		Intent i = new Intent(ACTION_MYTHEME);//Package for GO; Themename
        		// Sent as a broadcast rather than an activity start, so there is no
        		// ActivityNotFoundException to catch. The launcher reads the type and package name
        		// from the extras.
        		i.putExtra("type", 1);
        		i.putExtra("pkgname", getPackageName());
        		sendBroadcast(i);
        		Toast.makeText(getApplicationContext(), "Theme applied to Go launcher!", Toast.LENGTH_LONG).show();
        		finish();
        	}
        	break;
        	
		  case R.id.set_theme_apex:
			  if (!isPackageInstalled("com.anddoes.launcher")) {
	                showDialog(GETAPEX);
	            } else {
	    		Intent lTheme = new Intent(ACTION_SET_THEME);
	    		lTheme.putExtra(EXTRA_PACKAGE_NAME, getPackageName());
	    		// FLAG_ACTIVITY_NEW_TASK starts the launcher's activity in its own task rather
	    		// than on this activity's stack.
	    		lTheme.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    try {
				startActivity(lTheme);
			    } catch (ActivityNotFoundException e) {
				Toast.makeText(this, "Apex Launcher is not installed!", Toast.LENGTH_SHORT).show();
			  }
			  Toast.makeText(getApplicationContext(), "Press apply to finalize!", Toast.LENGTH_LONG).show();
			  finish();	
	            }
		  break;
		  
		  case R.id.set_theme_nova:
        	// The branches are inverted compared with the other launchers: the installed case
        	// comes first and the dialog is in the else branch.
        	if (isPackageInstalled("com.teslacoilsw.launcher")) {
        		Intent lTheme = new Intent(ACTION_APPLY_ICON_THEME);
        		// The explicit package restricts delivery to that launcher. If it declares no
        		// matching activity, startActivity throws instead of showing a chooser.
        		lTheme.setPackage(NOVA_PACKAGE);
        		lTheme.putExtra(EXTRA_ICON_THEME_TYPE, "GO");
        		lTheme.putExtra(EXTRA_ICON_THEME_PACKAGE, getPackageName());
        		// As with Apex, the package check passed but Nova may still not handle this action.
        		try {
        			startActivity(lTheme);
        		} catch (ActivityNotFoundException e) {
        			Toast.makeText(this, "Nova Launcher is not installed!", Toast.LENGTH_SHORT).show();
        		}
        		finish();
            } else {
        		showDialog(GETNOVA);
        	}
		  break;
		  
		}
	}
	
	 /**
	  * Returns true only when the package is found and reports a non-null versionName. For
	  * example, a missing package throws NameNotFoundException and returns false, while an
	  * installed package with versionName "1.0" returns true.
	  */
	 public boolean isPackageInstalled(String packagename) {
         String mVersion;
         boolean installed = false;
        try {
                mVersion = this.getPackageManager().getPackageInfo(
                                packagename, 0).versionName;
                // An installed package whose versionName is null still counts as not installed
                // here.
                if (mVersion != null){
                        installed = true;
                        Log.d(TAG, packagename + " Installed: " + mVersion);
                }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Any failed lookup leaves installed at its initial false, so callers treat it the same as
        // an absent package.
        return installed;
 }
}
