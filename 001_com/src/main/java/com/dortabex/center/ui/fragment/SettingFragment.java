/*
 * Runs the settings screen: it shows the size of the app's cache folders, clears them on request,
 * opens privacy settings or a web page, and checks for app updates. An update check compares the
 * server version held by UpdateManager with the installed version code, then asks the
 * "getGradInfo" endpoint whether this device should be offered the upgrade. A tapped check shows a
 * plain dialog at once; other checks go through a delayed, app-wide dialog queue. CacheSizeTask
 * computes folder sizes off the main thread and writes the result into cacheSizeView.
 */
package com.dortabex.center.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.GradInfoBean;
import com.dortabex.center.bean.UpdateInfo;
import com.dortabex.center.business.manager.UpdateManager;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.storage.StorageDirs;
import com.dortabex.center.common.util.AppVersionUtils;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.activity.CommonWebviewActivity;
import com.dortabex.center.ui.activity.PrivacySettingActivity;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.widget.dialog.UpdateDialog;
import com.dortabex.center.utils.CacheUtils;
import com.dortabex.center.utils.ToastUtils;

import java.io.File;
import java.util.Arrays;

public class SettingFragment extends BaseFragment {

    private View dotView;
    /**
     * Snapshot taken by checkUpdate. showUpdateDialog reads its message, so checkUpdate has to run
     * first.
     */
    private UpdateInfo updateInfo;
	private int currentVersionCode;
	/**
	 * Server version code taken from updateInfo. The getGradInfo callback compares it with the
	 * response's upVer.
	 */
	private int latestVersionCode;
    private TextView cacheSizeView;

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    protected boolean useHeaderBar() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.user_info_setting;
    }

    @Override
    public void initViews(View view) {
        headerTitleRes(R.string.setting_title);
        cacheSizeView = findViewById(R.id.tv_cache_size);
        findViewWithListener(R.id.btn_clean_all_cache);
        findViewWithListener(R.id.privacy_setting);
        findViewWithListener(R.id.setting_bah_text);

        // Sums the sizes of the app cache dir and the request dir. The label shows a placeholder
        // until the result arrives.
        new CacheSizeTask(cacheSizeView).execute(
                getActivity().getCacheDir(),
                StorageDirs.getRequestDir()
        );

        View checkLay = findViewById(R.id.check_updates_layout);
        checkLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUpdate(true);
            }
        });

        TextView appVer = findViewById(R.id.curr_version);
        appVer.setText("当前版本："+AppVersionUtils.getVersionName(getActivity()));
        dotView = findViewById(R.id.dot_view);
        showUpdateDot();
    }

    private boolean hasStoredAccount() {
        // Any stored account name that normalizes to empty counts as no account.
        String accountName = (DefaultPrefs.getInstance().getString("key_account_name", ""));
        String normalizedAccountName = StringUtils.normalize(accountName);
        if (TextUtils.isEmpty(normalizedAccountName))
            return false;
        return true;
    }

	/**
	 * The dot shows only when the server version is strictly higher than the installed code, such
	 * as 42 against 41. With no update info, the dot keeps whatever visibility it has from the
	 * layout.
	 */
	private void showUpdateDot(){
		UpdateInfo updateInfo=UpdateManager.getInstance().getUpdateInfo();
		if(updateInfo==null){
			return;
		}
		if(updateInfo.getAppver() > AppVersionUtils.getVersionCode(getContext())){
			dotView.setVisibility(View.VISIBLE);
		}else{
			dotView.setVisibility(View.GONE);
		}
	}


	/**
	 * cliclCheck is true for a tap on the check row. It decides whether a no-update result is
	 * toasted and whether handleUpdate shows its dialog at once. With no update info, the
	 * latest-version toast shows even when the call was not a tap. Example: installed 40 and
	 * server 42 goes on to requestGradInfo, while 42 against 42 stops here.
	 */
	public void checkUpdate(final boolean cliclCheck) {
		currentVersionCode = AppVersionUtils.getVersionCode(getContext());
		updateInfo = UpdateManager.getInstance().getUpdateInfo();
		if(updateInfo==null){
			ToastUtils.showReplacingToast(getString(R.string.last_version));
			return;
		}

		latestVersionCode=updateInfo.getAppver();
		if (latestVersionCode > currentVersionCode) {
			requestGradInfo(cliclCheck);
		}else{
			if (cliclCheck){
				ToastUtils.showReplacingToast(getString(R.string.last_version));
			}
		}

	}
	
    public void requestGradInfo(final boolean cliclCheck){

        ParamBuilder params = new ParamBuilder()
                .addDeviceId();

        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "getGradInfo", params);

        // Skips any cached copy and always asks the network.
        new RequestBuilder()
                .setForceNetwork(true)
                .setCacheKey(ApiUrlBuilder.hashParams("getGradInfo", ""))
                .setRequestUrl(url)
                .build()
                .executeWithTag(new ResponseCallback<GradInfoBean>() {
                    @Override
                    public void onSuccess(GradInfoBean response, boolean fromCache) {
                        // A response without data offers the update with no further checks.
                        if(response.getData()!=null){

                            GradInfoBean.GradInfoData data=response.getData();
                            if(data != null){
                                //记录gradid
                                DefaultPrefs.getInstance().put("gradId",data.getGradId());

                                // Integer.valueOf throws NumberFormatException on a non-numeric
                                // upVer. If upVer differs from the version UpdateManager reported,
                                // the limit below is not applied and the update is offered.
                                if(Integer.valueOf(data.getUpVer())!=latestVersionCode){
                                    //强更高版本和当前版本不一致
                                    handleUpdate(cliclCheck);
                                    return;
                                }

                                // A non-empty, non-zero stintUpgradeNum offers the update only
                                // while hasUpgradeNum is below it. With a limit of 100, a count of
                                // 37 offers it, while 100 shows the latest-version toast. An empty
                                // or zero limit falls through to the final offer.
                                if(!TextUtils.isEmpty(data.getStintUpgradeNum()) && Long.valueOf(data.getStintUpgradeNum())!=0){
                                    if(Long.valueOf(data.getHasUpgradeNum())<Long.valueOf(data.getStintUpgradeNum())){
                                        handleUpdate(cliclCheck);
                                    } else {
                                        ToastUtils.showReplacingToast(getString(R.string.last_version));
                                    }

                                    return;
                                }

                                handleUpdate(cliclCheck);
                            }

                        } else {
                            handleUpdate(cliclCheck);
                        }

                    }

                    // Failures and error codes end the check without any message.
                    @Override
                    public void onFailed(GradInfoBean errorModel) {

                    }

                    @Override
                    public void onEmptyData() {
                        super.onEmptyData();
                    }

                    @Override
                    public void onErrorCode(int code) {
                    }
                }, "getGradInfo");
    }




    /**
     * A tapped check opens the plain dialog at once. Otherwise, flag 2 is shown only while the
     * preference "update_version"+appver is true (its default), and any other flag is always
     * shown; both go through the delayed queue. Example: appver 42, flag 2 and update_version42
     * set to false shows nothing.
     */
    public void handleUpdate(final boolean cliclCheck){

        if(cliclCheck){
            showUpdateDialog();
            return;
        }

        UpdateInfo updateInfo=UpdateManager.getInstance().getUpdateInfo();
        if(updateInfo!=null){

            boolean hasShowUpdate= DefaultPrefs.getInstance().getBoolean("update_version"+updateInfo.getAppver(), true);

            if(updateInfo.getFlag()==2 && hasShowUpdate){
                showUpdateDialogDelayed();
            } else if(updateInfo.getFlag()!=2){
                showUpdateDialogDelayed();
            }

        }

    }

	/**
	 * The positive button starts the download through UpdateManager; the negative button only
	 * closes the dialog.
	 */
	public void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.update_title);
        builder.setMessage(updateInfo.getMsg());
        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
				UpdateManager.getInstance().startUpdateDownload();
            }
        });
        builder.setNegativeButton(R.string.cancle, null);
		builder.show();
    }


    /**
     * Builds the dialog after a delay of 200. Any exception, such as getActivity() returning null
     * after the fragment is detached, is printed and nothing is shown.
     */
    private void showUpdateDialogDelayed() {

        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                try {
					UpdateDialog dialog=new UpdateDialog(getContext(), UpdateManager.getInstance().getUpdateInfo(), getActivity().getWindow().getDecorView());
					enqueueDialog(dialog);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 200);
    }

	/**
	 * Queues dialogs in the app-wide ZApplication.dialogQueue and shows them one at a time. A new
	 * dialog waits while currentDialog is set. When the shown dialog is dismissed, its listener
	 * clears currentDialog and calls back with null, which shows the next queued dialog. A null
	 * argument only advances the queue.
	 */
	private void enqueueDialog(Dialog dialog){
		try {
			if(dialog!=null){
				ZApplication.dialogQueue.offer(dialog);
			}
			if(ZApplication.currentDialog==null){
				ZApplication.currentDialog=ZApplication.dialogQueue.poll();
				if(ZApplication.currentDialog!=null && !ZApplication.currentDialog.isShowing()){
					ZApplication.currentDialog.show();
					ZApplication.currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							ZApplication.currentDialog=null;
							enqueueDialog(null);
						}
					});

				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

    @Override
    protected void onLoadData() {
        super.onLoadData();

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        final int id = view.getId();
        switch (id) {
            case R.id.btn_clean_all_cache:
                ToastUtils.showReplacingToastRes(R.string.clean_loading);
                // Disk caches are cleared on a low-priority background runner, since Glide's
                // clearDiskCache must not run on the main thread.
                ZApplication.runLowPriority(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get((Context) getActivity()).clearDiskCache();
                        CacheUtils.clearCache(getContext());
                        ZApplication.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // The completion toast is delayed by 400, while the size recount
                                // below starts immediately.
                                ZApplication.runDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showReplacingToastRes(R.string.clean_over);
                                    }
                                }, 400);
                                // The fragment may have been detached while clearing ran, in which
                                // case there is no cache dir to measure.
                                if (getActivity() == null) {
                                    return;
                                }
                                new CacheSizeTask(cacheSizeView).execute(
                                        getActivity().getCacheDir(),
                                        StorageDirs.getRequestDir()
                                );
                            }
                        });
                    }
                });
                break;

            case R.id.privacy_setting:
                if (hasStoredAccount()) {
                    PrivacySettingActivity.start(getContext());
                } else {
                    // Without a stored account, opens the main page for a result with request code
                    // 4096 instead.
                    FragmentLauncher.openMainPageForResult(getActivity(), 4096);
                }

                break;

            case R.id.setting_bah_text:
                CommonWebviewActivity.startWithUrlPair(getContext(), AppUrls.icpRecordUrl, "");
                break;

        }

    }

    /**
     * Adds up the sizes of the passed Files, counting null entries as 0, and shows the total
     * formatted with Formatter.formatFileSize. If a RuntimeException occurs while walking, it
     * posts "error" and a toast to the main thread and returns 0.
     */
    public class CacheSizeTask extends AsyncTask<File, Long, Long> {
		private final TextView textView;

		public CacheSizeTask(TextView textView) {
			this.textView = textView;
		}

		@Override
		protected void onPreExecute() {
			textView.setText("Calculating...");
		}

		protected Long doInBackground(File... files) {
			try {
				long total = 0;
				for (File f : files) {
					// Progress is the total before each file, so the first value is 0.
					// onSizeProgress does nothing with it.
					publishProgress(Long.valueOf(total));
					total += getFileSize(f);
				}
				return total;
			} catch (RuntimeException e) {
				final String message = String.format("Cannot get size of %s: %s", Arrays.toString(files), e);
				ZApplication.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						textView.setText("error");
						Toast.makeText(textView.getContext(), message, Toast.LENGTH_LONG).show();
					}
				});
				return Long.valueOf(0L);
			}
		}

		protected void onProgressUpdate(Long... progress) {
			onSizeProgress(progress);
		}

		protected void onSizeProgress(Long... progress) {
		}

		protected void onPostExecute(Long result) {
			onSizeComputed(result);
		}

        protected void onSizeComputed(Long result) {
			String size = Formatter.formatFileSize(textView.getContext(), result.longValue());
			textView.setText(size);
		}

        /**
         * Recurses through directories: a file returns its length, a directory returns the sum of
         * its children, and a directory whose listFiles returns null counts as 0. Example: a
         * folder holding a 100-byte file and a subfolder with a 50-byte file gives 150.
         */
        private long getFileSize(File f) {
			if (f == null) {
				return 0;
			}

			if (!f.isDirectory()) {
				return f.length();
			}

			long size = 0;
			File[] files = f.listFiles();
			if (files != null) {
				for (File child : files) {
					size += getFileSize(child);
				}
			}

			return size;
		}
	}
}
