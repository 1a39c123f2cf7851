/*
 * Shows the user's cloud-stored key mapping templates for the platform tab and key type chosen in
 * the PlatformSelectView, and lets the user preview, publish, rename or delete them. Lists are
 * fetched through ApiClient and kept in keyListCache under a "clientType_keyType" key, then copied
 * into items, which backs both the adapter and the letter index. clientType picks the API family:
 * 1 uses template id plus md5 endpoints and mirrors changes into TemplateDbManager, while other
 * values use id-based endpoints. When the arguments set forResult, tapping a row hands the
 * template back to the calling activity with result code 8200 instead of opening it.
 */
package com.dortabex.center.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.CloudKeyBean;
import com.dortabex.center.bean.CloudKeyNewMd5Bean;
import com.dortabex.center.bean.CustomKeyTemplate;
import com.dortabex.center.bean.ItemData;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.bean.KeyPositionLibraryPageBean;
import com.dortabex.center.bean.Row;
import com.dortabex.center.business.manager.TemplateDbManager;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.ui.activity.CommonWebviewActivity;
import com.dortabex.center.ui.activity.CommunityPublishKeyPostActivity;
import com.dortabex.center.ui.activity.KeyPositionLibraryActivity;
import com.dortabex.center.ui.adapter.base2.CommonViewHolder;
import com.dortabex.center.ui.adapter.base2.SimpleAdapter;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.widget.LetterLocationView;
import com.dortabex.center.ui.widget.LinearLayoutManagerWithSmoothScroller;
import com.dortabex.center.ui.widget.PlatformSelectView;
import com.dortabex.center.ui.widget.dialog.BottomPopupDialog;
import com.dortabex.center.ui.widget.dialog.WxBindFailDialog;
import com.dortabex.center.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudKeyMappingFragment extends BaseFragment {

    private TextView manageButton;
    private TextView letterHint;
    private PlatformSelectView platformSelectView;
    private RecyclerView recyclerView;
    private LetterLocationView letterView;
    private SwipeRefreshLayout swipeLayout;
    private View decorView;
    private View loadingView;
    /**
     * Read from the "forResult" argument in onPreCreate. When true, the list keeps only the user's
     * own templates, row taps return data to the caller, and the publish button is hidden.
     */
    private boolean forResult;
    /**
     * Toggled by the manage button. While true, rows show check boxes and hide their action area,
     * and the bulk delete bar is visible.
     */
    private boolean manageMode = false;
    private SimpleAdapter<CloudKeyBean> adapter;
    /**
     * The one list shared by the adapter, buildLetterIndex and the check-all logic. refreshList
     * clears and refills it in place, so the adapter keeps the same reference.
     */
    private List<CloudKeyBean> items;
    /**
     * Maps an acronym to the adapter position where its run of rows starts. The letter side bar
     * uses it to scroll.
     */
    private HashMap<String, Integer> letterPositions;
    private BottomPopupDialog moreDialog;
    /**
     * The row whose "more" button was tapped last. The rename dialog and the single delete read it
     * after the popup closes.
     */
    private CloudKeyBean selectedItem;
    private WxBindFailDialog deleteDialog;
    private LinearLayout deleteLayout;
    private ImageView checkAllImage;
    private TextView selectedCountText;
    private TextView addButton;
    /**
     * Count of checked rows, updated step by step by row check boxes and reset by setAllChecked
     * and by a successful load. Check-all compares it with items.size().
     */
    private int checkedCount;
    /**
     * keyType and clientType hold the most recent loadData request, not the last completed one.
     * Stale responses are detected by comparing against them.
     */
    private int keyType;
    private int clientType;
    /**
     * Server lists per "clientType_keyType" key, so a tab switch without a forced refresh can
     * redraw without a network call.
     */
    private HashMap<String, List<CloudKeyBean>> keyListCache;
    /**
     * Preview JSON per "templateId_templateMd5". A rename or edit that changes the md5 yields a
     * new key, so an old entry is never reused for changed content.
     */
    private HashMap<String, String> templateJsonCache;
    /**
     * Local template store. Only the clientType 1 delete and rename paths write to it, after the
     * server call succeeds.
     */
    private TemplateDbManager templateStore = new TemplateDbManager();

    public static CloudKeyMappingFragment newInstance() {
        return new CloudKeyMappingFragment();
    }

    /**
     * Wires views and click listeners, creates the collections and adapter, then does a forced
     * first load of clientType 1, keyType 1. setupAdapter must run before loadData, because
     * refreshList uses adapter and swipeLayout listeners.
     */
    @Override
    public void initViews(View v) {
        manageButton = findViewWithListener(R.id.cloud_key_manage);
        letterHint = findViewById(R.id.cloud_key_letter_hint);
        findViewWithListener(R.id.cloud_key_back);
        platformSelectView = findViewById(R.id.cloud_key_psView);
        recyclerView = findViewById(R.id.cloud_key_recycler);
        letterView = findViewById(R.id.cloud_key_letter_view);
        swipeLayout = findViewById(R.id.cloud_key_swipe_layout);
        decorView = getActivity().getWindow().getDecorView();
        loadingView = findViewWithListener(R.id.cloud_key_loading);
        recyclerView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(getActivity()));
        deleteLayout = findViewById(R.id.cloud_key_linear_del);
        checkAllImage = findViewWithListener(R.id.cloud_key_check_all_img);
        selectedCountText = findViewById(R.id.cloud_key_text1);
        findViewWithListener(R.id.cloud_key_delete_all);
        items = new ArrayList<>();
        letterPositions = new HashMap<>();
        keyListCache = new HashMap<>();
        templateJsonCache = new HashMap<>();
        setupAdapter();
        loadData(1, 1, true);
    }

    @Override
    protected void onPreCreate() {
        // Without arguments, forResult keeps its default false.
        Bundle args = getArguments();
        if (args != null) {
            forResult = args.getBoolean("forResult", false);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_cloud_key_mapping;
    }

    /**
     * Routes clicks from the toolbar, the popup buttons (registered in setupAdapter) and the
     * empty-state view (registered in refreshList).
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cloud_key_manage:
                setManageMode(!manageMode);
                break;
            case R.id.cloud_key_back:
                // Back first leaves manage mode. Only a second back finishes the activity.
                if (manageMode) {
                    setManageMode(false);
                } else {
                    getActivity().finish();
                }
                break;
            case R.id.cloud_key_check_all_img:
                // Acts as a toggle. If every row is already checked, all are cleared; otherwise
                // all are checked. Example: 3 rows with 2 checked gives 2 != 3, so all 3 become
                // checked. With 0 rows, 0 == 0, so it calls setAllChecked(false).
                setAllChecked(!(checkedCount == items.size()));
                adapter.notifyDataSetChanged();
                break;
            case R.id.cloud_key_rename:
                moreDialog.dismissPopup();
                showRenameDialog();
                break;
            case R.id.cloud_key_delete:
                moreDialog.dismissPopup();
                // The confirm listener on the shared deleteDialog is replaced on every opening, so
                // the dialog acts on whichever delete was asked for last. Here it deletes only
                // selectedItem.
                deleteDialog.setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.getId() == R.id.ok) {
                            ArrayList<CloudKeyBean> toDelete = new ArrayList<>();
                            toDelete.add(selectedItem);
                            // clientType 1 deletes by id and md5 and also cleans the local store.
                            // Other client types delete by id only.
                            if (clientType == 1) {
                                deleteTemplates(toDelete);
                            } else {
                                deleteTemplatesByIds(toDelete);
                            }
                        }
                    }
                }).show();
                break;
            case R.id.cloud_key_delete_all:
                // With nothing checked, no dialog is shown.
                if (checkedCount <= 0) {
                    return;
                }
                deleteDialog.setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.getId() == R.id.ok) {
                            ArrayList<CloudKeyBean> toDelete = new ArrayList<>();
                            // The checked set is collected when the user confirms, not when the
                            // dialog opens.
                            for (CloudKeyBean bean : items) {
                                if (bean.isChecked()) {
                                    toDelete.add(bean);
                                }
                            }
                            if (clientType == 1) {
                                deleteTemplates(toDelete);
                            } else {
                                deleteTemplatesByIds(toDelete);
                            }
                        }
                    }
                }).show();
                break;
            case R.id.cloud_key_cancel:
                moreDialog.dismissPopup();
                break;
            case R.id.cloud_key_add: {
                // Opens the key position library for the current tab, passing the tab label,
                // client type and key type.
                KeyPositionLibraryPageBean pageBean = new KeyPositionLibraryPageBean();
                pageBean.setPlatformTabName(platformSelectView.getTabText(clientType, keyType));
                pageBean.setKeyClientType(clientType);
                pageBean.setKeyType(keyType);
                KeyPositionLibraryActivity.start(getContext(), pageBean);
                break;
            }
            case R.id.cloud_key_empty_custom:
                CommonWebviewActivity.startWithUrl(getActivity(), AppUrls.postDetailUrl);
                break;
            default:
                break;
        }
    }

    private void setupAdapter() {
        // Binds one row per CloudKeyBean. Listeners are recreated on each bind and capture that
        // row's item, so stale bindings do not leak between recycled views.
        adapter = new SimpleAdapter<CloudKeyBean>(getContext(), R.layout.item_cloud_key_mapping, items) {
            @Override
            protected void bindViewHolder(CommonViewHolder holder, @SuppressLint("RecyclerView") final CloudKeyBean item, int position) {
                holder.setText(R.id.item_cloud_key_title, item.getGameName());
                holder.setText(R.id.item_cloud_key_name, item.getTemplateName());
                ImageView deviceIcon = holder.getImageView(R.id.item_cloud_key_img);
                // gameType 1 and 2 each get their own icon. Any other value hides the icon.
                if (item.getGameType() == 1) {
                    deviceIcon.setImageResource(R.mipmap.icon_cloud_key_a);
                    deviceIcon.setVisibility(View.VISIBLE);
                } else if (item.getGameType() == 2) {
                    deviceIcon.setImageResource(R.mipmap.icon_cloud_key_i);
                    deviceIcon.setVisibility(View.VISIBLE);
                } else {
                    deviceIcon.setVisibility(View.GONE);
                }
                // isSelf 2 shows the author's name; any other value labels the row as created by
                // the user.
                if (item.getIsSelf() == 2) {
                    holder.setText(R.id.item_cloud_key_person, "创建人：" + item.getAuthorName());
                } else {
                    holder.setText(R.id.item_cloud_key_person, "创建人：我");
                }
                // Preview is offered only for gameType 1 rows.
                holder.setVisible(R.id.item_cloud_key_preview, item.getGameType() == 1);
                holder.setVisible(R.id.item_cloud_key_linear, !manageMode);
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A row tap does nothing unless forResult is set. clientType 1 must fetch
                        // the full template first; other clients return the list bean directly
                        // with result code 8200.
                        if (forResult) {
                            if (clientType == 1) {
                                openTemplate(item, true, false);
                            } else {
                                Intent result = new Intent();
                                result.putExtra("cloud_data", item);
                                getActivity().setResult(8200, result);
                                getActivity().finish();
                            }
                        }
                    }
                });
                final ImageView checkImg = holder.getImageView(R.id.item_cloud_key_check_img);
                checkImg.setVisibility(manageMode ? View.VISIBLE : View.GONE);
                checkImg.setSelected(item.isChecked());
                checkImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The count is adjusted before the flag flips, while isChecked() still
                        // gives the old state. Swapping the order would move the count the wrong
                        // way.
                        if (item.isChecked()) {
                            checkedCount--;
                        } else {
                            checkedCount++;
                        }
                        item.setChecked(!item.isChecked());
                        checkImg.setSelected(item.isChecked());
                        // The check-all icon turns on only when every row is checked. Example: 4
                        // rows, the fourth checked gives 4 == 4.
                        checkAllImage.setSelected(checkedCount == items.size());
                        selectedCountText.setText(String.format(getResources().getString(R.string.cloud_key_text1), "" + checkedCount));
                    }
                });
                holder.getView(R.id.item_cloud_key_more_img).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Remembers the row so that the rename and delete popup actions, handled
                        // in onClick, know their target.
                        selectedItem = item;
                        moreDialog.showAtBottom(decorView);
                    }
                });
                // Publishing is offered only for the user's own templates (isSelf 1) and never in
                // forResult mode.
                holder.setVisible(R.id.item_cloud_key_publish, !forResult && item.getIsSelf() == 1);
                holder.setOnClickListener(R.id.item_cloud_key_publish, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!forResult) {
                            // clientType 1 needs the template detail JSON, fetched by
                            // openTemplate. Other clients publish with only the bean.
                            if (clientType == 1) {
                                openTemplate(item, false, true);
                            } else {
                                CommunityPublishKeyPostActivity.startWithKeyMapping(getActivity(), null, item);
                            }
                        }
                    }
                });
                holder.setOnClickListener(R.id.item_cloud_key_preview, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openTemplate(item, false, false);
                    }
                });
                TextView indexText = (TextView) holder.getView(R.id.item_cloud_key_index);
                indexText.setText(item.getAcronym());
                // A letter header shows on the first row and wherever the acronym differs from the
                // previous row's. Example: acronyms A, A, B show headers on rows 0 and 2.
                if (position == 0) {
                    indexText.setVisibility(View.VISIBLE);
                } else {
                    try {
                        if (items.get(position - 1).getAcronym().equals(item.getAcronym())) {
                            indexText.setVisibility(View.GONE);
                        } else {
                            indexText.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        indexText.setVisibility(View.GONE);
                    }
                }
                // The bottom spacer shows only on the last row.
                holder.setVisible(R.id.item_cloud_key_bottom_view, position == items.size() - 1);
            }
        };
        recyclerView.setAdapter(adapter);
        swipeLayout.setColorSchemeResources(R.color.color_ff2e2e);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh always bypasses keyListCache for the current tab.
                loadData(clientType, keyType, true);
            }
        });
        letterView.setOnTouchLitterChangedListener(new LetterLocationView.TouchLetterListener() {
            @Override
            public void onLetterSelected(String letter) {
                letterHint.setText(letter);
                // Letters with no rows only update the hint and do not scroll.
                if (letterPositions.get(letter) != null) {
                    int pos = letterPositions.get(letter);
                    recyclerView.scrollToPosition(pos);
                }
            }

            @Override
            public void onTouchAction(int action) {
                // action 0 shows the hint and action 2 leaves it unchanged. Every other action
                // hides it.
                if (action == 0) {
                    letterHint.setVisibility(View.VISIBLE);
                } else if (action != 2) {
                    letterHint.setVisibility(View.GONE);
                }
            }
        });
        platformSelectView.setIPlatformTabChangeListener(new PlatformSelectView.IPlatformTabChangeListener() {
            @Override
            public void onTabChanged(int first, int second) {
                // A tab change always leaves manage mode and clears checks. The load may be served
                // from the cache.
                setManageMode(false);
                loadData(first, second, false);
            }
        });
        // One delete dialog is built here and reused; its confirm listener is set each time it
        // opens.
        deleteDialog = new WxBindFailDialog(getActivity());
        deleteDialog.setTitle(getString(R.string.delect_key)).setContent(null);
        View moreView = View.inflate(getContext(), R.layout.cloud_key_more_view, null);
        moreDialog = new BottomPopupDialog(getActivity(), moreView);
        // Popup buttons go to this fragment's onClick, which handles rename, delete and cancel.
        moreView.findViewById(R.id.cloud_key_rename).setOnClickListener(this);
        moreView.findViewById(R.id.cloud_key_delete).setOnClickListener(this);
        moreView.findViewById(R.id.cloud_key_cancel).setOnClickListener(this);
    }

    /**
     * Needs selectedItem, set by a row's "more" button, and a non-null template name, since its
     * length places the cursor.
     */
    private void showRenameDialog() {
        final WxBindFailDialog editDialog = new WxBindFailDialog(getActivity());
        final EditText editText = new EditText(getContext());
        editText.setBackgroundResource(R.drawable.bg_f5f5f5_r36);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.px300));
        editText.setLayoutParams(params);
        editText.setHint(R.string.cloud_key_rename_hint);
        // Names are limited to 30 characters as they are typed.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        editText.setGravity(Gravity.TOP);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.px46));
        editText.setText(selectedItem.getTemplateName());
        editText.setSelection(selectedItem.getTemplateName().length());
        editDialog.setTitle(getString(R.string.item_cloud_key_rename))
                .setOkText(getString(R.string.handle_kinect_amend))
                .setContent(null)
                .setCustomView(editText)
                .setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.getId() == R.id.ok) {
                            String newName = editText.getText().toString();
                            // An empty name only shows a toast. A name equal to the current one is
                            // ignored and sends no request.
                            if (!TextUtils.isEmpty(newName) && !newName.equals(selectedItem.getTemplateName())) {
                                // clientType 1 renames with the md5 so that the local store entry
                                // can be found and updated.
                                if (clientType == 1) {
                                    renameTemplate(selectedItem.getPackName(), selectedItem.getTemplateId(), selectedItem.getTemplateMd5(), newName);
                                } else {
                                    renameTemplateRemote(selectedItem.getTemplateId(), newName, String.valueOf(keyType));
                                }
                            } else if (TextUtils.isEmpty(newName)) {
                                ToastUtils.showReplacingToast("键位名称不能为空");
                            }
                        }
                    }
                }).show();
    }

    /**
     * Returns true only when it had to leave manage mode, and leaves manage mode in that case.
     */
    @Override
    public boolean shouldReload() {
        if (manageMode) {
            setManageMode(false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores the requested tab in the fields first, so that a response for an older request can
     * see it is stale. Example: clientType 2, keyType 3 uses cache key "2_3".
     */
    private void loadData(final int clientType, final int keyType, boolean forceRefresh) {
        this.clientType = clientType;
        this.keyType = keyType;
        final String cacheKey = clientType + "_" + keyType;
        // Without a forced refresh, a cached list is shown at once and no request is sent.
        if (!forceRefresh) {
            List<CloudKeyBean> cached = keyListCache.get(cacheKey);
            if (cached != null) {
                refreshList(cached);
                return;
            }
        }
        swipeLayout.setRefreshing(true);
        final ResponseCallback<BaseDataResult<Row<CloudKeyBean>>> callback = new ResponseCallback<BaseDataResult<Row<CloudKeyBean>>>() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
            }

            @Override
            public void onSuccess(BaseDataResult<Row<CloudKeyBean>> result, boolean fromCache) {
                swipeLayout.setRefreshing(false);
                Row<CloudKeyBean> data = result.getData();
                if (data != null) {
                    // New data resets the selection counter and the check-all icon, because the
                    // rows are new bean objects.
                    checkedCount = 0;
                    checkAllImage.setSelected(false);
                    selectedCountText.setText(String.format(getResources().getString(R.string.region_format), "" + checkedCount));
                    // The result is cached even when the user has moved to another tab in the
                    // meantime, so coming back to this tab needs no request.
                    keyListCache.put(cacheKey, data.getRows());
                    // Only show the result if the selected tab is still the requested one
                    if (CloudKeyMappingFragment.this.clientType == clientType && CloudKeyMappingFragment.this.keyType == keyType) {
                        refreshList(data.getRows());
                    }
                }
            }

            @Override
            public void onFailed(BaseDataResult<Row<CloudKeyBean>> result) {
                ToastUtils.showReplacingToast("数据请求失败");
                // A failure or error clears the list, which shows the empty state.
                refreshList(null);
            }

            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
                ToastUtils.showReplacingToast("数据请求错误");
                refreshList(null);
            }
        };
        // clientType 2 and 3 call two separate PC list endpoints; any other value, including 1,
        // calls getUserKey. keyType is sent as a string.
        if (clientType == 2) {
            ApiClient.getInstance().getPcUserKeyList(keyType + "", callback);
        } else if (clientType == 3) {
            ApiClient.getInstance().getPcUserKeyListOfType4(keyType + "", callback);
        } else {
            ApiClient.getInstance().getUserKey(keyType + "", callback);
        }
    }

    /**
     * Sends one request with a JSON array of {templateId, templateMd5} objects. A bean whose
     * object cannot be built is skipped and the rest are still sent.
     */
    private void deleteTemplates(final List<CloudKeyBean> beans) {
        JSONArray array = new JSONArray();
        for (CloudKeyBean bean : beans) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("templateId", bean.getTemplateId());
                obj.put("templateMd5", bean.getTemplateMd5());
                array.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ApiClient.getInstance().removeUserKey(array.toString(), new ResponseCallback<BaseDataResult>() {
            @Override
            public void onSuccess(BaseDataResult result, boolean fromCache) {
                ToastUtils.showReplacingToast(result.getMsg());
                // The reload is forced, so the deleted rows do not come back from keyListCache.
                loadData(clientType, keyType, true);
                // Maps keyType to the local store's device type: 1 gives 1000, 3 gives 2000, and
                // any other value gives 3000.
                int deviceType = keyType == 1 ? 1000 : (keyType == 3 ? 2000 : 3000);
                for (CloudKeyBean bean : beans) {
                    // Local copies are removed only after the server confirms the delete, one
                    // entry per deleted bean, found by package name and md5.
                    templateStore.deleteTemplateByDeviceType(bean.getPackName(), bean.getTemplateMd5(), deviceType);
                }
            }

            @Override
            public void onFailed(BaseDataResult result) {
                ToastUtils.showReplacingToast("删除失败");
            }

            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
                ToastUtils.showReplacingToast("删除错误");
            }
        });
    }

    /**
     * Sends only a JSON array of template ids, together with the current keyType. The local store
     * is not touched on this path.
     */
    private void deleteTemplatesByIds(final List<CloudKeyBean> beans) {
        JSONArray idArray = new JSONArray();
        for (CloudKeyBean bean : beans) {
            idArray.put(bean.getTemplateId());
        }
        ApiClient.getInstance().removePcUserKey(idArray.toString(), String.valueOf(keyType), new ResponseCallback<BaseDataResult<Object>>() {
            @Override
            public void onSuccess(BaseDataResult<Object> result, boolean fromCache) {
                ToastUtils.showReplacingToast(result.getMsg());
                loadData(clientType, keyType, true);
            }

            @Override
            public void onFailed(BaseDataResult<Object> result) {
                ToastUtils.showReplacingToast("删除失败");
            }

            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
                ToastUtils.showReplacingToast("删除错误");
            }
        });
    }

    /**
     * The server returns the renamed template's new md5. The local entry is found by the old md5
     * and rewritten with the new name, md5, modify time and id.
     */
    private void renameTemplate(final String packName, String templateId, final String oldMd5, final String newName) {
        ApiClient.getInstance().renameUserKey(templateId, oldMd5, newName, new ResponseCallback<BaseDataResult<CloudKeyNewMd5Bean>>() {
            @Override
            public void onSuccess(BaseDataResult<CloudKeyNewMd5Bean> result, boolean fromCache) {
                ToastUtils.showReplacingToast(result.getMsg());
                CloudKeyNewMd5Bean md5Bean = result.getData();
                // Without returned data, the local store keeps its old entry, but the list is
                // still reloaded.
                if (md5Bean != null) {
                    templateStore.updateTemplateName(packName, oldMd5, newName, md5Bean.getNewMd5(), md5Bean.getModifyTime(), md5Bean.getTemplateId());
                }
                loadData(clientType, keyType, true);
            }

            @Override
            public void onFailed(BaseDataResult<CloudKeyNewMd5Bean> result) {
                ToastUtils.showReplacingToast("重命名失败");
            }

            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
                ToastUtils.showReplacingToast("重命名错误");
            }
        });
    }

    /**
     * The keyType parameter shadows the field, which is why the reload reads the field explicitly.
     */
    private void renameTemplateRemote(String templateId, String newName, String keyType) {
        ApiClient.getInstance().renamePcUserKey(templateId, keyType, newName, new ResponseCallback<BaseDataResult<Object>>() {
            @Override
            public void onSuccess(BaseDataResult<Object> result, boolean fromCache) {
                ToastUtils.showReplacingToast(result.getMsg());
                loadData(clientType, CloudKeyMappingFragment.this.keyType, true);
            }

            @Override
            public void onFailed(BaseDataResult<Object> result) {
                ToastUtils.showReplacingToast("重命名失败");
            }

            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
                ToastUtils.showReplacingToast("重命名错误");
            }
        });
    }

    /**
     * isReturn sends the template back to the caller, isPublish opens the publish screen, and
     * neither flag means preview. Only a preview may use templateJsonCache; return and publish
     * always fetch fresh data.
     */
    private void openTemplate(final CloudKeyBean bean, final boolean isReturn, final boolean isPublish) {
        final String key = bean.getTemplateId() + "_" + bean.getTemplateMd5();
        String cachedJson = templateJsonCache.get(key);
        if (cachedJson == null || isReturn || isPublish) {
            // A visible loading view acts as an in-flight guard: taps during a fetch are dropped
            // rather than sending a second request.
            if (loadingView.getVisibility() == View.VISIBLE) {
                return;
            }
            loadingView.setVisibility(View.VISIBLE);
            ApiClient.getInstance().getUserKeyDetail(bean.getTemplateId(), bean.getTemplateMd5(),
                    new ResponseCallback<BaseDataResult<ItemData<KeyMappingData>>>() {
                        @Override
                        public void onResponse(String response, int id) {
                            super.onResponse(response, id);
                        }

                        @Override
                        public void onSuccess(BaseDataResult<ItemData<KeyMappingData>> result, boolean fromCache) {
                            loadingView.setVisibility(View.GONE);
                            try {
                                // A null result, null rows or an empty joystick list throws here.
                                // The catch below turns that into a parse failure toast.
                                KeyMappingData data = result.getData().getRows();
                                if (isReturn) {
                                    Intent intent = new Intent();
                                    // The caller receives the full mapping data as JSON together
                                    // with the list bean.
                                    intent.putExtra("mapping_data", new Gson().toJson(data));
                                    intent.putExtra("cloud_data", bean);
                                    getActivity().setResult(8200, intent);
                                    getActivity().finish();
                                } else {
                                    if (isPublish) {
                                        CommunityPublishKeyPostActivity.startWithKeyMapping(getActivity(), new Gson().toJson(data), bean);
                                    } else {
                                        CustomKeyTemplate template = new CustomKeyTemplate();
                                        template.setGameId(data.getGameId());
                                        template.setImage(data.getIcon());
                                        template.setGameName(data.getGameName());
                                        template.setPackageName(data.getPackName());
                                        template.setTemplateName(template.getTemplateName());
                                        // Only the first joystick template's key layout goes into
                                        // the preview.
                                        template.setKeyTemplate(data.getJoystickTemplateList().get(0).getKeyTemplate());
                                        String json = new Gson().toJson(template);
                                        // Cached only on the preview path, so the next preview of
                                        // the same id and md5 opens without a request.
                                        templateJsonCache.put(key, json);
                                        // keyType 2 opens the keyboard viewer; every other key
                                        // type opens the handler viewer.
                                        if (keyType == 2) {
                                            FragmentLauncher.openLookKeyboard(getContext(), json, "", bean.getTemplateName());
                                        } else {
                                            FragmentLauncher.openLookHandler(getContext(), json, "", bean.getTemplateName());
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.showReplacingToast("数据解析失败");
                            }
                        }

                        @Override
                        public void onFailed(BaseDataResult<ItemData<KeyMappingData>> result) {
                            loadingView.setVisibility(View.GONE);
                            ToastUtils.showReplacingToast("数据请求失败");
                        }

                        @Override
                        public void onErrorCode(int errorCode) {
                            super.onErrorCode(errorCode);
                            loadingView.setVisibility(View.GONE);
                            ToastUtils.showReplacingToast("数据请求错误");
                        }
                    });
        } else if (keyType == 2) {
            FragmentLauncher.openLookKeyboard(getContext(), cachedJson, "", bean.getTemplateName());
        } else {
            FragmentLauncher.openLookHandler(getContext(), cachedJson, "", bean.getTemplateName());
        }
    }

    /**
     * Replaces items in place. In forResult mode only beans with isSelf 1 are kept, and null data
     * leaves the list empty.
     */
    private void refreshList(List<CloudKeyBean> data) {
        items.clear();
        if (data != null) {
            if (forResult) {
                for (CloudKeyBean bean : data) {
                    if (bean.getIsSelf() == 1) {
                        items.add(bean);
                    }
                }
            } else {
                items.addAll(data);
            }
        }
        // The index is rebuilt after filtering, so its positions match the adapter's rows.
        buildLetterIndex();
        adapter.setItems(items);
        // Non-empty data shows the letter bar and state 0; empty data hides the bar and shows
        // state 3.
        if (items.size() > 0) {
            letterView.setVisibility(View.VISIBLE);
            stateView.setViewState(0);
        } else {
            letterView.setVisibility(View.GONE);
            stateView.setViewState(3);
            // addButton doubles as a flag, so the empty view's listeners are bound only once.
            if (addButton == null) {
                View emptyView = stateView.getStateView(3);
                if (emptyView != null) {
                    addButton = (TextView) emptyView.findViewById(R.id.cloud_key_add);
                    addButton.setOnClickListener(this);
                    emptyView.findViewById(R.id.cloud_key_empty_custom).setOnClickListener(this);
                    LinearLayout linear1 = (LinearLayout) emptyView.findViewById(R.id.cloud_key_empty_linear1);
                    LinearLayout linear2 = (LinearLayout) emptyView.findViewById(R.id.cloud_key_empty_linear2);
                    // In forResult mode the empty view swaps its first content block for the
                    // second.
                    if (forResult) {
                        linear1.setVisibility(View.GONE);
                        linear2.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // Also stops the spinner for the cache path, which never started a request callback.
        swipeLayout.setRefreshing(false);
        adapter.notifyDataSetChanged();
    }

    private void setManageMode(boolean enabled) {
        // Checks are cleared even when the mode does not change, for example when a tab switch
        // calls this with false.
        setAllChecked(false);
        if (manageMode != enabled) {
            manageMode = enabled;
            manageButton.setText(manageMode ? R.string.cloud_key_manage_exit : R.string.cloud_key_manage);
            deleteLayout.setVisibility(manageMode ? View.VISIBLE : View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets every row to the same state and derives the count from that, so checkedCount is either
     * 0 or items.size() afterwards.
     */
    private void setAllChecked(boolean checked) {
        for (CloudKeyBean bean : items) {
            bean.setChecked(checked);
        }
        checkedCount = checked ? items.size() : 0;
        checkAllImage.setSelected(checked);
        selectedCountText.setText(String.format(getResources().getString(R.string.cloud_key_text1), "" + checkedCount));
    }

    /**
     * Records the first position of each run of equal acronyms. Example: A, A, B gives {A: 0, B:
     * 2}. If an acronym comes back later in a separate run, the later start overwrites the earlier
     * one.
     */
    private void buildLetterIndex() {
        letterPositions.clear();
        for (int i = 0; i < items.size(); i++) {
            String acronym = items.get(i).getAcronym();
            if (i == 0) {
                letterPositions.put(acronym, i);
            } else if (!acronym.equals(items.get(i - 1).getAcronym())) {
                letterPositions.put(acronym, i);
            }
        }
    }
}
