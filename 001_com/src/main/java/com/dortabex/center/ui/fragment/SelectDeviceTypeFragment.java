/*
 * Lets the user pick a device model from a two-pane screen and returns the choice to the calling
 * activity with result code 8211. onLoadData fetches the model list, which may come from cache.
 * onDevicesLoaded turns it into one tab per type in the left list and a title-plus-models list per
 * type in devicesByType. selectType then swaps the right list to the chosen type. The devices
 * field is shared by the adapter, the span lookup and the click handlers, so each reassignment of
 * it is paired with deviceAdapter.setItems.
 */
package com.dortabex.center.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.DeviveType;
import com.dortabex.center.bean.HandleInfo;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.SecrowsBean;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.ui.adapter.DeviceTypeAdapter;
import com.dortabex.center.ui.adapter.GridSpacingItemDecoration;
import com.dortabex.center.ui.adapter.SecrowsAdapter;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.widget.WrapContentLinearLayoutManager;
import com.dortabex.center.utils.PopupPositioner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectDeviceTypeFragment extends BaseFragment {

	private RecyclerView recyclerView;//右边的列表
	/**
	 * Rows shown on the right, the same list passed to deviceAdapter. selectType replaces it with
	 * the list object stored in devicesByType for the chosen type.
	 */
	protected List<SecrowsBean> devices = new ArrayList<SecrowsBean>();
	private PopupWindow popupWindow;                        // 自定义弹窗对象
	/**
	 * Maps the n-th title row to its index in devices. For example, if rows 0 and 4 are titles, it
	 * holds {0→0, 1→4}. buildTitleIndex rebuilds it.
	 */
	private Map<Integer, Integer> titlePositions = new HashMap<Integer, Integer>();
	private SecrowsAdapter deviceAdapter;
	private DeviceTypeAdapter typeAdapter;
	/**
	 * Holds one entry per response item, in response order. The tab adapter holds this same list,
	 * so buildDeviceLists clears and refills it in place rather than assigning a new one.
	 */
	private List<DeviveType> deviceTypes;
	private boolean typeSelected;
	private GridLayoutManager gridLayoutManager;
	/**
	 * Maps each type name to a title row followed by that type's models. buildDeviceLists fills it
	 * and filterEmptyDevices then rewrites it. If a type name appears twice, only the later item's
	 * models are kept, while deviceTypes still gets two tabs.
	 */
	private HashMap<String, List<SecrowsBean>> devicesByType = new HashMap<>();
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Every title and model row across all types, in response order. Only filterEmptyDevices reads
     * it.
     */
    private List<SecrowsBean> allDevices =new ArrayList<>();

	public static SelectDeviceTypeFragment newInstance() {
		return new SelectDeviceTypeFragment();
	}

	@Override
	protected boolean useHeaderBar() {
		return true;
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.select_device_type_fragment;
	}

	@Override
	public void onPreCreate() {
	}

	@Override
	public void initViews(View contentView) {
		headerTitle("选择型号");
		headerAction();
		setupRecyclerView();
	}

	private void setupRecyclerView() {
		recyclerView = (RecyclerView) findViewById(R.id.rvBaseRecycler);
		// This linear manager is replaced a few lines below by a one-column GridLayoutManager, and
		// that grid manager is the one later stored in gridLayoutManager.
		recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));

		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(createDeviceAdapter());

		GridLayoutManager manaer = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);

		recyclerView.setLayoutManager(manaer);

		// Every branch yields a span of 1, so with one column each row, title or model, takes the
		// full width.
		manaer.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				if (devices == null || devices.size() < 1) {
					return 1;
				}
				SecrowsBean device = devices.get(position);
				if (device.isTitle()) {
					return 1;
				}
				return 1;
			}
		});

		recyclerView.addItemDecoration(new GridSpacingItemDecoration(1,
				0, 0, 0, getResources().getDimensionPixelSize(R.dimen.px23)));

		recyclerView.setPadding(getResources().getDimensionPixelSize(R.dimen.px18), 0, getResources().getDimensionPixelSize(R.dimen.px18), 0);

		gridLayoutManager = ((GridLayoutManager) recyclerView.getLayoutManager());

		// Left-hand list of type tabs, backed by the same deviceTypes list that buildDeviceLists
		// fills later.
		RecyclerView ll  = (RecyclerView) findViewById(R.id.left_recycleview);
		deviceTypes = new ArrayList<>();

		// Has to run before setListener below, because it is what assigns typeAdapter.
		createTypeAdapter();

		typeAdapter.setListener(new DeviceTypeAdapter.OnTabClickListener() {
			@Override
			public void onTabClick(View view, int index) {
				typeSelected = true;

				selectType(index);

			}
		});

		ll.setAdapter(typeAdapter);

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});



	}

	private RecyclerView.Adapter createTypeAdapter() {
		typeAdapter = new DeviceTypeAdapter(getContext(), deviceTypes);
		return typeAdapter;
	}

	/**
	 * Marks only the tab at index as selected and shows that type's rows. An index past the end,
	 * such as 0 before any data has loaded, clears every selection flag and leaves devices and the
	 * right list unchanged. If the type name has no entry in devicesByType, an empty list is
	 * shown.
	 */
	private void selectType(int index) {

		for (int i = 0; i < deviceTypes.size(); i++) {
			deviceTypes.get(i).setSelected(false);
		}


		if (index < deviceTypes.size()) {
			DeviveType deviveType = deviceTypes.get(index);
			deviveType.setSelected(true);
			typeAdapter.notifyDataSetChanged();

			String typeName= deviveType.getTypeName();
            devices = devicesByType.get(typeName);

			if(devices==null){
			    devices = new ArrayList<>();
            }

            deviceAdapter.setItems(devices);
			deviceAdapter.notifyDataSetChanged();

		}

	}


	/**
	 * Creates the right-hand adapter over the current devices list and wires its callbacks.
	 * onItemClick looks rows up in the devices field by position, which relies on devices being
	 * the list the adapter holds.
	 */
	private RecyclerView.Adapter createDeviceAdapter() {
		deviceAdapter =  new SecrowsAdapter(getActivity(), devices, false);

		deviceAdapter.setListener(new SecrowsAdapter.SecrowsActionListener() {
			@Override
			public void onItemClick(View view, final int position) {
				final SecrowsBean secrowsBean = devices.get(position);

				// Title rows and rows without an identification are ignored. A model row returns
				// its identification and handle name as extras.
				if (secrowsBean!=null && secrowsBean.getIdentification()!=null){
					Intent intent = new Intent();
					intent.putExtra("identification", secrowsBean.getIdentification());
					intent.putExtra("devName", secrowsBean.getHandleName());
					getActivity().setResult(8211, intent);
					getActivity().finish();
				}


			}

			@Override
			public void onButtonClick(View view, final int position) {
				// The button at position 1 opens the popup that can return "dev_other". Any other
				// position returns "dev_virtual" at once.
				if (position==1){
					showChatPopup();
				} else {
					Intent intent = new Intent();
					intent.putExtra("identification", "dev_virtual");
					getActivity().setResult(8211, intent);
					getActivity().finish();
				}



			}


		});
		return deviceAdapter;
	}


	@Override
	protected void onLoadData() {
		super.onLoadData();

		ParamBuilder params = new ParamBuilder()
				.addDeviceId()
				.addAppInfo();

		String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "handleListByType", params);

		// The cache key is built from the method name alone, so every load of this endpoint shares
		// one cached entry. A cached response takes the same success path as a network one.
		new RequestBuilder()
				.setUseCache(true)
				.setCacheKey(ApiUrlBuilder.hashParams("handleListByType", ""))
				.setCacheDurationSeconds(7 * 24 * 3600 * 1000)
				.setRequestUrl(url)
				.build()
				.executeWithTag(new ResponseCallback<PageItem<HandleInfo>>() {
					@Override
					public void onSuccess(PageItem<HandleInfo> response, boolean fromCache) {
						onDevicesLoaded(response);
					}

					@Override
					public void onFailed(PageItem<HandleInfo> errorModel) {
						// Failure and empty data both show the empty state and leave the current
						// lists untouched.
						showEmptyState();
					}

					@Override
					public void onEmptyData() {
						showEmptyState();
					}
				}, "handleListByType");

	}


	/**
	 * Order matters. buildDeviceLists fills deviceTypes and devicesByType, filterEmptyDevices
	 * rewrites each per-type list, and only then does selectType(0) pick up the filtered list. Any
	 * exception, such as a handle type whose children list is null, is printed and the empty state
	 * is shown, and lists keep whatever was built so far.
	 */
	private void onDevicesLoaded(PageItem<HandleInfo> response) {
		try {
			devices.clear();
			// Stored in AppState because buildDeviceLists reads the rows from there rather than
			// taking them as an argument.
			AppState.handleInfoList = response.getData().getRows();

           buildDeviceLists();

            filterEmptyDevices();

            //默认选中第一个型号
			selectType(0);

			// Runs after selectType(0), so it indexes only the first type's rows.
			buildTitleIndex();

            // Passes the list selectType just set. typeAdapter is refreshed for the tabs that
            // buildDeviceLists added.
            deviceAdapter.setItems(devices);
            typeAdapter.notifyDataSetChanged();


		} catch (Exception e) {
			e.printStackTrace();
			showEmptyState();
		}


	}

	private void buildTitleIndex() {
		if (devices != null) {
			titlePositions.clear();
			for (int i = 0; i < devices.size(); i++) {
				SecrowsBean model = devices.get(i);
				// The key is the count of titles found so far, so titles are numbered 0, 1, 2… in
				// list order.
				if (model.isTitle()) {
					titlePositions.put(titlePositions.size(), i);
				}
			}
		}
	}

	/**
	 * Returns at once when no rows are stored, leaving the previous tabs and lists untouched.
	 * Otherwise each HandleInfo adds a tab, a title row carrying its type name, and its children.
	 * The same title object goes into both allDevices and the type's own list. devicesByType is
	 * not cleared here, so entries for names missing from a newer response remain.
	 */
	private void buildDeviceLists() {
		if (AppState.handleInfoList == null) {
			return;
		}

		deviceTypes.clear();
        allDevices.clear();

		for (int i = 0, max = AppState.handleInfoList.size(); i < max; i++) {
			HandleInfo handleInfo = AppState.handleInfoList.get(i);

			List<SecrowsBean> secrowsList = handleInfo.getChildrenList();

			SecrowsBean title = new SecrowsBean();
			title.setTitle(true);
			String typeName = handleInfo.getHandleTypeName();
			title.setHandleTypeName(typeName);

			DeviveType deviveType = new DeviveType();
			deviveType.setTypeName(typeName);

			deviceTypes.add(deviveType);

		    allDevices.add(title);
		    allDevices.addAll(secrowsList);

            List<SecrowsBean> devices = new ArrayList<>();
            devices.add(title);
            devices.addAll(secrowsList);
            devicesByType.put(typeName,devices);

		}


	}


	/**
	 * Keeps title rows, plus model rows whose handle name is non-null, and keeps their order. This
	 * applies to the returned copy of allDevices and to each list in devicesByType, which is
	 * replaced by its filtered copy. For example, [title, A named "X", B with no name] becomes
	 * [title, A]. Map entries whose value is null are skipped.
	 */
	private List<SecrowsBean> filterEmptyDevices() {
		if (allDevices == null) {
			return null;
		}

		List<SecrowsBean> allDevices3 = new ArrayList<>();
		for (SecrowsBean secrowsBean : allDevices) {
			String name = secrowsBean.getHandleName();
			if (secrowsBean.isTitle()) {
				allDevices3.add(secrowsBean);
				continue;
			}
			if (name != null) {
				allDevices3.add(secrowsBean);
			}
		}

		for(String typeKey : devicesByType.keySet()) {
		    List<SecrowsBean> value = devicesByType.get(typeKey);

            //过滤name为null的对象
            if(value==null){
                continue;
            }

            List<SecrowsBean> devices2 = new ArrayList<>();
            for (SecrowsBean sb : value) {
                String name = sb.getHandleName();
                if (sb.isTitle()) {
                    devices2.add(sb);
                    continue;
                }
                if (name != null) {
                    devices2.add(sb);
                }
            }

            devicesByType.put(typeKey,devices2);

        }

		return allDevices3;
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId()==R.id.help) {
			Toast.makeText(getContext(), "去智能帮助页", Toast.LENGTH_SHORT).show();
		}
	}

	private void showChatPopup() {
		try {
			// Acts as a toggle: while the popup is showing, this call only dismisses it.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
				return;
			}

			LayoutInflater inflater = (LayoutInflater) LayoutInflater.from(getContext());
			final View popView = inflater.inflate(R.layout.window_other_dev_chat, null);

			//设置弹窗的宽高
			popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			setLayoutInScreen(popupWindow);

			popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

		    popView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
                    // Closes the popup before the activity finishes.
                    dismissPopup();

                    Intent intent = new Intent();
                    intent.putExtra("identification", "dev_other");
                    getActivity().setResult(8211, intent);
                    getActivity().finish();
				}
			});

		    popView.findViewById(R.id.iv_close_icon).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					    dismissPopup();
				}
			});


			// Positioning waits until popView has been laid out. The listener removes itself on
			// its first call, so positioning runs once. With no top activity, the popup keeps the
			// placement from showAtLocation.
			final Activity activity = ZApplication.getTopActivity();
			if (activity != null) {
				popView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						popView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						PopupPositioner.position(getContext(), activity.getWindow().getDecorView(), popView);

					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * Dismisses only a showing popup and then drops the reference. Exceptions are printed and
	 * swallowed.
	 */
	private void dismissPopup() {

		try {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}



	/**
	 * On API 21 and above, sets PopupWindow's private mLayoutInScreen field to true by reflection;
	 * below that level nothing happens. If the field is missing or not accessible, the error is
	 * printed and the popup is shown without the flag.
	 */
	public void setLayoutInScreen(PopupWindow popupWindow){
		if (Build.VERSION.SDK_INT >= 21) {
			try {
				Field mLayoutInScreen = PopupWindow.class.getDeclaredField("mLayoutInScreen");
				mLayoutInScreen.setAccessible(true);
				mLayoutInScreen.set(popupWindow, true);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

	}

}
