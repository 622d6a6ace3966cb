/*
 * Builds request objects for a remote REST service. Each public static factory packs its
 * parameters into a string map and passes it, with a dotted method name such as store.get, to one
 * of two private builders that return an unexecuted ApiMethod. The two builders differ only in how
 * the JSON reply becomes a result: a list of string maps read from the body's data array, or one
 * string map read from the body's top level. installDevice builds its own POST request carrying a
 * JSON body. The class is itself a lazily created singleton built on environments[0].
 */
package com.sellavia.beacon;

import com.sellavia.beacon.restapi.API;
import com.sellavia.beacon.restapi.ApiMethod;
import com.sellavia.beacon.restapi.HttpMethod;
import com.sellavia.beacon.restapi.HttpResult;
import com.sellavia.beacon.restapi.QueryDictionary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SYOSApi extends BesashiApi {
  /**
   * Held as the API supertype and cast back in getInstance; volatile so the double-checked
   * creation publishes a fully built object to other threads.
   */
  private static volatile API instance;

  public static SYOSApi getInstance() {
    // The second null check inside the lock stops two racing threads from both creating an
    // instance; the lock object is the API class, so other code locking it contends here too.
    if (instance==null) synchronized (API.class) {
      if (instance==null) instance = new SYOSApi(environments[0]);
    }
    return (SYOSApi)instance;
  }

  private SYOSApi(BesashiApiEndPoint endpoint) {
    super(endpoint);
  }

  /**
   * Returns a request whose reply body must hold a data array of flat objects, each becoming one
   * string map; for example a body of {"data":[{"id":"7","name":"A"}]} yields one map {id=7,
   * name=A}.
   */
  private static ApiMethod<Collection<Map<String, String>>> collectionApiMethod(String method, Map<String, String> argsMap) {
    return new ApiMethod<Collection<Map<String, String>>>(executor, method, log) {
      {
        // Runs once when the request is built and copies the entries into a new dictionary, so
        // later changes to the caller's map are not seen; a null argsMap leaves the query unset.
        if (argsMap!=null) {
          QueryDictionary args = new QueryDictionary();
          for (String key : argsMap.keySet()) args.put(key, argsMap.get(key));
          this.setQuery(args);
        }
      }

      @Override
      protected HttpResult doExecute() throws Exception {
        return makeCall(this);
      }

      @Override
      public Collection<Map<String, String>> constructResult(HttpResult result) throws Exception {
        // A list keeps every row, including equal ones, in the server's order.
        Collection<Map<String, String>> resultList = new ArrayList<>();
        JSONObject body = result.getBody();
        // getJSONArray throws if data is missing or is not an array, so such a reply fails here
        // rather than giving an empty list.
        JSONArray data = body.getJSONArray("data");
        // An empty "data" array yields an empty list, never null.
        if (data.length()==0) return resultList;
        for (int i = 0; i<data.length(); i++) {
          // A fresh HashMap per row, so key order within a row is not kept.
          Map<String, String> dataRow = new HashMap<String, String>();
          JSONObject storeDesc = data.getJSONObject(i);
          Iterator<String> keys = storeDesc.keys();
          while (keys.hasNext()) {
            String key = keys.next();
            dataRow.put(key, storeDesc.getString(key));
          }
          resultList.add(dataRow);
        }
        return resultList;
      }
    };
  }

  /**
   * Same query handling as collectionApiMethod, but the reply is read as one flat object with no
   * data wrapper.
   */
  private static ApiMethod<Map<String, String>> mapApiMethod(String method, Map<String, String> argsMap) {
    return new ApiMethod<Map<String, String>>(executor, method, log) {
      {
        if (argsMap!=null) {
          QueryDictionary args = new QueryDictionary();
          for (String key : argsMap.keySet()) args.put(key, argsMap.get(key));
          this.setQuery(args);
        }
      }

      @Override
      protected HttpResult doExecute() throws Exception {
        return makeCall(this);
      }

      @Override
      public Map<String, String> constructResult(HttpResult result) throws Exception {
        Map<String, String> resultMap = new HashMap<>();
        // Reads keys from the top level of the body; a body of {"id":"7"} gives {id=7}.
        JSONObject data = result.getBody();
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
          String key = keys.next();
          resultMap.put(key, data.getString(key));
        }
        return resultMap;
      }
    };
  }

  /**
   * Get storeIds list by code
   *
   * @param code
   */
  public static ApiMethod<Collection<Map<String, String>>> getStoreListByCode(String code) {
    // Sent as the query parameter code; the reply is one map per element of data.
    Map<String, String> args = new HashMap<>();
    args.put("code", code);
    return collectionApiMethod("store.getNames", args);
  }

  /**
   * Get store data (api/store/get)
   *
   * @param storeId
   */
  public static ApiMethod<Map<String, String>> getStoreInfoByCode(String storeId) {
    // The storeId argument goes out under the key store_id.
    Map<String, String> args = new HashMap<>();
    args.put("store_id", storeId);
    return mapApiMethod("store.get", args);
  }

  /**
   * Get modules list (api/module/getAll)
   */
  public static ApiMethod<Collection<Map<String, String>>> getAllModules() {
    // A null argument map, so this request carries no query.
    return collectionApiMethod("module.getAll",null);
  }

  /**
   * Get module by thing instance ID (api/module/getModuleByThing)
   */
  public static ApiMethod<Map<String, String>> getModuleByThing(String instanceId) {
    Map<String, String> args = new HashMap<>();
    args.put("instance_id", instanceId);
    return mapApiMethod("module.getModuleByThing",args);
  }

  /**
   * Get product names
   */
  public static ApiMethod<Collection<Map<String, String>>> getProductNames() {
    return collectionApiMethod("product.getNames",null);
  }

  /**
   * Get beacon data by instance ID
   *
   * @param instanceId
   */
  public static ApiMethod<Map<String, String>> getBeaconByInstanceId(String instanceId) {
    // Uses the same device.get method as getBeaconByNamespaceInstanceId, sending only instance_id.
    Map<String, String> args = new HashMap<>();
    args.put("instance_id", instanceId);
    return mapApiMethod("device.get", args);
  }

  /**
   * Get beacon data by instance ID and namespace ID
   *
   * @param namespaceId
   * @param instanceId
   */
  public static ApiMethod<Map<String, String>> getBeaconByNamespaceInstanceId(String namespaceId, String instanceId) {
    // Both keys go into one query for device.get.
    Map<String, String> args = new HashMap<>();
    args.put("namespace_id", namespaceId);
    args.put("instance_id", instanceId);
    return mapApiMethod("device.get", args);
  }

  /**
   * Install beacon (/api/install/installDevice)
   *
   * @param beaconData
   * @return response fields
   */
  public static ApiMethod<Map<String, String>> installDevice(JSONObject beaconData) {
    // Built inline rather than through the two builders: it sets no query and sends beaconData as
    // the request body.
    return new ApiMethod<Map<String, String>>(executor, "install.installDevice", log) {
      {
        // Set in the initializer, so the request is already POST before any execution.
        this.setHttpMethod(HttpMethod.POST);
      }

      @Override
      protected HttpResult doExecute() throws Exception {
        // Attached on each execution from the object captured at creation, so changes made to
        // beaconData before execution are what setBody receives.
        this.setBody(beaconData);
        return makeCall(this);
      }

      @Override
      public Map<String, String> constructResult(HttpResult result) throws Exception {
        // Parses the reply the same way as mapApiMethod, top-level keys to strings.
        Map<String, String> resultMap = new HashMap<>();
        JSONObject data = result.getBody();
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
          String key = keys.next();
          resultMap.put(key, data.getString(key));
        }
        return resultMap;
      }
    };
  }

  /**
   * Get beacon data by instance ID
   *
   * @param instanceId
   */
  public static ApiMethod<Map<String, String>> getBeaconDataByInstanceId(String instanceId) {
    Map<String, String> args = new HashMap<>();
    args.put("instance_id", instanceId);
    // Same instance_id key as getBeaconByInstanceId, but sent to device.getDeviceByInstanceId.
    return mapApiMethod("device.getDeviceByInstanceId", args);
  }

  /**
   * Get modules list (/api/module/getAllWithThings)
   */
  public static ApiMethod<Collection<Map<String, String>>> getAllModulesWithThings() {
    return collectionApiMethod("module.getAllWithThings",null);
  }

  /**
   * Get modules list (/api/module/getNames)
   */
  public static ApiMethod<Collection<Map<String, String>>> getModulesNames(String storeId) {
    Map<String, String> args = new HashMap<>();
    args.put("store_id", storeId);
    return collectionApiMethod("module.getNames",args);
  }

  /**
   * Get store report
   *
   * @param storeId
   */
  public static ApiMethod<Map<String, String>> getStoreReport(String storeId) {
    Map<String, String> args = new HashMap<>();
    args.put("store_id", storeId);
    return mapApiMethod("report.getStoreReport", args);
  }

  /**
   * Get store summary report
   *
   * @param storeId
   */
  public static ApiMethod<Collection<Map<String, String>>> getStoreSummary(String storeId) {
    Map<String, String> args = new HashMap<>();
    args.put("store_id", storeId);
    // Same store_id argument as getStoreReport, but the reply is read as rows from a data array
    // instead of one object.
    return collectionApiMethod("report.getSummary", args);
  }

  /**
   * Get all stores
   */
  public static ApiMethod<Collection<Map<String, String>>> getAllStores() {
    return collectionApiMethod("store.getAll", null);
  }

  /**
   * Get sensor info
   * @param thingId
   */
  public static ApiMethod<Map<String, String>> getSensorInfoByThingId(String thingId) {
    Map<String, String> args = new HashMap<>();
    args.put("thing_id", thingId);
    return mapApiMethod("report.getSensorInfo", args);
  }

  /**
   * Get chart data for a sensor.
   *
   * @param sensorId
   */
  public static ApiMethod<Map<String, String>> getChartData(String sensorId, String offset) {
    Map<String, String> args = new HashMap<>();
    // The sensor ID is sent as device_id and offset as date, both passed through as given.
    args.put("device_id", sensorId);
    args.put("date", offset);
    return mapApiMethod("report.getChartData", args);
  }

  /**
   * Get names of things included in module with passed moduleId
   *
   * @param moduleId
   * @return things names
   */
  public static ApiMethod<Collection<Map<String, String>>> getThingsNames(String moduleId) {
    Map<String, String> args = new HashMap<>();
    args.put("module_id", moduleId);
    return collectionApiMethod("thing.getNames",args);
  }

  /**
   * Get thing by ID
   *
   * @param thingId
   * @return Thing data
   */
  public static ApiMethod<Map<String, String>> getThing(String thingId) {
    Map<String, String> args = new HashMap<>();
    args.put("thing_id", thingId);
    return mapApiMethod("thing.get", args);
  }

  /**
   * Get statistics for temperature sensor.
   *
   * @param sensorId
   */
  public static ApiMethod<Map<String, String>> getTemperatureHistory(String sensorId, String startDate, String endDate) {
    Map<String, String> args = new HashMap<>();
    // The dates are passed through unchanged; no format is checked here.
    args.put("device_id", sensorId);
    args.put("startDate", startDate);
    args.put("endDate", endDate);
    return mapApiMethod("report.getTemperatureHistory", args);
  }
}
