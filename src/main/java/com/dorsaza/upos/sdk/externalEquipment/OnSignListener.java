/*
 * Callback that receives a signature result as an integer state plus a byte array.
 */
package com.dorsaza.upos.sdk.externalEquipment;

import com.dorsaza.upos.sdk.ListenerInterface;

/**
 * <Description> 扩展屏签名回调 <br>
 *
 * @see com.dorsaza.upos.sdk.externalEquipment.ExternalEquipmentManager<br>
 */
public interface OnSignListener extends ListenerInterface {
    public void onResult(int state, byte[] sword);
}
