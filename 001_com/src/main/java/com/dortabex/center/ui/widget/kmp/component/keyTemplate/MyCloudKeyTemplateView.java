/*
 * Shows a signed-in user's cloud key templates for the current package in a list, and lets the
 * user pick, delete and drag-reorder them. Construction inflates the layout, derives a template
 * type and a lookup key from the KmpConfig controller, starts the list request, and then wires the
 * RecyclerView with a drag helper. Picking an item loads its mapping from the local
 * TemplateDbManager or, on a miss, from ApiClient, then hands a TemplateInfo to the controller's
 * drag listener. The cloudKeys list is passed to the adapter and controller after loading and
 * reordering, and to the controller after a delete. When no account name is stored, the view shows
 * a login prompt instead.
 */
package com.dortabex.center.ui.widget.kmp.component.keyTemplate;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.bean.BaseRowResult;
import com.dortabex.center.bean.CloudKeyBean;
import com.dortabex.center.bean.CloudKeyDelBean;
import com.dortabex.center.bean.ItemData;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.bean.KeyMappingData.JoystickTemplate;
import com.dortabex.center.bean.Row;
import com.dortabex.center.business.manager.KeyMappingScaler;
import com.dortabex.center.business.manager.KeySelectedTemplate;
import com.dortabex.center.business.manager.PackageIdCache;
import com.dortabex.center.business.manager.TemplateDbManager;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.CloudKeyAdapter;
import com.dortabex.center.ui.adapter.ItemTouchCallback;
import com.dortabex.center.ui.adapter.Marker;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.widget.dialog.MappingModuleDialog;
import com.dortabex.center.ui.widget.kmp.mapping.KmpConfig;
import com.dortabex.center.ui.widget.kmp.mapping.TemplateInfo;
import com.dortabex.center.ui.widget.kmp.component.KeyTmpControlView;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.ToastUtils;
import com.dortabex.center.utils.InputModeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the login link and is passed as the Marker when the
 * CloudKeyAdapter is built.
 */
public class MyCloudKeyTemplateView extends FrameLayout implements View.OnClickListener, Marker {


	private View loginView;
	private View emptyView;
	private RecyclerView recyclerView;
	private MappingModuleDialog deleteDialog;
	private KeyTmpControlView parentView;
	private CloudKeyAdapter adapter;

	private KmpConfig controller;
	private ItemTouchHelper itemTouchHelper;
	/**
	 * Each successful list request replaces this with a new list rather than refilling it, which
	 * is why every load passes it again to the adapter and controller.
	 */
	private List<CloudKeyBean> cloudKeys = new ArrayList<CloudKeyBean>();
	/**
	 * Item the user last picked; after a reload it is matched by template MD5 and rebound to the
	 * fresh bean, so the selection survives the refresh.
	 */
	private CloudKeyBean selectedBean;
	private String templateType;
	/**
	 * Template name with the input-mode suffix; KeySelectedTemplate uses it as the key that
	 * records which template MD5 is in use.
	 */
	private String packMd5;
	private TemplateDbManager localTemplateStore = new TemplateDbManager();
	/**
	 * Set by onItemMoved during a drag and consumed when the finger lifts, so the order is
	 * uploaded once per gesture rather than once per swap.
	 */
	private boolean sortChanged = false;

	public MyCloudKeyTemplateView(Context context, KmpConfig controller) {
		this(context, (AttributeSet) null, controller);
		this.controller = controller;
	}

	public MyCloudKeyTemplateView(Context context, AttributeSet attrs, KmpConfig controller) {
		this(context, null, 0, controller);
		this.controller = controller;
	}

	/**
	 * Only this constructor does the setup. initViews must run before initTemplateState because
	 * loadCloudKeys toggles the views it looks up, and the adapter does not exist until setupList
	 * runs, which is why the list callback checks it for null.
	 */
	public MyCloudKeyTemplateView(Context context, AttributeSet attrs, int defStyleAttr, KmpConfig configController) {
		super(context, attrs, defStyleAttr);
		this.controller = configController;
		initViews();
		initTemplateState();
		setupList();
	}

	private void initViews() {
		LayoutInflater.from(ZApplication.getAppContext()).inflate(R.layout.view_my_template, this);
		ViewFinder.setOnClickListener(this, R.id.my_template_login_text,MyCloudKeyTemplateView.this);
		loginView = (View) ViewFinder.findView(this, R.id.my_template_login_view);
		emptyView = (View) ViewFinder.findView(this, R.id.my_template_empty_view);
		recyclerView = (RecyclerView) ViewFinder.findView(this, R.id.key_template_recycler);
	}

