/*
 * Maps each permission name to whether it was granted. PermissionRequester fills the map, and
 * allGranted() and getDeniedPermissions() read it.
 */
package com.jalvelio.libztoolandroidsup.permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class PermissionResult{
    HashMap<String,Boolean> results= new HashMap<>();
    /**
     * In this final class, protected acts as package access, so only code such as
     * PermissionRequester can mark entries.
     */
    protected final void markGranted(String p){
        this.results.put(p,true);
    }
    @SuppressWarnings("unused")
    public final boolean allGranted(){
        for(Map.Entry<String, Boolean>e:this.results.entrySet()){
            if(!e.getValue()) return false;
        }
        return true;
    }
    @SuppressWarnings("unused")
    public final String[]getDeniedPermissions(){
        ArrayList<String>lis=new ArrayList<>();
        for(Map.Entry<String, Boolean>e:this.results.entrySet()){
            if(!e.getValue()) lis.add(e.getKey());
        }
        String[]re = new String[lis.size()];
        lis.toArray(re);
        return re;
    }
}
