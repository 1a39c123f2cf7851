/*
 * Narrows CommonAdapter's item count based on the second list entry, which must be a
 * PersonalHomePageEntity.
 */
package com.dortabex.center.ui.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.dortabex.center.bean.PersonalHomePageEntity;
import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.ui.recycler.CommonAdapter;

import java.util.List;

public class PersonalHomeAdapter extends CommonAdapter {
    public PersonalHomeAdapter(Context context,List<CommonItemType> dataList) {
        super(context,dataList);
    }

    @Override
    public int getItemCount() {

        if(dataList==null){
            return 0;
        }

        // only the first two entries are shown when the second one has a title or an icon
        if(dataList.size()>1){
            // Any other type in this slot throws ClassCastException. Example: five entries whose
            // second has title "x" give 2; with an empty title and icon they give 5; a one-entry
            // list gives 1 without reaching the cast.
            PersonalHomePageEntity homePageEntity=(PersonalHomePageEntity)dataList.get(1);
            if(TextUtils.isEmpty(homePageEntity.getTitle())&&TextUtils.isEmpty(homePageEntity.getIcon())){
                return dataList.size();
            }else{
                return 2;
            }
        }
        return dataList.size();
    }
}
