/*
 * Tracks live activities so that exitApp can finish them all and then end the process, and offers
 * two number formatters. registerActivity also applies a translucent status bar and
 * StatusBarHelper when barstatus is false.
 */
package com.dalnerex.SmartMusic;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.dalnerex.util.StatusBarHelper;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class Myapp extends Application {
	 
	/**
	 * Created with new by getInstance on first call.
	 */
	private static Myapp instance;	
	public static String packageName = "com.dalnerex.SmartMusic";
	public static boolean debugMode = true;
	private List activities = new LinkedList();
	public boolean enabled = true;
 
	public static  Myapp getInstance() {	
		if (null == instance) {	
			instance =new Myapp();	
		}	
		return instance;	
	}	
	
	 /**
	  * Left-pads with zeros to at least three characters: 7 gives "007", and 1234 stays "1234".
	  */
	 public static String padToThreeDigits(int number)
	  {
	    String temp = String.valueOf(number);
	    while (true)
	    {
	      if (temp.length() >= 3)
	        return temp;
	      temp = "0" + temp;
	    }
	  }

	  /**
	   * Only a single digit is padded: 10 gives "0A", while 0x123 stays "123". Zero returns "00".
	   */
	  public static String longToHexString(long value)
	  {
	    String str = "";
	    if (value == 0L)
	      return "00";
	    while (value > 0L)
	    {
	      int i = (int) (value % 16);
	       switch (i) {
	      case 10:
	    	  str = "A" + str;
	         break;
	      case 11:
	    	  str = "B" + str;
	         break;
	      case 12:
	    	  str = "C" + str;
	         break;
	      case 13:
	    	  str = "D" + str;
	         break;
	      case 14:
	    	  str = "E" + str;
	         break;
	      case 15:
	    	  str = "F" + str;
	          break;
	      default:
	    	  str = i + str;
	         break;
	    }
	      value /= 16L;
	    }
	    if (str.length() == 1)
	      str = "0" + str;
	    return str;
	  }

	
    /**
     * When barstatus is false, on KitKat or later it ORs the translucent flag into the existing
     * window flags; StatusBarHelper runs on any version.
     */
    public final void registerActivity(Activity activity,Boolean barstatus)
    {
     // Activities stay referenced in the list until unregisterActivity drops them at destroy.
     activities.add(activity);
	 if(!barstatus){
		   if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		     {
		       // translucent status bar
		       Window window = activity.getWindow();
		       WindowManager.LayoutParams localLayoutParams = window.getAttributes();
		       localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
		       window.setAttributes(localLayoutParams);
		     }
		   StatusBarHelper statusbarHelper = new StatusBarHelper(activity);
	       statusbarHelper.init();
	       statusbarHelper.apply();
	 }
	 }
    
    public final void unregisterActivity(Activity activity)
    {
      activities.remove(activity);
    }

    /**
     * Finishes each registered activity, then System.exit(0) ends the process.
     */
    public final void exitApp()
    {
      Iterator localIterator = activities.iterator();  //获取Activity列表的迭代器
      while (localIterator.hasNext())     //遍历
      {
        Activity activity = (Activity)localIterator.next();
        activity.finish();
      }
      System.exit(0);
    }
	}
