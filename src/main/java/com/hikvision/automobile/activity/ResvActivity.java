/*
 * Shows and edits up to sixteen device text values kept in Constant.resv1 to Constant.resv16,
 * talking to the device through the AmbaUtil singleton. Each value is split into a title and a
 * summary when it has the form "name:<title>,param:<value>", shown as a summary only when it has
 * no such form, and its row is hidden when it is empty. Tapping a row opens a dialog, and
 * confirming sends request 2 with the trimmed text and a key from "resv" to "resv15". A successful
 * reply with message id 2 updates the row and its Constant field from the dialog text. Connect
 * failures, shutdown notifications (id 7) and Wi-Fi loss close the screen; the listener is
 * registered in onCreate and removed in onDestroy under the same TAG.
 */
package com.hikvision.automobile.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.constant.Constant;
import com.hikvision.automobile.listener.AmbaListener;
import com.hikvision.automobile.model.NotificationJson;
import com.hikvision.automobile.utils.AmbaUtil;
import com.hikvision.automobile.utils.AnalysicResult;
import com.hikvision.automobile.utils.ErrorInfo;
import com.hikvision.automobile.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ResvActivity extends BaseActivity implements OnClickListener, AmbaListener {
	/**
	 * Key for both registerAmbaListener and removeAmbaListener, so the two calls pair up.
	 */
	private final String TAG = ResvActivity.class.getSimpleName();
	/** 信息提示 */
	private ErrorInfo mErrorInfo;
	/**
	 * EditText of the most recently opened dialog, replaced on each showAlertDialog call; both the
	 * confirm handler and the success branch of receiverMessage read it.
	 */
	private EditText etResvContent;
	/**
	 * Row N pairs with Constant.resvN, tvResvTitleN and tvResvN, and sends the key "resv" for N =
	 * 1 or "resv(N-1)" otherwise.
	 */
	private RelativeLayout rlResv1, rlResv2, rlResv3, rlResv4, rlResv5, rlResv6, rlResv7, rlResv8, rlResv9, rlResv10,
			rlResv11, rlResv12, rlResv13, rlResv14, rlResv15, rlResv16;

	private TextView tvResvTitle1, tvResvTitle2, tvResvTitle3, tvResvTitle4, tvResvTitle5, tvResvTitle6, tvResvTitle7,
			tvResvTitle8, tvResvTitle9, tvResvTitle10, tvResvTitle11, tvResvTitle12, tvResvTitle13, tvResvTitle14,
			tvResvTitle15, tvResvTitle16, tvResv1, tvResv2, tvResv3, tvResv4, tvResv5, tvResv6, tvResv7, tvResv8,
			tvResv9, tvResv10, tvResv11, tvResv12, tvResv13, tvResv14, tvResv15, tvResv16;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resv_ae);
		initTitleBar(getString(R.string.ae_resv));
		initView();
		// Message ids 2 (set reply) and 7 (notification) are the ones handled in receiverMessage.
		List<Integer> numList = new ArrayList<Integer>();
		numList.add(2);
		numList.add(7);
		// add Amba listener
		AmbaUtil.getInstance().registerAmbaListener(TAG, numList, this);
		addOnClickListener();
		// onWifiDisconnected below closes this screen.
		registerWifiReceiver(null, null);
	}

	@Override
	public void addContentView(View view, android.view.ViewGroup.LayoutParams params){
		super.addContentView(view, params);
	}

	@Override
	protected void onResume(){
		super.onResume();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Drops the registration made in onCreate under the same TAG.
		AmbaUtil.getInstance().removeAmbaListener(TAG);
	}

	private void initView(){
		rlResv1 = (RelativeLayout) findViewById(R.id.rl_resv_1);
		tvResv1 = (TextView) findViewById(R.id.tv_resv_1);
		rlResv2 = (RelativeLayout) findViewById(R.id.rl_resv_2);
		tvResv2 = (TextView) findViewById(R.id.tv_resv_2);
		rlResv3 = (RelativeLayout) findViewById(R.id.rl_resv_3);
		tvResv3 = (TextView) findViewById(R.id.tv_resv_3);
		rlResv4 = (RelativeLayout) findViewById(R.id.rl_resv_4);
		tvResv4 = (TextView) findViewById(R.id.tv_resv_4);
		rlResv5 = (RelativeLayout) findViewById(R.id.rl_resv_5);
		tvResv5 = (TextView) findViewById(R.id.tv_resv_5);
		rlResv6 = (RelativeLayout) findViewById(R.id.rl_resv_6);
		tvResv6 = (TextView) findViewById(R.id.tv_resv_6);
		rlResv7 = (RelativeLayout) findViewById(R.id.rl_resv_7);
		tvResv7 = (TextView) findViewById(R.id.tv_resv_7);
		rlResv8 = (RelativeLayout) findViewById(R.id.rl_resv_8);
		tvResv8 = (TextView) findViewById(R.id.tv_resv_8);
		rlResv9 = (RelativeLayout) findViewById(R.id.rl_resv_9);
		tvResv9 = (TextView) findViewById(R.id.tv_resv_9);
		rlResv10 = (RelativeLayout) findViewById(R.id.rl_resv_10);
		tvResv10 = (TextView) findViewById(R.id.tv_resv_10);
		rlResv11 = (RelativeLayout) findViewById(R.id.rl_resv_11);
		tvResv11 = (TextView) findViewById(R.id.tv_resv_11);
		rlResv12 = (RelativeLayout) findViewById(R.id.rl_resv_12);
		tvResv12 = (TextView) findViewById(R.id.tv_resv_12);
		rlResv13 = (RelativeLayout) findViewById(R.id.rl_resv_13);
		tvResv13 = (TextView) findViewById(R.id.tv_resv_13);
		rlResv14 = (RelativeLayout) findViewById(R.id.rl_resv_14);
		tvResv14 = (TextView) findViewById(R.id.tv_resv_14);
		rlResv15 = (RelativeLayout) findViewById(R.id.rl_resv_15);
		tvResv15 = (TextView) findViewById(R.id.tv_resv_15);
		rlResv16 = (RelativeLayout) findViewById(R.id.rl_resv_16);
		tvResv16 = (TextView) findViewById(R.id.tv_resv_16);
		tvResvTitle1 = (TextView) findViewById(R.id.tv_resv_title_1);
		tvResvTitle2 = (TextView) findViewById(R.id.tv_resv_title_2);
		tvResvTitle3 = (TextView) findViewById(R.id.tv_resv_title_3);
		tvResvTitle4 = (TextView) findViewById(R.id.tv_resv_title_4);
		tvResvTitle5 = (TextView) findViewById(R.id.tv_resv_title_5);
		tvResvTitle6 = (TextView) findViewById(R.id.tv_resv_title_6);
		tvResvTitle7 = (TextView) findViewById(R.id.tv_resv_title_7);
		tvResvTitle8 = (TextView) findViewById(R.id.tv_resv_title_8);
		tvResvTitle9 = (TextView) findViewById(R.id.tv_resv_title_9);
		tvResvTitle10 = (TextView) findViewById(R.id.tv_resv_title_10);
		tvResvTitle11 = (TextView) findViewById(R.id.tv_resv_title_11);
		tvResvTitle12 = (TextView) findViewById(R.id.tv_resv_title_12);
		tvResvTitle13 = (TextView) findViewById(R.id.tv_resv_title_13);
		tvResvTitle14 = (TextView) findViewById(R.id.tv_resv_title_14);
		tvResvTitle15 = (TextView) findViewById(R.id.tv_resv_title_15);
		tvResvTitle16 = (TextView) findViewById(R.id.tv_resv_title_16);

		// Rows whose Constant value is empty end up GONE, so only filled slots can be tapped.
		setTitleAndSummary(rlResv1, tvResvTitle1, tvResv1, Constant.resv1);
		setTitleAndSummary(rlResv2, tvResvTitle2, tvResv2, Constant.resv2);
		setTitleAndSummary(rlResv3, tvResvTitle3, tvResv3, Constant.resv3);
		setTitleAndSummary(rlResv4, tvResvTitle4, tvResv4, Constant.resv4);
		setTitleAndSummary(rlResv5, tvResvTitle5, tvResv5, Constant.resv5);
		setTitleAndSummary(rlResv6, tvResvTitle6, tvResv6, Constant.resv6);
		setTitleAndSummary(rlResv7, tvResvTitle7, tvResv7, Constant.resv7);
		setTitleAndSummary(rlResv8, tvResvTitle8, tvResv8, Constant.resv8);
		setTitleAndSummary(rlResv9, tvResvTitle9, tvResv9, Constant.resv9);
		setTitleAndSummary(rlResv10, tvResvTitle10, tvResv10, Constant.resv10);
		setTitleAndSummary(rlResv11, tvResvTitle11, tvResv11, Constant.resv11);
		setTitleAndSummary(rlResv12, tvResvTitle12, tvResv12, Constant.resv12);
		setTitleAndSummary(rlResv13, tvResvTitle13, tvResv13, Constant.resv13);
		setTitleAndSummary(rlResv14, tvResvTitle14, tvResv14, Constant.resv14);
		setTitleAndSummary(rlResv15, tvResvTitle15, tvResv15, Constant.resv15);
		setTitleAndSummary(rlResv16, tvResvTitle16, tvResv16, Constant.resv16);

		mErrorInfo = new ErrorInfo(this);
	}

	/**
	 * Data must be non-null, because startsWith is called on it first. If it has neither the
	 * "name:" prefix nor ",param:", only the summary changes and the title keeps its layout text.
	 */
	private void setTitleAndSummary(RelativeLayout rl, TextView tvTitle, TextView tvSummary, String data){
		if(data.startsWith("name:") && data.contains(",param:")){
			// Example: "name:Speed,param:60" gives the title "Speed" (substring from 5 skips
			// "name:") and the summary "60". The first ",param:" is the split point.
			tvTitle.setText(data.substring(5, data.indexOf(",param:")));
			tvSummary.setText(data.substring(data.indexOf(",param:") + ",param:".length(), data.length()));
		} else{
			if(!StringUtil.isEmpty(data)){
				tvSummary.setText(data);
			} else{
				// A non-null empty value hides the whole row, including its title.
				rl.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 获取用于保存的字符串
	 * @param finalData 提交保存的data值
	 */
	private String getTitleAndSummary(TextView tvTitle, String originalData, String finalData){
		// Rebuilds the stored form so the "name:" title survives an edit. For example, original
		// "name:Speed,param:60", title "Speed" and final "80" give "name:Speed,param:80". A plain
		// original returns finalData unchanged.
		if(originalData.startsWith("name:") && originalData.contains(",param:")){
			return "name:" + tvTitle.getText().toString() + ",param:" + finalData;
		}
		return finalData;
	}

	private void addOnClickListener(){
		rlResv1.setOnClickListener(this);
		rlResv2.setOnClickListener(this);
		rlResv3.setOnClickListener(this);
		rlResv4.setOnClickListener(this);
		rlResv5.setOnClickListener(this);
		rlResv6.setOnClickListener(this);
		rlResv7.setOnClickListener(this);
		rlResv8.setOnClickListener(this);
		rlResv9.setOnClickListener(this);
		rlResv10.setOnClickListener(this);
		rlResv11.setOnClickListener(this);
		rlResv12.setOnClickListener(this);
		rlResv13.setOnClickListener(this);
		rlResv14.setOnClickListener(this);
		rlResv15.setOnClickListener(this);
		rlResv16.setOnClickListener(this);
	}

	@Override
	public void onClick(View v){
		int id = v.getId();
		// The key sent is one step behind the row number: row 1 sends "resv" and row 16 sends
		// "resv15". receiverMessage maps the same keys back to rows, so both places must change
		// together.
		if(id == R.id.rl_resv_1){
			showAlertDialog("resv", tvResv1);
		} else if(id == R.id.rl_resv_2){
			showAlertDialog("resv1", tvResv2);
		} else if(id == R.id.rl_resv_3){
			showAlertDialog("resv2", tvResv3);
		} else if(id == R.id.rl_resv_4){
			showAlertDialog("resv3", tvResv4);
		} else if(id == R.id.rl_resv_5){
			showAlertDialog("resv4", tvResv5);
		} else if(id == R.id.rl_resv_6){
			showAlertDialog("resv5", tvResv6);
		} else if(id == R.id.rl_resv_7){
			showAlertDialog("resv6", tvResv7);
		} else if(id == R.id.rl_resv_8){
			showAlertDialog("resv7", tvResv8);
		} else if(id == R.id.rl_resv_9){
			showAlertDialog("resv8", tvResv9);
		} else if(id == R.id.rl_resv_10){
			showAlertDialog("resv9", tvResv10);
		} else if(id == R.id.rl_resv_11){
			showAlertDialog("resv10", tvResv11);
		} else if(id == R.id.rl_resv_12){
			showAlertDialog("resv11", tvResv12);
		} else if(id == R.id.rl_resv_13){
			showAlertDialog("resv12", tvResv13);
		} else if(id == R.id.rl_resv_14){
			showAlertDialog("resv13", tvResv14);
		} else if(id == R.id.rl_resv_15){
			showAlertDialog("resv14", tvResv15);
		} else if(id == R.id.rl_resv_16){
			showAlertDialog("resv15", tvResv16);
		}
	}

	/**
	 * 弹出设置弹框
	 */
	private void showAlertDialog(final String m, TextView tvSummary){
		// A fresh dialog view is inflated on each tap, so etResvContent always points at the
		// latest dialog.
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_chang_resv_alert_ae, null);
		etResvContent = (EditText) dialogView.findViewById(R.id.resv_cotent);
		// Prefills the field with the row's current summary, not with the full stored
		// "name:...,param:..." string.
		etResvContent.setText(tvSummary.getText().toString());
		dialogView.findViewById(R.id.dialog_cancel).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v){
				dismissCustomDialog();
			}
		});
		dialogView.findViewById(R.id.dialog_confirm).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v){
				// Trimmed text longer than 32 characters (for example 33) is only refused with a
				// toast, and the dialog stays open. Otherwise the request is sent and the dialog
				// is left open; it is closed only when a successful reply arrives in
				// receiverMessage.
				if(etResvContent.getText().toString().trim().length() > 32){
					showToastFailure(ResvActivity.this, getString(R.string.ae_resv_toomuch));
				} else{
					// send resv to device
					AmbaUtil.getInstance().sendRequest(2, etResvContent.getText().toString()
							.trim(), m);
				}
			}
		});
		// The dialog's own cancel button calls dismissCustomDialog.
		showCustomDialog(dialogView, R.style.AECustomDialog, null, null, null, true);
	}

	@Override
	public void onWifiDisconnected(){
		super.onWifiDisconnected();
		// Leaving the screen on Wi-Fi loss avoids editing values that can no longer be sent.
		finish();
	}

	@Override
	public void receiverMessage(int msgId, final String msg){
		// finish and every UI change below are posted with runOnUiThread rather than run directly
		// in this callback.
		if("amba_connect_failed".equals(msg)){
			runOnUiThread(new Runnable() {

				@Override
				public void run(){
					finish();
				}
			});
			return;
		}
		// A failed send is dropped without a message; the dialog stays open with its text.
		if("amba_send_failed".equals(msg)){
			return;
		}
		// A nonzero rval is turned into an error position and then a reason toast. The dialog is
		// not dismissed, so the user can retry.
		if(AnalysicResult.getRval(msg) != 0){
			// The Thread is only used as a Runnable; runOnUiThread calls its run method and never
			// starts it.
			runOnUiThread(new Thread() {
				public void run(){
					int errorPosition = mErrorInfo.getErrorPosition(AnalysicResult.getRval(msg));
					showToastFailure(ResvActivity.this, mErrorInfo.getErrorReason(errorPosition));
				}
			});
			return;
		}
		// the message id is taken from the message itself
		switch(AnalysicResult.getMsgId(msg)){
			// Success reply to the request sent from the dialog. The row is chosen from the
			// reply's type field, not from the last tapped row.
			case 2: {
				runOnUiThread(new Thread() {
					public void run(){
						showToastSuccess(ResvActivity.this, getString(R.string.ae_setting_success));
						// The dialog is dismissed, but etResvContent still holds its text, which
						// is read just below.
						dismissCustomDialog();
						// change ui
						String content = etResvContent.getText().toString().trim();
						String type = AnalysicResult.getType(msg);
						// A type that matches none of the sixteen keys updates nothing, although
						// the success toast has already been shown.
						switch(type){
							case "resv":
								tvResv1.setText(content);
								// Stores the value back in Constant with the title prefix kept, so
								// setTitleAndSummary splits it the same way next time.
								Constant.resv1 = getTitleAndSummary(tvResvTitle1, Constant.resv1, content);
								break;
							case "resv1":
								tvResv2.setText(content);
								Constant.resv2 = getTitleAndSummary(tvResvTitle2, Constant.resv2, content);
								break;
							case "resv2":
								tvResv3.setText(content);
								Constant.resv3 = getTitleAndSummary(tvResvTitle3, Constant.resv3, content);
								break;
							case "resv3":
								tvResv4.setText(content);
								Constant.resv4 = getTitleAndSummary(tvResvTitle4, Constant.resv4, content);
								break;
							case "resv4":
								tvResv5.setText(content);
								Constant.resv5 = getTitleAndSummary(tvResvTitle5, Constant.resv5, content);
								break;
							case "resv5":
								tvResv6.setText(content);
								Constant.resv6 = getTitleAndSummary(tvResvTitle6, Constant.resv6, content);
								break;
							case "resv6":
								tvResv7.setText(content);
								Constant.resv7 = getTitleAndSummary(tvResvTitle7, Constant.resv7, content);
								break;
							case "resv7":
								tvResv8.setText(content);
								Constant.resv8 = getTitleAndSummary(tvResvTitle8, Constant.resv8, content);
								break;
							case "resv8":
								tvResv9.setText(content);
								Constant.resv9 = getTitleAndSummary(tvResvTitle9, Constant.resv9, content);
								break;
							case "resv9":
								tvResv10.setText(content);
								Constant.resv10 = getTitleAndSummary(tvResvTitle10, Constant.resv10, content);
								break;
							case "resv10":
								tvResv11.setText(content);
								Constant.resv11 = getTitleAndSummary(tvResvTitle11, Constant.resv11, content);
								break;
							case "resv11":
								tvResv12.setText(content);
								Constant.resv12 = getTitleAndSummary(tvResvTitle12, Constant.resv12, content);
								break;
							case "resv12":
								tvResv13.setText(content);
								Constant.resv13 = getTitleAndSummary(tvResvTitle13, Constant.resv13, content);
								break;
							case "resv13":
								tvResv14.setText(content);
								Constant.resv14 = getTitleAndSummary(tvResvTitle14, Constant.resv14, content);
								break;
							case "resv14":
								tvResv15.setText(content);
								Constant.resv15 = getTitleAndSummary(tvResvTitle15, Constant.resv15, content);
								break;
							case "resv15":
								tvResv16.setText(content);
								Constant.resv16 = getTitleAndSummary(tvResvTitle16, Constant.resv16, content);
								break;
						}
					}
				});
			}
			break;
			case 7: {
				// Id 7 is a device notification. Only the two shutdown types close the screen;
				// every other type is ignored.
				NotificationJson notificationJson = AmbaUtil.getNotificationJSON(msg);
				// shutdown
				if("disconnect_shutdown".equalsIgnoreCase(notificationJson.getType())
						|| "wifi_shutdown".equalsIgnoreCase(notificationJson.getType())){
					runOnUiThread(new Runnable() {

						@Override
						public void run(){
							finish();
						}
					});
				}
				break;
			}
			// Any other message id is ignored.
			default:
		}
	}
}
