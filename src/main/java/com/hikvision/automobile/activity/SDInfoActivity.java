/*
 * Shows an SD card's total space, free space, remaining life and health on one screen. On BYD
 * builds (Config.IS_BYD) the values come from an asynchronous getStorageInfo request to the
 * recorder; otherwise they are read from the launching intent's extras under the PARAM_* keys.
 * Both paths fill the same four text views, map the health string onto localized labels, and swap
 * the info panel for the no-card panel when the sizes say no card is present. Sizes arrive in MB
 * and pass through MBToGB for display.
 */
package com.hikvision.automobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.utils.ErrorCodesUtil;
import com.hikvision.dashcamsdkpre.BaseBO;
import com.hikvision.dashcamsdkpre.GetStorageInfoBO;
import com.hikvision.dashcamsdkpre.GetStorageInfoDTO;
import com.hikvision.dashcamsdkpre.api.GettingApi;
import com.hikvision.dashcamsdkpre.listener.DashcamResponseListener;

import java.text.DecimalFormat;

/**
 * Describe：SD卡信息界面
 **/
public class SDInfoActivity extends BaseActivity {

	/**
	 * Container of the four values; it is hidden and ll_no_card is shown in its place when no card
	 * is reported.
	 */
	private LinearLayout llSDInfo;
	private TextView tvTotalSpace;
	private TextView tvFreeSpace;
	private TextView tvResidualLife;
	private TextView tvHealthStatus;

	/**
	 * Extra keys a caller uses to pass values in: the two sizes are read as ints in MB, life and
	 * health as strings.
	 */
	public static final String PARAM_TOTAL_SPACE = "total_space";
	public static final String PARAM_FREE_SPACE = "free_space";
	public static final String PARAM_RESIDUAL_LIFE = "residual_life";
	public static final String PARAM_HEALTH_STATUS = "health_status";

	private final String TAG = SDInfoActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sd_info_ae);
		initTitleBar(getString(R.string.ae_sd_card_status));
		initView();
	}

	/**
	 * The views are looked up before either branch runs because the asynchronous success callback
	 * also writes to these fields.
	 */
	private void initView() {
		llSDInfo = (LinearLayout) findViewById(R.id.ll_sd_info);
		tvTotalSpace = (TextView) findViewById(R.id.tv_total_space);
		tvFreeSpace = (TextView) findViewById(R.id.tv_free_space);
		tvResidualLife = (TextView) findViewById(R.id.tv_residual_life);
		tvHealthStatus = (TextView) findViewById(R.id.tv_health_status);

		// BYD 设备直接向记录仪查询存储信息
		if (Config.IS_BYD)
			getStorageInfo();
		else {
			// Missing size extras default to 0, so a caller that passes nothing lands in the
			// both-zero no-card check below.
			int free_space = getIntent().getIntExtra(PARAM_FREE_SPACE, 0);
			int total_space = getIntent().getIntExtra(PARAM_TOTAL_SPACE, 0);
			String residual_life = getIntent().getStringExtra(PARAM_RESIDUAL_LIFE);
			String health_status = getIntent().getStringExtra(PARAM_HEALTH_STATUS);
			// 当前无卡
			if (free_space == -1 && total_space == -1) {
				// Both the -1 pair and the both-zero pair lead to the same no-card panel;
				// returning early skips every text fill.
				findViewById(R.id.ll_no_card).setVisibility(View.VISIBLE);
				llSDInfo.setVisibility(View.GONE);
				return;
			}

			// 当前无卡
			if (free_space == 0 && total_space == 0) {
				findViewById(R.id.ll_no_card).setVisibility(View.VISIBLE);
				llSDInfo.setVisibility(View.GONE);
				return;
			}
			// For example total_space 30436 MB gives 30436 / 1024 = 29.72..., shown as "29.72GB".
			tvTotalSpace.setText(MBToGB(total_space));
			tvFreeSpace.setText(MBToGB(free_space));

			// 显示SD卡剩余寿命
			if ("unknow".equals(residual_life))
				tvResidualLife.setText(getString(R.string.ae_unknown));
			else
				tvResidualLife.setText(residual_life.endsWith("%") ? residual_life : residual_life + "%");

			// 显示SD卡健康状态
			if ("good".equals(health_status))
				tvHealthStatus.setText(getString(R.string.ae_good));
			else if ("normal".equals(health_status))
				tvHealthStatus.setText(getString(R.string.ae_normal));
			else if ("poor".equals(health_status))
				tvHealthStatus.setText(getString(R.string.ae_poor));
			else
				tvHealthStatus.setText(getString(R.string.ae_unknown));
		}
	}

	/**
	 * Asks the recorder for storage info with driver set to 1. On success it fills the same views
	 * as the intent path, and -1 sizes show the no-card panel.
	 */
	private void getStorageInfo() {
		GetStorageInfoDTO getStorageInfoDTO = new GetStorageInfoDTO();
		getStorageInfoDTO.setDriver(1);
		GettingApi.getStorageInfo(getStorageInfoDTO, new DashcamResponseListener<GetStorageInfoBO>() {
			@Override
			public void onDashcamResponseSuccess(GetStorageInfoBO storageInfoBO) {
				// 当前无卡
				if (storageInfoBO.getFreeSpace() == -1 && storageInfoBO.getTotalSpace() == -1) {
					// Unlike the intent path, only the -1 pair counts as no card here; two zero
					// sizes are shown as "0.00GB".
					findViewById(R.id.ll_no_card).setVisibility(View.VISIBLE);
					llSDInfo.setVisibility(View.GONE);
					return;
				}
				tvTotalSpace.setText(MBToGB(storageInfoBO.getTotalSpace()));
				tvFreeSpace.setText(MBToGB(storageInfoBO.getFreeSpace()));
				// 显示SD卡剩余寿命
				String residualLife = storageInfoBO.getResidualLife();
				// The value "unknow" shows the localized unknown label; any other value gets a
				// percent sign appended unless it already ends in one, so "85" becomes "85%".
				if ("unknow".equals(residualLife))
					tvResidualLife.setText(getString(R.string.ae_unknown));
				else
					tvResidualLife.setText(residualLife.endsWith("%") ? residualLife : residualLife + "%");
				// 显示SD卡健康状态
				String healthStatus = storageInfoBO.getHealthStatus();
				// Any health value other than good, normal or poor, null included, falls back to
				// the unknown label.
				if ("good".equals(healthStatus))
					tvHealthStatus.setText(getString(R.string.ae_good));
				else if ("normal".equals(healthStatus))
					tvHealthStatus.setText(getString(R.string.ae_normal));
				else if ("poor".equals(healthStatus))
					tvHealthStatus.setText(getString(R.string.ae_poor));
				else
					tvHealthStatus.setText(getString(R.string.ae_unknown));

			}

			@Override
			public void onDashcamResponseFailure(BaseBO baseBO) {
				// On failure the views keep their layout defaults and only a toast with the
				// message mapped from the result code appears.
				showToastFailure(SDInfoActivity.this, ErrorCodesUtil.getPreProtocolErrorMsg(baseBO.getResult()));
			}
		});
	}

	/**
	 * Divides the MB count by 1024 as a float and formats with two decimals and at least one
	 * integer digit, e.g. 512 gives "0.50GB" and 0 gives "0.00GB".
	 */
	private String MBToGB(int value) {
		float f = value;
		DecimalFormat df = new DecimalFormat("##0.00");
		return df.format(f / 1024) + "GB";
	}

	@Override
	public void disconnectShutdown() {
		// The screen closes after the base class has done its own handling.
		super.disconnectShutdown();
		finish();
	}
}
