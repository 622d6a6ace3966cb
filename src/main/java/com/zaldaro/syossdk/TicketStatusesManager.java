/*
 * Keeps one shared in-memory array of ticket statuses and fills it from three sources in turn: the
 * array itself, a JSON copy in DataStore under a fixed key, then the statuses API.
 * loadTicketStatuses walks that order and stops at the first non-empty result. getStatusNameById
 * goes straight to the API whenever the array is null or empty, then answers through its callback
 * once the download lands. getTicketStatus only searches what is already loaded and never starts a
 * fetch. The statuses field is written by the disk loader and by the API success callback.
 */
package com.zaldaro.syossdk;

import android.util.Log;

import com.zaldaro.syossdk.objects.CustomAttributes;
import com.zaldaro.syossdk.objects.TicketStatus;
import com.zaldaro.syossdk.restapi.ApiMethod;
import com.zaldaro.syossdk.restapi.PartialAsyncResult;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//Its the singleton which parse ticket statuses
public class TicketStatusesManager {
	// Its the status data array
	private TicketStatus[] statuses;
	private static final String TICKET_STATUSES_KEY = "syos_easy_ticket_statuses_key";
	/**
	 * volatile lets the double-checked lock in getInstance publish a fully built instance to other
	 * threads.
	 */
	private static volatile TicketStatusesManager instance = null;
	public static TicketStatusesManager getInstance() {
		if(instance == null) {
			synchronized (TicketStatusesManager.class) {
				if(instance == null) {
					instance = new TicketStatusesManager();
				}
			}
		}
		return instance;
	}

	// Save status data to local memory
	private void saveStatusesData() {
		if (this.statuses == null) {
			return;
		}
		// Stores the array as an object whose "data" key holds one JSON object per status, the
		// same shape loadStatusesData reads back.
		DataStore.getInstance().saveData(TICKET_STATUSES_KEY, new JSONObject() {
			{
				JSONArray array = new JSONArray();
				for (TicketStatus item : statuses) {
					array.put(item.toJSON());
				}
				try {
					put("data", array);
				} catch(JSONException e){
					e.printStackTrace();
				}
			}
		});
	}

	// try load status data from local memory
	private void loadStatusesData() {
		try {
			JSONObject object = DataStore.getInstance().loadData(TICKET_STATUSES_KEY);
			if (object != null) {
				JSONArray array = object.getJSONArray("data");
				ArrayList<TicketStatus> statuses = new ArrayList<>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject fsJSON = array.getJSONObject(i);
					// Any parse failure, including a missing "data" key, lands in the catch below
					// and leaves the field unchanged, because the new array is only assigned after
					// every entry loads.
					statuses.add((TicketStatus) new TicketStatus().load(fsJSON));
				}
				this.statuses = statuses.toArray(new TicketStatus[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// load ticket statuses data
	public void loadTicketStatuses() {
		Log.d("TicketStatusesManager", "statuses = " + statuses);
		if (statuses != null && statuses.length > 0) {
			return;
		}
		Log.d("TicketStatusesManager", "statuses2 = " + Arrays.toString(statuses));

		loadStatusesData();
		if (statuses != null && statuses.length > 0) {
			return;
		}
		Log.d("TicketStatusesManager", "statuses3 = " + Arrays.toString(statuses));

		// Passing null means the fetch only fills the field and nobody is told when it finishes.
		apiGetTicketStatuses(null);
	}

	// return the status by id
	public TicketStatus getTicketStatus(int id) {
		if (statuses == null) {
			return null;
		}
		for (TicketStatus stt : statuses) {
			if (stt.getId() == id) {
				return stt;
			}
		}
		return null;
	}

	// get status name by id
	public void getStatusNameById(final int statusId, final DownloadCallbackInterface<String> callback) {
		if (statuses == null || statuses.length <= 0) {
			apiGetTicketStatuses(new DownloadCallbackInterface<Boolean>() {
				@Override
				public void onDownloadFinished(Boolean dataResult) {
					// A false result or a failed download answers the caller with null instead of
					// a name.
					if (dataResult) {
						returnStatusNameById(statusId, callback);
					} else {
						if (callback != null) {
							callback.onDownloadFinished(null);
						}
					}
				}

				@Override
				public void onDownloadError(Exception error) {
					if (callback != null) {
						callback.onDownloadFinished(null);
					}
				}
			});
		} else {
			returnStatusNameById(statusId, callback);
		}
	}

	private void returnStatusNameById(int statusId, DownloadCallbackInterface<String> callback) {
		for (TicketStatus stt : statuses) {
			if (stt.getId() == statusId) {
				CustomAttributes customAttributes = stt.getCustomAttributes();
				if (callback != null) {
					// A status whose custom attributes ask to be hidden on activity yields "-" in
					// place of its name; when no id matches, the callback is not invoked at all.
					callback.onDownloadFinished(customAttributes.isHideOnActivity()? "-" : stt.getName());
				}
				return;
			}
		}
	}

	//load status data from API
	private void apiGetTicketStatuses(final DownloadCallbackInterface<Boolean> callback) {
		Log.d("TicketStatusesManager", "apiGetTicketStatuses");
		SyosAPI.getStatuses().execute(new PartialAsyncResult<TicketStatus[]>() {
			@Override
			public void success(TicketStatus[] result, ApiMethod<TicketStatus[]> apiMethod) {
				statuses = result;
				Log.d("TicketStatusesManager", "statuses = " + Arrays.toString(statuses));
				if (callback != null) {
					callback.onDownloadFinished(true);
				}
			}

			@Override
			public boolean error(Exception error, ApiMethod<TicketStatus[]> apiMethod) {
				error.printStackTrace();
				if (callback != null) {
					callback.onDownloadError(error);
				}
				return super.error(error, apiMethod);
			}
		});
	}
}
