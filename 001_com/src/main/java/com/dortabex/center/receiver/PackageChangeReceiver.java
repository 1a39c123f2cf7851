/*
 * Handles package broadcasts. An install or replace of a package found in the downloaded-game
 * cache removes its download task and reports install analytics. At most once per 30-second window
 * per package, it also asks the open API for app types and reports an install when the type is 2.
 * Every install or replace then refreshes the game list and posts install and refresh-button
 * events; removal only posts an uninstall event. Exceptions, such as an intent without data, are
 * caught and logged.
 */
package com.dortabex.center.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dortabex.center.R;
import com.dortabex.center.api.OpenApiClient;
import com.dortabex.center.bean.TcAppType;
import com.dortabex.center.bean.TcBaseDataResponse;
import com.dortabex.center.bean.TcEventA13Value;
import com.dortabex.center.business.callback.TcDataCallback;
import com.dortabex.center.business.manager.AnalyticsReporter;
import com.dortabex.center.business.manager.DownloadedGameCache;
import com.dortabex.center.business.manager.GameListManager;
import com.dortabex.center.business.manager.GameStatisticsManager;
import com.dortabex.center.business.manager.PackageTaskRemover;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.PackageInstallEvent;
import com.dortabex.center.business.otto.PackageUninstallEvent;
import com.dortabex.center.business.otto.RefreshBtnEvent;
import com.dortabex.center.common.bean.GameInfo;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.StringHelper;

import java.util.Map;

/*****
 *
 * 功能描述: 监听应用程序变化的接收器实现类
 */
public class PackageChangeReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			// The data URI has the form package:<name>, so the scheme-specific part is the bare
			// package name.
			String packageName = intent.getData().getSchemeSpecificPart();

			String action = intent.getAction();
			// A replace is handled exactly like a fresh install, so updating a cached game reports
			// install analytics again.
			if (action.equals(Intent.ACTION_PACKAGE_ADDED)
					|| action.equals(Intent.ACTION_PACKAGE_REPLACED))
			{
				// 判断是否为本应用下载的游戏, 如果是,则移除对应任务
				GameInfo gameInfo = DownloadedGameCache.getInstance().findGameByPackage(packageName);
				if (gameInfo != null)
				{
                    PackageTaskRemover.removePackageTaskLogged(packageName);
					AnalyticsReporter.reportEventValue("installed",
							StringHelper.getStringRes(R.string.install_success),
							gameInfo.getGamename()+gameInfo.getVersionname());
					AnalyticsReporter.reportDownFinish(gameInfo.getGameid(), true);

					// An add at time t and a replace at t+5 s send only one app-type request,
					// because the second falls inside the 30000 ms window.
					if(!isRecentlyHandled(packageName, 30000)){
						reportAppType(gameInfo.getPackname(), 0);
					}
				}

				// 刷新列表
				GameListManager.getInstance().refreshGameList(true, null);
				// 发送应用程序安装事件
				BusProvider.post(new PackageInstallEvent(packageName));
				// 发送更新列表消息
				BusProvider.post(new RefreshBtnEvent(null));
			} else if (action.equals(Intent.ACTION_PACKAGE_REMOVED))
			{
				BusProvider.post(new PackageUninstallEvent(packageName));
			}

		} catch (Exception e)
		{
			Log.d("Package-remove", "" + e.getMessage());
		}
	}

	/**
	 * The current time is stored under the package name itself as key, and only when the call
	 * returns false. A stream of events less than timeout apart therefore keeps the first
	 * timestamp and does not extend the window.
	 */
	private boolean isRecentlyHandled(String packageName, long timeout){
		final long now = System.currentTimeMillis();
		final long last = Long.parseLong(
				DefaultPrefs.getInstance().getString(packageName, "0"));
		// Example: last 1000, now 25000, timeout 30000 gives 24000 < 30000, so it counts as
		// recent. At now 40000 the difference 39000 is not, so the time is saved and false
		// returned.
		if(now - last < timeout){
			return true;
		}
		DefaultPrefs.getInstance().putString(packageName, String.valueOf(now));
		return false;
	}

	/**
	 * Fetches app types for just this package. Only ret 0 with a mapped type of exactly 2 leads to
	 * a report: eventType 0 reports an install with status "0", 1 reports a removal, and other
	 * values do nothing. Errors are ignored.
	 */
	private void reportAppType(final String packageName, final int eventType) {
		OpenApiClient.getInstance().getAppTypes(new TcDataCallback<TcBaseDataResponse<TcAppType>>() {
			@Override
			public void onSuccess(TcBaseDataResponse<TcAppType> response, boolean isCached) {
				TcAppType body = response.getBody();
				LogUtils2.logDebugChecked("openGetAppType " + response);
				if (body.getRet() == 0) {
					Map<String, Integer> appTypeMap = body.getAppTypes();
					if (appTypeMap != null) {
						Integer type = appTypeMap.get(packageName);
						if (type != null && type == 2) {
							if (eventType == 0) {
								GameStatisticsManager.getInstance().reportInstall(
										new TcEventA13Value()
												.addPkg(packageName)
												.addStatus("0"));
							} else if (eventType == 1) {
								GameStatisticsManager.getInstance().reportRemove(
										new TcEventA13Value()
												.addPkg(packageName));
							}
						}
					}
				}
			}
			@Override
			public void onRawResponse(String body) {
				LogUtils2.logDebugChecked("openGetAppType result " + body);
			}
			@Override
			public void onError(Exception e) {
			}
		}, new String[]{packageName});

	}
}
