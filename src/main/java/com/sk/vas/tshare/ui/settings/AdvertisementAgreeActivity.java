/*
 * Shows the advertisement-consent terms in a WebView with accept and deny radio buttons, and syncs
 * the user's choice with the server. The choice is kept in static fields shared by every instance,
 * so a reopened screen reuses it instead of fetching again. onPostCheckEnvironment wires the
 * buttons, loads the terms page, and then either fetches the stored choice with the read-agreement
 * request or restores it from the static cache. Leaving the screen pauses it, and onPause sends
 * any selected choice with the update request and finishes. The back button and the OK button both
 * return to settings with the extras this screen was launched with.
 */
package com.sk.vas.tshare.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galtanor.android.skeleton.net.ResultListner;
import com.sk.vas.tshare.R;
import com.sk.vas.tshare.ServiceActivity;
import com.sk.vas.tshare.common.TshareJoinStatus;
import com.sk.vas.tshare.common.net.IFS_TS_BASIC_RES;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_AGREE_1_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_AGREE_1_RES;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_U_AGREE_1_REQ;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AdvertisementAgreeActivity extends ServiceActivity{
	private final String URL = "https://service.example/app/tsv2/notice/advertisement_agree.html";
	/**
	 * Null means the choice has not been loaded in this process yet; once set, it survives this
	 * activity being finished and recreated.
	 */
	private static Boolean adagree = null;
	private static String addate = null;

	private void loadAgreement() {
		showProgress(true);

		new IFS_TS_COMMON_R_AGREE_1_REQ(getApplicationContext(), new ResultListner<IFS_TS_COMMON_R_AGREE_1_RES>() {
			@Override
			public void onFail(IFS_TS_COMMON_R_AGREE_1_RES ifs) {
				showDialogTermination(getString(R.string.alert_net_problem));
			}
			@Override
			public void onSuccess(IFS_TS_COMMON_R_AGREE_1_RES ifs) {
				// The response is applied only if this screen is still alive and in the foreground
				// according to the base class's isForground flag; otherwise it is dropped and the
				// cache stays unset.
				if(!isFinishing() && !isDestroyed() && !isChangingConfigurations() && isForground) {
					adagree = ifs.adagree;
					addate = ifs.addate;

					// View changes are posted to the UI thread because views may only be touched
					// there.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							RadioButton optAccept = (RadioButton) findViewById(R.id.radio_accept);
							RadioButton optDontAccept = (RadioButton) findViewById(R.id.radio_deny);
							optAccept.setChecked(adagree);
							optDontAccept.setChecked(!adagree);
							// The progress overlay is hidden only after the radio buttons reflect
							// the loaded choice.
							showProgress(false);
						}
					});
				}
			}
		}, errListener).send();
	}

	private void showProgress(boolean progress) {
		findViewById(R.id.v_progress).setVisibility(progress ? View.VISIBLE : View.GONE);
	}

	/**
	 * Packs the three lettering values under fixed keys; onBackPressed and the OK button read the
	 * same keys back to rebuild the settings intent.
	 */
	public static Intent createIntent(Context context, TshareJoinStatus enumLettering, String strLettering, Integer nLetteringCode) {
		Intent intent = new Intent(context, AdvertisementAgreeActivity.class);
		intent.putExtra("tshare.intent.extra.ACTIVITY_ENUM_JOIN_LETTERING", enumLettering);
		intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_LETTERING", strLettering);
		intent.putExtra("tshare.intent.extra.ACTIVITY_INTEGER_LETTERING_CODE", nLetteringCode);
		return intent;
	}

	@Override
	public void onBackPressed() { // 백버튼 감지
		// Rebuilds the settings intent from this screen's own launch extras; if the code extra is
		// missing, -1 is passed.
		Intent intent = ActivitySettings.getIntent(getApplicationContext(),
				(TshareJoinStatus)getIntent().getSerializableExtra("tshare.intent.extra.ACTIVITY_ENUM_JOIN_LETTERING"),
				getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_LETTERING"),
				getIntent().getIntExtra("tshare.intent.extra.ACTIVITY_INTEGER_LETTERING_CODE", -1));
		intent.putExtra("tshare.intent.extra.ACTIVITY_BOOLEAN_APPEAR_DIRECTION", false);
		startActivityAndFinish(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_contract_opt);

		TextView mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText(R.string.title_contract_opt_1);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Either button may be unchecked here, for example when the user leaves before the load
		// finishes.
		RadioButton option_view = (RadioButton) findViewById(R.id.radio_accept);
		RadioButton deny_view = (RadioButton) findViewById(R.id.radio_deny);
		// If nothing is selected, the screen closes without sending an update, so an unknown
		// choice is never written.
		if (!option_view.isChecked() && !deny_view.isChecked()) {
			finish();
			return;
		}
		// The cache is updated before the request so that a later instance shows this choice
		// without waiting for the server.
		adagree = option_view.isChecked();
		// The update request carries the cached flag as the new agreement value.
		new IFS_TS_COMMON_U_AGREE_1_REQ(getApplicationContext(), new ResultListner<IFS_TS_BASIC_RES>() {
			@Override
			public void onFail(IFS_TS_BASIC_RES ifs) {

			}
			@Override
			public void onSuccess(IFS_TS_BASIC_RES ifs) {
				SimpleDateFormat dayTime = new SimpleDateFormat("yyyy.MM.dd");
				String today = dayTime.format(new Date(System.currentTimeMillis()));
				if (adagree) {

				}
				else {

				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		}, adagree).send();

		// The screen finishes on every pause, whether or not a request was sent.
		finish();
	}

	@Override
	protected void onPostCheckEnvironment() {
		View v_back = findViewById(R.id.btn_back);
		WebView webView = (WebView)findViewById(R.id.webView);
		final Button btn_ok = (Button)findViewById(R.id.btn_ok);

		v_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// webView 원격 디버깅 비활성화.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// This static call exists only from KitKat on, hence the version check.
			WebView.setWebContentsDebuggingEnabled(false);
		}
		// The OK button stays hidden until the terms page finishes loading, and then slides in
		// from the bottom.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				// 약관 로드가 끝나면 버튼 표시
				btn_ok.setVisibility(View.VISIBLE);
				// 버튼 레이아웃 나타나는 애니메이션 적용
				final Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
						R.anim.push_in_bottom);
				btn_ok.startAnimation(animation);
			}
		});
		webView.getSettings().setBuiltInZoomControls(false);
		webView.loadUrl(URL);

		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = ActivitySettings.getIntent(getApplicationContext(),
						(TshareJoinStatus)getIntent().getSerializableExtra("tshare.intent.extra.ACTIVITY_ENUM_JOIN_LETTERING"),
						getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_LETTERING"),
						getIntent().getIntExtra("tshare.intent.extra.ACTIVITY_INTEGER_LETTERING_CODE", -1));
				intent.putExtra("tshare.intent.extra.ACTIVITY_BOOLEAN_APPEAR_DIRECTION", false);
				startActivityAndFinish(intent);
			}
		});

		// The server is asked only when the cache is empty; otherwise the cached choice is shown
		// at once.
		if(adagree == null)
			loadAgreement();
		else {
			RadioButton optAccept = (RadioButton) findViewById(R.id.radio_accept);
			RadioButton optDontAccept = (RadioButton) findViewById(R.id.radio_deny);
			optAccept.setChecked(adagree);
			optDontAccept.setChecked(!adagree);
			showProgress(false);
		}
	}

}
