package com.icbc.signpaysdk;

import com.icbc.signpaysdk.model.PayResp;
import com.icbc.signpaysdk.model.ReqErr;

/**
 * 支付结果回调通用接口
 */

public interface IPayEventHandler {

	/**
	 * 传递数据给handler
	 *
	 * @param requestErr
	 */
	public void onErr(ReqErr requestErr);

	/**
	 * 传递数据给handler
	 *
	 * @param payResp
	 */
	public void onResp(PayResp payResp);



}
