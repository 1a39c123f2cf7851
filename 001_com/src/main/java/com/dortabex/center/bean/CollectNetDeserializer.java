/*
 * Turns a paged collection response into a PageItem<CollectItemType>. deserialize builds the page
 * wrapper and copies the paging counters from the data object. It then parses each row with a
 * plain Gson as either a game or a ShuoyouDetail, chosen by the row's datatype, and marks each
 * parsed row as collected.
 */
package com.dortabex.center.bean;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.dortabex.center.common.bean.CollectItemType;
import com.dortabex.center.common.bean.GameInfoList;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 *	这个类主要是为了将结果转化为实体
 */

public class CollectNetDeserializer implements JsonDeserializer<PageItem<CollectItemType>> {
	@Override
	public PageItem<CollectItemType> deserialize(JsonElement json, Type typeOfT,
												 JsonDeserializationContext context)
			throws JsonParseException {
		PageItem<CollectItemType> pageItem = new PageItem<>();
		PageItemData<CollectItemType> itemData = new PageItemData<>();
		// itemData is attached before it is filled, so later setters and row adds reach the same
		// object.
		pageItem.setData(itemData);

		List<CollectItemType> rows = new ArrayList<>();
		
		JsonObject pageItemObject = json.getAsJsonObject();
		JsonObject payload = pageItemObject.getAsJsonObject("data");
		// With no data object, the result keeps its empty row list and 0 counters. When data is
		// present, count, pagenum, page and totalpage must all exist, or get returns null and
		// getAsInt throws.
		if (payload != null) {
			itemData.setCount(payload.get("count").getAsInt());
			itemData.setPagenum(payload.get("pagenum").getAsInt());
			itemData.setPage(payload.get("page").getAsInt());
			itemData.setTotalpage(payload.get("totalpage").getAsInt());
		}
		itemData.setRows(rows);

		// A fresh Gson without this deserializer parses the rows, so adapters registered on the
		// calling Gson do not apply to them.
		Gson gson = new Gson();
		if (payload != null) {
			JsonArray rowsArray = payload.getAsJsonArray("rows");
			if (rowsArray != null) {
				for (JsonElement element : rowsArray) {
					// Each row needs a datatype field. "1" maps to GameInfoList, "2" maps to
					// ShuoyouDetail, and any other value is skipped.
					String datatype = element.getAsJsonObject().get("datatype").getAsString();
					if("1".equals(datatype)) {
						GameInfoList game = gson.fromJson(element, new TypeToken<GameInfoList>(){}.getType());
						// Each kept row gets collect status 1 before it is added.
						game.setCollectStatus(1);
						rows.add(game);
					} else if("2".equals(datatype)) {
						ShuoyouDetail shuoyou = gson.fromJson(element, new TypeToken<ShuoyouDetail>(){}.getType());
						shuoyou.setCollectStatus(1);
						rows.add(shuoyou);
					}					
				}
			}
		}
		return pageItem;
	}
}