	/**
	 * Template ID 4 maps to type "3", ID 5 maps to "2", and any other ID keeps "1".
	 */
	private void initTemplateState() {
		templateType = "1";
		if (controller.getTemplateId() == 4) {
			templateType = "3";
		} else if (controller.getTemplateId() == 5) {
			templateType = "2";
		}
		packMd5 = InputModeUtils.withModeSuffix(controller.getTemplateName());
		loadCloudKeys();
	}


	private void setupList() {
		adapter = new CloudKeyAdapter(MyCloudKeyTemplateView.this, cloudKeys);
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		ItemTouchCallback callback = new ItemTouchCallback(adapter);
		itemTouchHelper = new ItemTouchHelper(callback);
		itemTouchHelper.attachToRecyclerView(recyclerView);
		// once a drag ends, push the new order to the adapter, the controller and the server
		recyclerView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						if(sortChanged){
							adapter.setKeys(cloudKeys);
							controller.setCloudKeys(cloudKeys);
							uploadSortOrder();
						}
						sortChanged = false;
						break;
				}
				// Returning false leaves the event unconsumed, so RecyclerView scrolling and
				// ItemTouchHelper dragging still receive it; the listener only watches for the end
				// of the gesture.
				return false;
			}
		});
		adapter.setListener(new CloudKeyAdapter.OnItemActionListener() {
			@Override
			public void onItemClick(View view, final CloudKeyBean bean) {
				selectedBean = bean;
				loadKeyDetail(bean);
			}

			@Override
			public void onDeleteClick(View view, final CloudKeyBean cloudKey) {
				// The dialog is built once and reused, but its button listener is replaced on
				// every delete click so that it captures the current cloudKey.
				if (deleteDialog == null) {
					deleteDialog = new MappingModuleDialog(getContext());
					deleteDialog.setTitleText("删除键位")
							.setContentText("删除后键位将无法找回，确认删除？");
				}
				deleteDialog.setOnButtonClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						if (view.getId() == R.id.mapping_dialog_ok) {
							deleteCloudKey(cloudKey);
						}
					}
				});
				// Shown through the controller's drag listener under the tag deleteCloudKey; only
				// the OK button leads to deletion.
				controller.getDragListener().showDialog(deleteDialog, "deleteCloudKey");
			}

			@Override
			public void onItemMoved(int fromPosition, int toPosition) {
				LogUtils2.logDebug("key template Sort onItemChange");
				sortChanged = true;
			}
		});
	}



	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.my_template_login_text) {
			FragmentLauncher.openAppDetail(getContext(), controller.getTemplateName());
		}
	}

	public void setParentView(KeyTmpControlView parent) {
		parentView = parent;
		if (!isLoggedIn()) {
			parentView.setKeyName("临时键位");
		}
	}

	/**
	 * Logged in means the stored account name is non-empty after StringUtils.decode; a missing
	 * preference defaults to empty and counts as logged out.
	 */
	private boolean isLoggedIn() {
		return !TextUtils.isEmpty(StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", "")));
	}

	/**
	 * When logged out, only the login prompt shows and no request is made. When logged in, the
	 * callback is registered on the template manager before the request is fired.
	 */
	private void loadCloudKeys() {
		if (!isLoggedIn()) {
			loginView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			recyclerView.setVisibility(View.GONE);
		} else {
			loginView.setVisibility(GONE);
			emptyView.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
			PackageIdCache.getInstance().getGameIdByPackage(controller.getTemplateName());
			ResponseCallback<BaseDataResult<Row<CloudKeyBean>>> requestKeyListCallback = new ResponseCallback<BaseDataResult<Row<CloudKeyBean>>>() {
				@Override
				public void onSuccess(BaseDataResult<Row<CloudKeyBean>> result, boolean b) {
					// MD5 recorded as in use under packMd5; an empty value skips the in-use pass
					// below.
					String selectedModifyTimeKey = KeySelectedTemplate.getInstance().getTemplateName(packMd5);
					Row<CloudKeyBean> data = result.getData();
					CloudKeyBean selectedBean2 = null;
					if (data != null) {
						// A null row list becomes an empty list, which leads to the empty view
						// below; a null data object leaves the list and the views unchanged.
						cloudKeys = data.getRows() != null ? data.getRows() : new ArrayList<CloudKeyBean>();
						int pos = 0;
						// keep the previously selected template selected and scroll to it
						if (selectedBean != null && cloudKeys != null) {
							// Only this pass sets the scroll position. Example: the previous pick
							// is at index 2 and the in-use template is at index 0, so both items
							// end up selected, the list scrolls to 2, and selectedBean and the
							// header name come from index 0.
							String sm = selectedBean.getTemplateMd5();
							for (int i = 0; i < cloudKeys.size(); i++) {
								CloudKeyBean cloudKey = cloudKeys.get(i);
								if (sm.equals(cloudKey.getTemplateMd5())) {
									pos = i;
									cloudKey.setSelected(true);
									selectedBean = cloudKey;
									break;
								}
							}
						}
						// mark the template currently in use
						if (!TextUtils.isEmpty(selectedModifyTimeKey) && cloudKeys != null) {
							for (int i = 0; i < cloudKeys.size(); i++) {
								CloudKeyBean cloudKey = cloudKeys.get(i);
								if (selectedModifyTimeKey.equals(cloudKey.getTemplateMd5())) {
									cloudKey.setInUse(true);
									cloudKey.setSelected(true);
									selectedBean = cloudKey;
									selectedBean2 = cloudKey;
									break;
								}
							}
						}
						if (adapter != null) {
							adapter.setKeys(cloudKeys);
							recyclerView.smoothScrollToPosition(pos);
							controller.setCloudKeys(cloudKeys);
							if(cloudKeys.size()>0){
								emptyView.setVisibility(View.GONE);
								recyclerView.setVisibility(View.VISIBLE);
							}else{
								emptyView.setVisibility(View.VISIBLE);
								recyclerView.setVisibility(View.GONE);
							}
						}
						if (parentView != null) {
							// Without an in-use match the header shows the temporary-key label,
							// even if an earlier selection was restored above.
							String keyName = selectedBean2 != null ? selectedBean2.getTemplateName() : "临时键位";
							parentView.setKeyName(keyName);
						}
					}
				}

				@Override
				public void onFailed(BaseDataResult<Row<CloudKeyBean>> result) {
					ToastUtils.showReplacingToast("数据请求失败");
				}

				@Override
				public void onErrorCode(int errorCode) {
					super.onErrorCode(errorCode);
					ToastUtils.showReplacingToast("数据请求错误");
				}
			};
			controller.getMyTemplateManager().setCloudKeyCallback(requestKeyListCallback);
			controller.getMyTemplateManager().requestCloudKeys();
		}
	}

	/**
	 * A cached copy is used only when pack name, MD5 and modify time all match, so a cloud
	 * template whose modify time differs misses the cache and is fetched again.
	 */
	private void loadKeyDetail(final CloudKeyBean cloudKey) {
		KeyMappingData.JoystickTemplate template = localTemplateStore.selectTemplateByTime(cloudKey.getPackName(), cloudKey.getTemplateMd5(), cloudKey.getModifyTime());
		if (template != null) {
			TemplateInfo info = new TemplateInfo.Builder()
					.withCloudKeyBean(cloudKey)
					.withJoystickTemplate(template)
					.build();
			controller.getDragListener().onTemplateSelected(info);
		} else {
			ApiClient.getInstance().getUserKeyDetail(cloudKey.getTemplateId(), cloudKey.getTemplateMd5(), new ResponseCallback<BaseDataResult<ItemData<KeyMappingData>>>() {
				@Override
				public void onSuccess(BaseDataResult<ItemData<KeyMappingData>> result, boolean b) {
					// Any exception here, including one from a null data object, ends in the
					// parse-failure toast; a null mapping or an empty template list is ignored
					// without a message.
					try {
						ItemData<KeyMappingData> data = result.getData();
						KeyMappingData mapping = data.getRows();
						if (mapping != null) {
							List<JoystickTemplate> joystickTemplateList = mapping.getJoystickTemplateList();
							if (joystickTemplateList != null && joystickTemplateList.size() > 0) {
								// Only the first joystick template in the response is used.
								JoystickTemplate template = joystickTemplateList.get(0);
								applyTemplate(template, cloudKey);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtils.showReplacingToast("数据解析失败");
					}
				}

				@Override
				public void onErrorCode(int errorCode) {
					super.onErrorCode(errorCode);
					ToastUtils.showReplacingToast("数据请求错误");
				}

				@Override
				public void onFailed(BaseDataResult<ItemData<KeyMappingData>> result) {
					ToastUtils.showReplacingToast("数据请求失败");
				}

				@Override
				public void onResponse(String result, int req) {
					// The raw response body is decoded and logged through the controller under
					// requestKeyDetail.
					super.onResponse(result, req);
					String s = StringUtils.decode(result);
					controller.log("requestKeyDetail", s);
				}
			});
		}
	}

	/**
	 * Sends a one-element JSON array holding the template ID and MD5; only a result code of "1"
	 * removes the local copy and the list entry.
	 */
	private void deleteCloudKey(final CloudKeyBean cloudKey) {
		List<CloudKeyDelBean> delBeanList = new ArrayList<>();
		CloudKeyDelBean cloudKeyDelBean = new CloudKeyDelBean();
		cloudKeyDelBean.setTemplateId(cloudKey.getTemplateId());
		cloudKeyDelBean.setTemplateMd5(cloudKey.getTemplateMd5());
		delBeanList.add(cloudKeyDelBean);
		String json = new Gson().toJson(delBeanList);
		ApiClient.getInstance().removeUserKey(json, new ResponseCallback<BaseRowResult>() {
			@Override
			public void onSuccess(BaseRowResult result, boolean b) {
				if ("1".equals(result.getCode())) {
					localTemplateStore.deleteTemplate(cloudKey.getPackName(), cloudKey.getTemplateMd5());
					if (adapter != null) {
						adapter.removeKey(cloudKey);
						controller.setCloudKeys(cloudKeys);
						TemplateInfo loaadTemplate = controller.loadTemplate();
						TemplateInfo templateInfo = controller.getTemplateInfo();
						// the deleted key was the loaded one: fall back to the temporary key
						if (loaadTemplate != null && templateInfo != null) {
							// Matching is by template name, not MD5, so a loaded template that
							// shares the deleted key's name is reset: it is marked checked, its ID
							// and MD5 are cleared, and the temporary-key label is shown.
							String name = loaadTemplate.getTemplateName();
							if (name.equals(cloudKey.getTemplateName())) {
								if (controller.getWidgetListener() != null) {
									controller.getWidgetListener().onText("临时键位");
								}
								parentView.setKeyName("临时键位");
								templateInfo.setChecked(true);
								templateInfo.setTemplateId("");
								templateInfo.setTemplateMd5("");
								controller.setTemplateInfo(controller.getTemplateInfo());
							}
						}
					}
					controller.getDragListener().onToast(StringHelper.getStringRes(R.string.key_name_delete_ok));
				}
			}

			@Override
			public void onFailed(BaseRowResult result) {
			}

			@Override
			public void onResponse(String errorMsg, int errorCode) {
				super.onResponse(errorMsg, errorCode);
				StringUtils.decode(errorMsg);
			}
		});

	}

	/**
	 * Sends the current list order as an array of template ID and MD5 pairs. An empty list sends
	 * nothing, and an item whose JSON fails to build is left out while the rest are still sent.
	 */
	private void uploadSortOrder() {
		if (cloudKeys != null && cloudKeys.size() != 0) {
			JSONArray jsonArray = new JSONArray();
			for (CloudKeyBean bean : cloudKeys) {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("templateId", bean.getTemplateId());
					jsonObject.put("templateMd5", bean.getTemplateMd5());
					jsonArray.put(jsonObject);
					LogUtils2.logDebug("key template Sort name : " + bean.getTemplateName());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The result is only logged; a failed upload keeps the local order with no retry.
			ApiClient.getInstance().sortUserKeys(jsonArray.toString(), new ResponseCallback<BaseResult>() {
				@Override
				public void onSuccess(BaseResult result, boolean b) {
					LogUtils2.logDebug("key template Sort onSuccess result : " + result.getMsg());
				}

				@Override
				public void onFailed(BaseResult result) {
					LogUtils2.logDebug("key template Sort onFailed result : " + result.getMsg());
				}

				@Override
				public void onErrorCode(int errorCode) {
					super.onErrorCode(errorCode);
					LogUtils2.logDebug("key template Sort onError errorCode : " + errorCode);
				}
			});
		}
	}

	/**
	 * Stamps the cloud MD5, ID and modify time onto the template before saving, so the next
	 * selectTemplateByTime lookup for this bean finds it. Scaling also happens before the save, so
	 * the cache holds the scaled form.
	 */
	private void applyTemplate(JoystickTemplate template, CloudKeyBean selectedKey) {
		template.setTemplateMd5(selectedKey.getTemplateMd5());
		template.setTemplateId(selectedKey.getTemplateId());
		template.setModifyTime(selectedKey.getModifyTime());
		KeyMappingScaler scaleHelper = new KeyMappingScaler();
		scaleHelper.scaleTemplate(template);
		localTemplateStore.saveTemplate(selectedKey.getPackName(), template);
		TemplateInfo info = new TemplateInfo.Builder()
				.withCloudKeyBean(selectedKey)
				.withJoystickTemplate(template)
				.build();
		controller.getDragListener().onTemplateSelected(info);
	}

}
