/* Stand-in for the host web activity that loads the UPos Cordova plug-in (the host program, not in this project): called members only. */
package com.dorsaza.plugin;

/** The host keeps the plug-in instance it created. */
public class UmsWebActivity {

    public static UPosPlugin uposPlugIn;
}
