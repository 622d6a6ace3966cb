/*
 * Stores JSON documents on disk through a process-wide singleton, one file per key named key plus
 * ".data", all in a single directory. setDataPath must be called before the first getInstance.
 * Without a path, every save returns false, every load returns null, and delete and clear do
 * nothing. The public calls funnel into private readers and writers that hold diskLock, so file
 * access through the instance is serialized.
 */
package com.zaldaro.syossdk;

import android.util.Log;

import com.zaldaro.syossdk.restapi.StorableObject;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class DataStore {
    private static final String TAG = "DataStore";
    private static volatile DataStore instance;
    private File dataPath = null;
    private final Object diskLock = new Object();

    /**
     * Read once, when getInstance builds the singleton.
     */
    private static String _dataPath;

    public static String getDataPath() {
        return _dataPath;
    }

    /**
     * Throws IllegalArgumentException once the singleton exists, because the instance has already
     * captured the earlier path.
     */
    public static void setDataPath(String dataPath) {
        if (instance != null)
            throw new IllegalArgumentException("Can not set path after initialization");
        DataStore._dataPath = dataPath;
    }

    /**
     * A null path leaves dataPath null, which is the state the public methods check before
     * touching the disk.
     */
    public DataStore(String dataPath) {
        if (dataPath == null) return;
        this.dataPath = new File(dataPath);
    }

    public static DataStore getInstance() {
        if (instance == null) {
            synchronized (DataStore.class) {
                if (instance == null) {
                    instance = new DataStore(_dataPath);
                }
            }
        }
        return instance;
    }

    /**
     * Serializes value with toJSON and replaces any earlier file for the key; the result is false
     * when no path is set or the write fails.
     */
    public boolean saveData(String key, StorableObject value) {
        if (dataPath == null) {
            Log.e(TAG, "data path not specified. Data will not be saved");
            return false;
        }
        return saveDataToDisk(key, value.toJSON().toString());
    }

    public boolean saveData(String key, JSONObject value) {
        if (dataPath == null) {
            Log.e(TAG, "data path not specified. Data will not be saved");
            return false;
        }
        return saveDataToDisk(key, value.toString());
    }

    /**
     * Creates the directory if it is absent, then removes the key's file if there is one; a
     * missing file is not an error.
     */
    public void deleteData(String key) {
        synchronized (diskLock) {
            if (dataPath == null) {
                Log.e(TAG, "data path not specified. Data will not be saved");
                return;
            }
            if (!dataPath.exists()) {
                dataPath.mkdir();
            }
            File outFile = new File(dataPath, key + ".data");
            if (!outFile.exists()) {
                return;
            }
            outFile.delete();
        }
    }

    /**
     * Returns null when no path is set, no file exists or the text is not valid JSON.
     */
    public JSONObject loadData(String key) {
        if (dataPath == null) return null;
        String jsonString = readDataFromDisk(key);
        if (jsonString == null) return null;
        JSONObject json = null;
        try {
            json = new JSONObject(jsonString);
        } catch (JSONException ignore) {
            ignore.printStackTrace();
            return null;
        }

        return json;
    }

    /**
     * Fills the passed object in place and returns that same object; any exception while parsing
     * or loading gives null.
     */
    public <T extends StorableObject> T loadData(String key, T object) {
        if (dataPath == null) return null;
        String jsonString = readDataFromDisk(key);
        if (jsonString == null) {
            Log.e(TAG, "reload data from disk return null");
            return null;
        }
        JSONObject json = null;

        try {
            json = new JSONObject(jsonString);
            object.load(json);
        } catch (Exception e) {
            return null;
        }

        return object;
    }

    /**
     * Only files ending in .data are removed, so the final directory delete returns false,
     * silently, if anything else is left inside.
     */
    public void clearData() {
        if (dataPath == null) return;
        synchronized (diskLock) {
            try {
                if (dataPath.exists()) {
                    // a directory can only be deleted once its stored files are gone
                    File[] files = dataPath.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            if (file.getName().endsWith(".data")) {
                                file.delete();
                            }
                        }
                    }
                    dataPath.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callers check dataPath for null first. mkdir creates only the last directory level, so a
     * missing parent makes file creation throw IOException and the save return false.
     */
    private boolean saveDataToDisk(String key, String data) {
        synchronized (diskLock) {

            if (!dataPath.exists()) {
                dataPath.mkdir();
            }
            File outFile = new File(dataPath, key + ".data");
            try {
                if (!outFile.exists()) {
                    outFile.createNewFile();
                }

                // FileWriter truncates the file, so each save replaces its whole content; the
                // finally block closes the writer even if the write throws.
                FileWriter writer = new FileWriter(outFile);
                try {
                    writer.write(data);
                    writer.flush();
                } finally {
                    writer.close();
                }
                return true;
            } catch (IOException e) {

                Log.e(TAG, "save data to dist error: " + e.getLocalizedMessage());
                return false;
            }
        }
    }

    /**
     * Reads in 1024-char chunks until read returns -1, so a 2500-char file takes reads of 1024,
     * 1024 and 452. The reader is closed in the try and again in finally, where any exception from
     * closing is ignored.
     */
    private String readDataFromDisk(String key) {
        synchronized (diskLock) {
            File inFile = new File(dataPath, key + ".data");
            if (!inFile.exists()) {
                return null;
            }
            FileReader reader = null;
            try {
                reader = new FileReader(inFile);
                StringBuilder inFileSb = new StringBuilder();
                char inFileBuf[] = new char[1024];
                int read;
                while ((read = reader.read(inFileBuf)) > 0) {
                    inFileSb.append(inFileBuf, 0, read);
                }
                reader.close();
                return inFileSb.toString();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignore) {
                    }
                }
            }
        }
    }
}
