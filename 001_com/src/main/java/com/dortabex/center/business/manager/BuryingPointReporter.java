/*
 * Counts events per firstEventId in a LitePal table and sends the counts to the server.
 * recordEvent adds one to the row for an id, creating it with a count of 1 on first use.
 * reportBuryingPoints sends every row with a positive count as a JSON list along with the device
 * id. Once the server accepts, it lowers each row by the amount sent.
 */
package com.dortabex.center.business.manager;

import com.google.gson.Gson;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.bean.BuryingPointDatabaseBean;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.utils.LogUtils2;

import java.util.HashMap;
import java.util.List;

import org.litepal.LitePal;

public class BuryingPointReporter {

    public static void reportBuryingPoints(){
        // Rows at zero are left out, so an id with no new events since the last accepted report is
        // not sent again.
        List<BuryingPointDatabaseBean> buryingPoints = LitePal.where("clickNum > 0").find(BuryingPointDatabaseBean.class);
        if (buryingPoints.isEmpty()){
            return;
        }
        String result=new Gson().toJson(buryingPoints);
        String url = AppUrls.getPubUrl();
        HashMap<String, String> headers = ApiUrlBuilder.buildParams("dataBuryingPoint",
                new ParamBuilder()
                        .addDeviceId()
                        .addParam(result));
        new RequestBuilder()
                .setRequestUrl(url)
                .setMethod(1)
                .setHeaders(headers)
                .setUseCache(false)
                .build()
                .execute(new ResponseCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult response, boolean isCache) {
                // On success the send time is stored and each sent count is subtracted from its row. The rows
                // are kept, so later events increment the same row.
                DefaultPrefs.getInstance().putLong("burying_point_last_report_time",System.currentTimeMillis());

                for (BuryingPointDatabaseBean buryingPoint : buryingPoints) {
                    // The row is read again by id because recordEvent may have incremented it
                    // while the request was out. Subtracting the sent count from the fresh value
                    // keeps those clicks: for example, with 3 sent and 2 recorded meanwhile, the
                    // row holds 5 and becomes 2.
                    BuryingPointDatabaseBean current = LitePal.where("id = ?", String.valueOf(buryingPoint.getId())).findFirst(BuryingPointDatabaseBean.class);
                    // A row no longer in the table is skipped.
                    if (current == null) {
                        continue;
                    }
                    current.setClickNum(current.getClickNum() - buryingPoint.getClickNum());
                    current.save();
                }
            }

            @Override
            public void onFailed(BaseResult response) {
                // A failed report changes no row, so the same counts are sent again with the next
                // report.
                LogUtils2.logDebug("dataBuryingPoint onFailed=>"+response.getMsg());
            }
        });

    }

    public static void recordEvent(int firstEventId){
        // Only the first row found for the id is used. Without one, a new row starts at 1.
        List<BuryingPointDatabaseBean> buryingPointDatabaseBeans = LitePal.where("firstEventId=?", String.valueOf(firstEventId))
                .find(BuryingPointDatabaseBean.class);
        BuryingPointDatabaseBean buryingPointDatabaseBean =null;
        if (buryingPointDatabaseBeans.isEmpty()){
            buryingPointDatabaseBean =new BuryingPointDatabaseBean();
            buryingPointDatabaseBean.setFirstEventId(firstEventId);
            buryingPointDatabaseBean.setClickNum(1);
        }else{
            buryingPointDatabaseBean =buryingPointDatabaseBeans.get(0);
            int clickNum = buryingPointDatabaseBean.getClickNum();
            clickNum+=1;
            buryingPointDatabaseBean.setClickNum(clickNum);
        }
        buryingPointDatabaseBean.save();
    }
}
