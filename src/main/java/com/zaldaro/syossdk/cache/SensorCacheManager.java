/*
 * Holds sensor data arrays in memory, keyed by a sorted list of store ids plus a store type and a
 * freshness flag. Entries leave by three routes: least-recently-used eviction once more than fifty
 * are held, removal on read when older than the fifteen-minute lifetime, and a background sweep
 * every five minutes. Callers check getCachedSensorData first and store results with
 * cacheSensorData using the same three arguments, so both build the same key. Hit, miss and
 * request counters feed the hit rate, and optimizeGroupByStoreType splits an array into fixed and
 * vehicle lists.
 */
package com.zaldaro.syossdk.cache;

import android.util.Log;

import com.zaldaro.syossdk.objects.StoreEquipmentData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * SensorCacheManager
 * Features: LRU eviction, TTL expiration, grouping by store type
 */
public class SensorCacheManager {
    
    private static final String TAG = "SensorCacheManager";
    private static final long CLEANUP_INTERVAL_MINUTES = 5L;
    private static final int DEFAULT_CACHE_SIZE = 50;
    private static final long DEFAULT_TTL_MINUTES = 15L;
    private static SensorCacheManager instance;

    private long cacheHits = 0L;
    private long cacheMisses = 0L;
    private long totalRequests = 0L;
    private final int maxSize;
    private final long ttlMillis;
    private final Map<String, CacheEntry> cache;
    private final ScheduledExecutorService cleanupExecutor;
    
    /**
     * Cache entry with expiration support
     */
    private static class CacheEntry {
        private final StoreEquipmentData[] data;
        private final long timestamp;
        /**
         * Each entry carries its own lifetime, copied from the manager when the entry is created.
         */
        private final long ttlMillis;
        
        CacheEntry(StoreEquipmentData[] data, long timestamp, long ttlMillis) {
            this.data = data;
            this.timestamp = timestamp;
            this.ttlMillis = ttlMillis;
        }
        
        boolean isExpired() {
            // Strictly greater, so an entry exactly at its lifetime still counts as live.
            return System.currentTimeMillis() - timestamp > ttlMillis;
        }
        
        StoreEquipmentData[] getData() {
            return data;
        }
    }
    
    private SensorCacheManager(int maxSize, long ttlMinutes) {
        this.maxSize = maxSize;
        // 15 minutes becomes 15 * 60 * 1000 = 900000 ms.
        this.ttlMillis = ttlMinutes * 60 * 1000;
        
        // LRU cache with automatic eviction
        this.cache = Collections.synchronizedMap(new LinkedHashMap<String, CacheEntry>(
            maxSize + 1, 1.0f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheEntry> eldest) {
                return size() > maxSize;
            }
        });
        
        // Cleanup expired entries periodically
        this.cleanupExecutor = Executors.newScheduledThreadPool(1);
        // The first sweep runs five minutes after construction, then every five minutes on the
        // single pool thread.
        this.cleanupExecutor.scheduleAtFixedRate(
            this::cleanupExpiredEntries,
            CLEANUP_INTERVAL_MINUTES,
            CLEANUP_INTERVAL_MINUTES,
            TimeUnit.MINUTES
        );
        
