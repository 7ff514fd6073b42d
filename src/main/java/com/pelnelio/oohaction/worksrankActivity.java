/*
 * Keeps all listing and paging, only adding order "vote" to each get_work_list request.
 */
package com.pelnelio.oohaction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The works list ordered by votes, most first.
 */
public class worksrankActivity extends worksindexActivity {

	@Override
	protected void putOrder(JSONObject jsonObject) throws JSONException {
		jsonObject.put("order", "vote");
	}
}
