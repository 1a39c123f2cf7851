/*
 * Fetches a grouped list of areas from the server and returns the one the user taps. bindViews
 * sets up the RecycleView with a single span and a SpecialAreaAdapter over entities, wires the
 * back button, and then calls loadSpecialAreas. The response is flattened into entities as a
 * header row per group, followed by that group's areas, with one closing row at the end. Tapping
 * an area row puts its "regionName" and "id" into the result with RESULT_OK and finishes the
 * activity.
 */
package com.dortabex.center.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.SpecialAreaEntity;
import com.dortabex.center.bean.SpecialAreaResultEntity;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.ui.adapter.SpecialAreaAdapter;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;
import com.dortabex.center.ui.widget.RecycleView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:选取专区
 */

public class SelectSpecialAreaActivity extends BaseImmersiveFragmentActivity implements View.OnClickListener {
    private RecycleView recyclerView;
    private SpecialAreaAdapter adapter;
    /**
     * Flat display list shared by the adapter and its click handler: view type 0 is a group
     * header, 1 is an area and 2 is the trailing row.
     */
    private List<SpecialAreaEntity> entities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initImmersive runs after super.onCreate, with this activity as its argument.
        initImmersive(this);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_select_special_area;
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        setupRecyclerView();
        View back = ((View) findView(R.id.comment_back));
        back.setOnClickListener(this);
        loadSpecialAreas();

    }

    private void setupRecyclerView() {
        recyclerView = (RecycleView) findView(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setSpan(1);
        recyclerView.setAdapter(createAdapter());
    }

    private RecyclerView.Adapter createAdapter() {
        // entities is created here and passed to the adapter; onSuccess later clears and refills
        // this field's list and then calls notifyDataSetChanged.
        entities = new ArrayList<>();
        adapter = new SpecialAreaAdapter(this, entities);
        adapter.setOnItemClickListener(new SpecialAreaAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is used directly as an index into entities. Only type 1 rows
                // produce a result, so taps on headers or on the trailing row are ignored.
                SpecialAreaEntity entity = entities.get(position);
                if (entity.getViewType() == 1) {
                    String regionName = entity.getRegionName();
                    int id = entity.getId();
                    Intent intent = new Intent();
                    intent.putExtra("regionName", regionName);
                    intent.putExtra("id", id);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        return adapter;
    }

    /**
     * 请求专区列表
     */
    public void loadSpecialAreas() {
        HttpRequester.ParamBuilder builder = new HttpRequester.ParamBuilder();
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsGetRegion", builder);
        final String tag = "bbsGetRegion";
        new HttpRequester.RequestBuilder().setRequestUrl(url).setUseCache(false).setForceNetwork(true).build().executeWithTag(new ResponseCallback<BaseDataResult<List<SpecialAreaResultEntity>>>() {
            @Override
            public void onSuccess(BaseDataResult<List<SpecialAreaResultEntity>> response, boolean isCache) {
                Log.d("SelectSpecial-onSuccess", "onSuccess");
                Log.d("SelectSpecial-onSuccess", "" + new Gson().toJson(response));
                entities.clear();
                List<SpecialAreaResultEntity> list = response.getData();
                if (list != null) {
                    for (SpecialAreaResultEntity resultEntity : list) {
                        List<SpecialAreaEntity> innerList = resultEntity.getRegionList();
                        // A group whose region list is null or empty is dropped together with its
                        // header, so a header never appears without rows below it.
                        if (innerList == null || innerList.size() <= 0)
                            continue;
                        //定义头部
                        SpecialAreaEntity parentEntity = new SpecialAreaEntity();
                        parentEntity.setTagId(resultEntity.getTagId());
                        parentEntity.setTagName(resultEntity.getTagName());
                        // The header row carries only the group's tag id and tag name.
                        parentEntity.setViewType(0);
                        entities.add(parentEntity);
                        for (SpecialAreaEntity innerEntity : innerList) {
                            // The server items are reused as rows, with their view type
                            // overwritten to 1.
                            innerEntity.setViewType(1);
                            entities.add(innerEntity);
                        }
                    }
                    // The trailing type 2 row is added whenever data is non-null, even when every
                    // group was skipped.
                    SpecialAreaEntity entity = new SpecialAreaEntity();
                    entity.setViewType(2);
                    entities.add(entity);
                    Log.d("SelectSpecial-onS-list", new Gson().toJson(entities));
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(BaseDataResult<List<SpecialAreaResultEntity>> response) {
                Log.d("SelectSpecial-onFailed", "onFailed");
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
                Log.d("SelectSpecial-onEmpty", "onEmpty");
            }

            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
                Log.d("SelectSpecial-onError", "onError" + errorCode);
            }

            @Override
            public void onResponse(String responseString, int status) {
                super.onResponse(responseString, status);
                Log.d("SelectSpecial-response", "response");
                Log.d("SelectSpecial-response", "" + responseString);
            }
        }, tag);
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first. Only the back control is handled here, and it goes through
        // onBackPressed, so no result is set in this method.
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.comment_back:
                onBackPressed();
                break;
        }
    }

}
