/*
 * Base callback whose onEnd does nothing unless a subclass overrides it.
 */
package com.dorsaza.anypay.service;

public abstract class IOnTransEndListener {

    public void onEnd(String result){

    }


}