        Log.d(TAG, "SensorCacheManager initialized - MaxSize: " + maxSize + ", TTL: " + ttlMinutes + " minutes");
    }
    
    public static synchronized SensorCacheManager getInstance() {
        if (instance == null) {
            instance = new SensorCacheManager(DEFAULT_CACHE_SIZE, DEFAULT_TTL_MINUTES);
        }
        return instance;
    }
    
    /**
     * Get cached sensor data with O(1) lookup performance
     * Returns null if not found or expired
     */
    public StoreEquipmentData[] getCachedSensorData(int[] storeIds, String storeType, boolean isFresh) {
        String cacheKey = generateCacheKey(storeIds, storeType, isFresh);
        totalRequests++;
        
        synchronized (cache) {
            // The lookup also refreshes the entry's position in LRU order.
            CacheEntry entry = cache.get(cacheKey);
            if (entry != null && !entry.isExpired()) {
                cacheHits++;
                Log.d(TAG, "Cache HIT for key: " + cacheKey + " (Hit Rate: " + getCacheHitRate() + "%)");
                return entry.getData();
            } else {
                cacheMisses++;
                if (entry != null) {
                    // Expired entries are dropped on read and counted as misses, so the caller
                    // refetches without waiting for the sweep.
                    cache.remove(cacheKey);
                    Log.d(TAG, "Cache EXPIRED for key: " + cacheKey);
                } else {
                    Log.d(TAG, "Cache MISS for key: " + cacheKey);
                }
                return null;
            }
        }
    }
    
    /**
     * Cache sensor data with automatic size management
     */
    public void cacheSensorData(int[] storeIds, String storeType, boolean isFresh, StoreEquipmentData[] sensors) {
        String cacheKey = generateCacheKey(storeIds, storeType, isFresh);
        CacheEntry entry = new CacheEntry(sensors, System.currentTimeMillis(), ttlMillis);
        
        synchronized (cache) {
            // Storing under an existing key replaces the entry and restarts its lifetime; a new
            // key past maxSize evicts the least recently used one.
            cache.put(cacheKey, entry);
            Log.d(TAG, "Cached sensor data for key: " + cacheKey + " (Cache Size: " + cache.size() + "/" + maxSize + ")");
        }
    }
    
    /**
     * Separates sensors into fixed and vehicle stores
     */
    public Map<String, List<StoreEquipmentData>> optimizeGroupByStoreType(StoreEquipmentData[] sensors) {
        long startTime = System.currentTimeMillis();
        
        Map<String, List<StoreEquipmentData>> groupedSensors = new HashMap<>();
        groupedSensors.put("fixed_stores", new ArrayList<>());
        groupedSensors.put("vehicle_stores", new ArrayList<>());
        
        // Single-pass separation
        for (StoreEquipmentData sensor : sensors) {
            // Each sensor goes to exactly one of the two lists, and both keys are present even
            // when their list is empty.
            if (sensor.isVehicle()) {
                groupedSensors.get("vehicle_stores").add(sensor);
            } else {
                // All non-vehicle sensors go to fixed_stores
                groupedSensors.get("fixed_stores").add(sensor);
            }
        }
        
        long endTime = System.currentTimeMillis();
        Log.d(TAG, String.format("Sensor separation completed in %dms - Fixed: %d, Vehicle: %d", 
            (endTime - startTime),
            groupedSensors.get("fixed_stores").size(),
            groupedSensors.get("vehicle_stores").size()));
        return groupedSensors;
    }
    
    
    /**
     * Generate cache key
     */
    private String generateCacheKey(int[] storeIds, String storeType, boolean isFresh) {
        // Sort store IDs for consistent keys
        Arrays.sort(storeIds);
        StringBuilder key = new StringBuilder();
        for (int id : storeIds) {
            key.append(id).append(",");
        }
        // A null type is written as the text "null", so it shares a key with a type literally
        // named "null".
        key.append("|").append(storeType != null ? storeType : "null");
        key.append("|").append(isFresh);
        return key.toString();
    }
    
    /**
     * Cleanup expired entries to prevent memory leaks
     */
    private void cleanupExpiredEntries() {
        synchronized (cache) {
            // The synchronized map needs manual locking while iterating, and iterator.remove
            // deletes without breaking the loop.
            Iterator<Map.Entry<String, CacheEntry>> iterator = cache.entrySet().iterator();
            int removedCount = 0;
            while (iterator.hasNext()) {
                if (iterator.next().getValue().isExpired()) {
                    iterator.remove();
                    removedCount++;
                }
            }
            if (removedCount > 0) {
                Log.d(TAG, "Cleanup removed " + removedCount + " expired entries. Cache size: " + cache.size());
            }
        }
    }
    
    /**
     * Clear cache manually
     */
    public void clearCache() {
        synchronized (cache) {
            cache.clear();
            Log.d(TAG, "Cache cleared");
        }
    }
    
    /**
     * Cache hit rate as a percentage
     */
    public double getCacheHitRate() {
        // E.g. 3 hits out of 4 requests gives 75.0; with no requests it returns 0 instead of
        // dividing by zero.
        return totalRequests > 0 ? (double) cacheHits / totalRequests * 100 : 0;
    }
    
    public long getCacheHits() {
        return cacheHits;
    }
    
    public long getCacheMisses() {
        return cacheMisses;
    }
    
    public long getTotalRequests() {
        return totalRequests;
    }
    
    public int getCacheSize() {
        return cache.size();
    }
    
    /**
     * Shutdown cleanup executor
     */
    public void shutdown() {
        if (cleanupExecutor != null) {
            // Stops only the periodic sweep; the cached entries and the singleton remain, and
            // expired entries are then removed only when read.
            cleanupExecutor.shutdown();
        }
        Log.d(TAG, "SensorCacheManager shutdown");
    }
}
