/*
 * Describes a store and its equipment: store id, name, code, type settings and an array of things.
 * Each thing carries a device reading, product limits, an alarm-suppression time and a favourite
 * flag. The outer class only exposes this data, plus a vehicle flag taken from the type settings.
 * Each SEDThing turns its device data into Portuguese display strings for temperature, humidity,
 * device id, time since the last reading and alarm status, and gives a sort key based on alarm
 * age. Store name, efficiency, vehicle flag and code are not tagged with JSON keys and change only
 * through their setters.
 */
package com.zaldaro.syossdk.objects;

import com.zaldaro.syossdk.restapi.JsonValue;
import com.zaldaro.syossdk.restapi.StorableObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StoreEquipmentData extends StorableObject<StoreEquipmentData> {

    @JsonValue(jsonName = "store_id")
    private int storeId;

    @JsonValue(jsonName = "name")
    private String storeName;

    @JsonValue(jsonName = "code")
    private String storeCode;

    @JsonValue(jsonName = "type_settings")
    private StoreData.TypeSettings typeSettings;

    @JsonValue(jsonName = "things")
    private SEDThing[] things;


    public int getStoreId() { return storeId; }

    public String getStoreName() { return storeName; }

    public String getStoreCode() {
        return storeCode;
    }

    /**
     * Missing type settings mean the store is not a vehicle.
     */
    public boolean isVehicle() {
        return (typeSettings != null && typeSettings.isDynamicPosition());
    }

    public SEDThing[] getThings() { return things; }



    /**
     * One piece of equipment wrapping a nullable StoreMap.SMDevice; the device-derived getters
     * check for a null device first and fall back to a placeholder, null, 0 or false.
     */
    public static class SEDThing extends StorableObject<SEDThing> {

        @JsonValue(jsonName = "thing_id")
        private Integer thingId;

        @JsonValue(jsonName = "nickname")
        private String nickname;

        @JsonValue(jsonName = "module_nickname")
        private String moduleNickname;

        @JsonValue(jsonName = "oee")
        private Double oee;

        @JsonValue(jsonName = "device")
        private StoreMap.SMDevice device;

        @JsonValue(jsonName = "product_temperature_min")
        private Integer productTemperatureMin;

        @JsonValue(jsonName = "product_temperature_max")
        private Integer productTemperatureMax;

        @JsonValue(jsonName = "product_humidity_min")
        private Integer productHumidityMin;

        @JsonValue(jsonName = "product_humidity_max")
        private Integer productHumidityMax;

        @JsonValue(jsonName = "module_type_id")
        private Integer moduleTypeId;

        /**
         * Held as an int; only the value 1 enables the device-id display in
         * isShowDeviceIdInsteadThingId.
         */
        @JsonValue(jsonName = "show_device_id_instead_thing_id")
        private int showDeviceIdInsteadThingId;

        /**
         * Alarms count as disabled while this timestamp is at or after now. Any non-null value,
         * even one in the past, also makes alarmTimeForSort return its maximum.
         */
        @JsonValue(jsonName = "alarm_disabled_off_until")
        private StoreMap.SMDate alarmDisabledOffUntil;

        @JsonValue(jsonName = "favorite")
        private boolean favorite;


        // Custom vars
        private String _storeName = "";
        public String getStoreName() { return _storeName; }
        public void setStoreName(String storeName) { _storeName = storeName; }

        private int _moduleEfficiency;
        public int getModuleEfficiency() { return _moduleEfficiency; }
        public void setModuleEfficiency(int moduleEfficiency) { _moduleEfficiency = moduleEfficiency; }

        /**
         * Independent of the outer class's isVehicle; it stays false unless setVehicle is called.
         */
        private boolean _isVehicle = false;
        public void setVehicle(boolean isVehicle) { _isVehicle = isVehicle; }
        public boolean isVehicle() { return _isVehicle; }

        private String _code = null;
        public void setCode(String code) { _code = code; }
        public String getCode() { return _code; }


        public Integer getThingId() { return thingId; }

        public String getNickname() {
            return nickname;
        }

        /**
         * Nickname formatado pra substituir pelo ID do módulo caso habilitado no equipamento.
         * Se desabilitado, retorna o nickname normal do ativo.
         */
        public String getFormattedNickname() {
            // When enabled, the result is getDeviceId's namespace/instance text, or its dash
            // placeholder if there is no device.
            if (isShowDeviceIdInsteadThingId()) return getDeviceId();
            else return getNickname();
        }

        public String getModuleNickname() { return moduleNickname; }
        public void setModuleNickname(String nickname) { moduleNickname = nickname; }

        public int getEquipmentHealthPercentage() {
            // Scales by 100 and rounds, so 0.876 gives 88. A missing oee reports 0, the same as a
            // real 0.
            if (oee == null) return 0;
            else return (int)Math.round(oee * 100);
        }

        public String getDeviceTemperatureString() {
            // Checks the nullable reading before calling getTemperature, so a device without a
            // reading shows "--°".
            if (device == null || device.getNullableTemperature() == null)
                return "--°";
            else return device.getTemperature() + "°";
        }

        public Double getDeviceTemperature() {
            if (device != null)
                return device.getNullableTemperature();
            return null;
        }

        public String getDeviceTemperatureLastString() {
            // Unlike the current-temperature string, this returns null instead of a placeholder
            // when no last reading exists.
            if (device != null && device.getTemperatureLast() != null)
                return device.getTemperatureLast() + "°";
            return null;
        }

        public boolean isDoor() {
            // A thing counts as a door only if its device reports motion; no device means not a
            // door.
            if (device != null)
                return device.hasMotion();
            return false;
        }

        public String getDeviceAlarmType() {
            // A thing without a device reports "offline", so getAlarmTypeFromAlarms and
            // getEquipmentTime can compare strings without a null device.
            if (device == null) return "offline";
            else return device.getAlarmType();
        }

        public String getAlarmTypeFromAlarms() {
            // Sem sensor de porta, "open_door" é substituído pelo alarm_type do primeiro alarme do device
            if (!isDoor() && getDeviceAlarmType().equals("open_door")) {
                // Reached only with a non-null device, because a null device yields "offline"
                // above. An empty alarm list or a null first entry gives "no_alarms".
                if (device.getAlarms().length == 0 || device.getAlarms()[0] == null)
                    return "no_alarms";
                else return device.getAlarms()[0].getAlarmType();
            }
            return getDeviceAlarmType();
        }

        public Integer getProductTemperatureMin() { return productTemperatureMin; }

        public Integer getProductTemperatureMax() { return productTemperatureMax; }

        public Integer getProductHumidityMin() { return productHumidityMin; }

        public Integer getProductHumidityMax() { return productHumidityMax; }

        public Integer getModuleTypeId() { return moduleTypeId; }

        public boolean isShowDeviceIdInsteadThingId() { return showDeviceIdInsteadThingId == 1; }

        public String getDeviceId() {
            // Without a device, a dash placeholder is returned; otherwise the formatted namespace
            // and instance ids are joined by a space.
            if (device == null)
                return "---- ------";
            else return device.getFormattedNamespaceId() + " " + device.getFormattedInstanceId();
        }

        public boolean hasHumidity() {
            if (device != null)
                return device.isHasHumidity();
            return false;
        }

        public String getDeviceHumidity() {
            if (device == null || device.getHumidity() == null)
                return "--%";
            else return device.getHumidity() + "%";
        }

        public boolean hasDevice() {
            // A device object with a null id counts as absent here, although the other getters
            // still read its data.
            return (device != null && device.getDeviceId() != null);
        }

        public boolean isAlarmsDisabled() {
            Date currentDate = new Date();
            // Compares epoch milliseconds inclusively, so a cut-off exactly equal to now still
            // counts as disabled.
            return (alarmDisabledOffUntil != null && alarmDisabledOffUntil.getTimestamp() != null && alarmDisabledOffUntil.getTimestamp() >= currentDate.getTime());
        }

        public boolean isFavorite() {
            return favorite;
        }

        public long getDetectTimestamp() {
            // Falls back to 0 when the device, the detect time or its timestamp is missing, so
            // such things rank as the oldest reading.
            return (device == null || device.getDetectTime() == null || device.getDetectTime().getTimestamp() == null ? 0 : device.getDetectTime().getTimestamp());
        }

        public String getFormattedDetectTime() {
            if (device == null || device.getDetectTime() == null)
                return "--";
            Long timestamp = device.getDetectTime().getTimestamp();
            if (timestamp == null) return "--";
            Date now = new Date();
            // Whole seconds since the reading, truncated. A timestamp in the future gives a
            // negative value and lands in the first branch.
            long difTime = (now.getTime() - timestamp) / 1000L;

            long diff;
            // Example: 3725 s fails the first two checks, so hours = 1, minutes = (3725 - 3600) /
            // 60 = 2 and seconds = 125 - 120 = 5, giving " 1h 02m 05s".
            if (difTime < 60) { // menos de 1m
                return String.format(Locale.getDefault(), "%02ds atrás", difTime);
            } else if (difTime < 3600) { // menos de 1h
                diff = difTime / 60L;
                return String.format(Locale.getDefault(), "%2dm %02ds atrás", diff, (difTime - (60L * diff)));
            } else if (difTime < 86400) { // menos de 24h
                diff = difTime / 3600L;
                long min = (difTime - (3600L * diff)) / 60L;
                return String.format(Locale.getDefault(), "%2dh %02dm %02ds", diff, min, (difTime - (3600L * diff)) - (60L * min));
            } else {
                // At 24 hours or more, the absolute reading time is shown instead of an elapsed
                // time.
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss | dd/MM/yyyy", Locale.getDefault());
                return formatter.format(new Date(timestamp));
            }
        }

        /**
         * One formatter per thing, reused by getEquipmentTime for all of its absolute times.
         */
        private final SimpleDateFormat equipmentTimeFormatter = new SimpleDateFormat("HH:mm:ss | dd/MM/yyyy", Locale.getDefault());
        public String getEquipmentTime() {
            // The order matters: suppression text wins over any alarm, and active alarms win over
            // the last-reading text.
            if (device == null) return null;

            // Se desabilitado
            if (isAlarmsDisabled()) {
                if (alarmDisabledOffUntil.getTimestamp() == null) return null;
                return String.format(Locale.getDefault(), "Alarmes Desabilitados até %s", equipmentTimeFormatter.format(new Date(alarmDisabledOffUntil.getTimestamp())));
            }

            final String alarmStatus = getDeviceAlarmType();
            // Se tiver alarme ativo
            if (alarmStatus.equals("break") || alarmStatus.equals("open_door") || alarmStatus.equals("critical_temperature") || alarmStatus.equals("temperature_attention") || alarmStatus.equals("turned_off")) {

                if (device.getAlarmDate() == null) {
                    // Sem data de alarme, usa o último detectTime
                    return "Última leitura: " + getFormattedDetectTime();
                }

                Long timestamp = device.getAlarmDate().getTimestamp();
                // An alarm date that has no timestamp yields null rather than the last-reading
                // fallback.
                if (timestamp == null) return null;

                Date now = new Date();
                long difTime = (now.getTime() - timestamp) / 1000L;

                // break and open_door read as an active alarm; critical_temperature,
                // temperature_attention and turned_off read as a started condition.
                String reason = alarmStatus.equals("break") || alarmStatus.equals("open_door")
                        ? "Alarme ativo"
                        : "Condição iniciada";

                if (alarmStatus.equals("critical_temperature") || alarmStatus.equals("temperature_attention")) {
                    // Temperature conditions are shown in whole days, rounded down with a floor of
                    // 1. For example, 30 hours gives 1 day and 3 days 5 hours gives 3 days. From
                    // 432000 s (five days) on, the start time is shown instead.
                    if (difTime < 5 * 86400) { // menos de 5 dias: exibe em dias

                        long days = difTime / 86400;
                        if (days < 1) days = 1;
                        return String.format(Locale.getDefault(), "%s há %2d dia%s atrás", reason, days, (days == 1 ? "" : "s"));

                    } else {
                        // apenas exibe o timestamp
                        String format = !(alarmStatus.equals("break") || alarmStatus.equals("open_door")) ? "Condição desde" : "Alarme desde";
                        return String.format(Locale.getDefault(), "%s: %s", format, equipmentTimeFormatter.format(new Date(timestamp)));
                    }
                }

                // Only break, open_door and turned_off reach these branches.
                if (difTime < 60) {
                    return String.format(Locale.getDefault(), "%s há %02ds segundos", reason, difTime);
                } else if (difTime < 3600) {
                    long diff = difTime / 60L;
                    return String.format(Locale.getDefault(), "%s há %2d minutos e %02d segundos", reason, diff, (difTime - (60L * diff)));
                } else if (difTime < 86400) {
                    // Example: 5430 s gives 1 hour and (5430 - 3600) / 60 = 30 minutes; the
                    // remaining seconds are dropped.
                    long diff = difTime / 3600L;
                    long min = (difTime - (3600L * diff)) / 60L;
                    return String.format(Locale.getDefault(), "%s há %2d horas e %02d minutos", reason, diff, min);
                } else {
                    // At 24 hours or more, turned_off gets "Condição desde", while break and
                    // open_door get "Alarme desde".
                    String format = !(alarmStatus.equals("break") || alarmStatus.equals("open_door")) ? "Condição desde" : "Alarme desde";
                    return String.format(Locale.getDefault(), "%s: %s", format, equipmentTimeFormatter.format(new Date(timestamp)));
                }

            } else { // caso contrário retorna a última leitura
                return "Última leitura: " + getFormattedDetectTime();
            }
        }

        // Time from alarm
        public long alarmTimeForSort(long alarmTimeMax) {
            // Returns the milliseconds elapsed since the alarm started. When there is no alarm
            // timestamp, or any suppression value is set, it returns the caller's alarmTimeMax
            // instead, so all such things share that value.
            return (device == null || device.getAlarmDate() == null || device.getAlarmDate().getTimestamp() == null || alarmDisabledOffUntil != null)
                    ? alarmTimeMax
                    : (new Date().getTime() - device.getAlarmDate().getTimestamp());
        }
    }

}
