/*
 * Receives callbacks from the WeChat SDK for a login request and hands the outcome back to
 * MainActivity. onCreate and onNewIntent pass the launching intent to the SDK's handleIntent,
 * which calls onReq or onResp on this activity. onResp packs an authorization code and an error
 * code into an intent for MainActivity, starts it and finishes, so this activity does not stay
 * open after a response.
 */
package com.weldelio.bussiness.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.weldelio.bussiness.R;
import com.weldelio.bussiness.activity.MainActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 *
 * @类名： WXEntryActivity
 * @功能描述：微信登录
 *
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * Created in onCreate, so onNewIntent relies on onCreate having run first.
	 */
	private IWXAPI api;
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		api = WXAPIFactory.createWXAPI(this, MainActivity.APP_ID, false);
		api.registerApp(MainActivity.APP_ID);

		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replaces the stored intent so later getIntent calls see the newest callback, not the one
		// that first created the activity.
		setIntent(intent);

		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		Intent intent = new Intent(WXEntryActivity.this, MainActivity.class);
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			intent.putExtra("code", "");
			intent.putExtra("resp.errCode", resp.errCode);

			Toast.makeText(getApplicationContext(), "resp.errCode=" + "333333333", Toast.LENGTH_LONG).show();

			startActivity(intent);
			finish();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			intent.putExtra("code", "");
			intent.putExtra("resp.errCode", resp.errCode);

			Toast.makeText(getApplicationContext(), "resp.errCode=" + "22222222", Toast.LENGTH_LONG).show();

			startActivity(intent);
			finish();
			break;
		case BaseResp.ErrCode.ERR_OK:
			// On success the response is treated as a SendAuth response, and its authorization
			// code is forwarded as the code extra.
			String code = ((SendAuth.Resp) resp).code;
			intent.putExtra("code", code);
			intent.putExtra("resp.errCode", resp.errCode);

			Toast.makeText(getApplicationContext(), "resp.errCode=" + "111111111", Toast.LENGTH_LONG).show();

			startActivity(intent);
			finish();
			break;
		default:
			// Any other error code reaches MainActivity as ERR_USER_CANCEL with an empty code, so
			// it only ever sees the denied, cancelled and OK values.
			intent.putExtra("code", "");
			intent.putExtra("resp.errCode", BaseResp.ErrCode.ERR_USER_CANCEL);

			Toast.makeText(getApplicationContext(), "defult了！！！！", Toast.LENGTH_LONG).show();

			startActivity(intent);
			finish();
			break;
		}
	}
}
