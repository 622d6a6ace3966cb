/*
 * Models one store's floor map as nested objects filled from JSON, with each field bound to a JSON
 * key through a JsonValue annotation on a StorableObject subclass. A StoreMap holds map tiles and
 * modules. Each module holds its settings and things, and each thing links to a device (readings,
 * detection time, alarms) and a product. Store-level methods walk modules and then things,
 * selecting things by health ratio or by a locally set alarm type. Callers therefore set those
 * alarm types first through setThingAlarmType. Module and thing helpers turn device data into
 * display strings, using placeholders such as "--" when data is absent.
 */
package com.zaldaro.syossdk.objects;

import com.zaldaro.syossdk.Utils;
import com.zaldaro.syossdk.restapi.JsonValue;
import com.zaldaro.syossdk.restapi.StorableObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Root object for one store: its id, two status flags, the map layers and the modules drawn on
 * them. getModules returns the field's own array, and the update methods below change its elements
 * in place.
 */
public class StoreMap extends StorableObject<StoreMap> {
    @JsonValue(jsonName = "store_id")
    private Integer storeId;

    @JsonValue(jsonName = "offline")
    private boolean offline;

    @JsonValue(jsonName = "nodata")
    private boolean nodata;

    @JsonValue(jsonName = "app_solve_alarm_flow")
    private boolean appSolveAlarmFlow;

    @JsonValue(jsonName = "maps")
    private SMMaps[] maps;

    @JsonValue(jsonName = "modules")
    private SMModule[] modules;



    public Integer getStoreId() {
        return storeId;
    }

    public boolean isOffline() {
        return offline;
    }

    public boolean isNodata() {
        return nodata;
    }

    public boolean isAppSolveAlarmFlow() {
        return appSolveAlarmFlow;
    }

    public SMMaps[] getMaps() {
        return maps;
    }


    public SMModule[] getModules() {
        return modules;
    }


    /**
     * Replaces the outline of the module at array position pos. pos is an index into modules, not
     * a module id, and an index outside 0..modules.length-1 throws ArrayIndexOutOfBoundsException.
     */
    public void updateModuleLocation(int pos, Point[] location) {
        modules[pos].location = location;
    }

    /**
     * Sets the thing-level alarm type that getStoreEquipmentHealthWithOpenDoors later compares
     * against "open_door" and "break". Both arguments are array positions in modules and in that
     * module's things, not module or thing ids.
     */
    public void setThingAlarmType(int moduleIndex, int thingIndex, String alarmType) {
        modules[moduleIndex].things[thingIndex].alarmType = alarmType;
    }

    /**
     * Collects every thing whose oee is strictly below 0.95, in module order and then thing order.
     * For example, 0.94 is returned and 0.95 is not. The list holds references to the same thing
     * objects held by the modules.
     */
    public ArrayList<SMThing> getStoreEquipmentHealth(){
        ArrayList<SMThing> ret = new ArrayList<SMThing>();
        for(SMModule smModule : modules){
            for(SMThing smThing : smModule.things){
                if(smThing.oee < 0.95)
                    ret.add(smThing);
            }
        }
        return ret;
    }

    /**
     * @param showType 0: things with low health, 1: things with a "break" alarm, 2: motion things with an open door
     */
    public ArrayList<SMThing[]> getStoreEquipmentHealthWithOpenDoors(int showType){
        // Each entry is a one- or two-element array with the selected thing first. In door-capable
        // modules the second element is the module's first non-motion thing (showType 2) or its
        // first open-door motion thing (showType 0). Each selected thing has its moduleTypeId
        // overwritten with its module's typeId as a side effect.
        ArrayList<SMThing[]> ret = new ArrayList<SMThing[]>();
        // These two lists are reused for every module and cleared at the start of each
        // door-capable module, so a pair never mixes things from different modules.
        ArrayList<SMThing> sensorList = new ArrayList<SMThing>();
        ArrayList<SMThing> motionList = new ArrayList<SMThing>();

        for(SMModule smModule : modules){

            // Door-capable modules split their things by the device motion flag. Other modules go
            // to the else branch, which handles showType 0 and 1 only, so showType 2 returns
            // nothing from them.
            if(smModule.settings.canHasDoors == 1) {
                sensorList.clear();
                motionList.clear();

                for (SMThing smThing : smModule.things) {
                    // hasMotion is false for a thing without a device, so deviceless things land
                    // in sensorList.
                    if(smThing.hasMotion()){
                        motionList.add(smThing);
                    }
                    else{
                        sensorList.add(smThing);
                    }
                }

                // showType 2 adds one entry per motion thing whose alarmType is exactly
                // "open_door", paired with the module's first non-motion thing when one exists.
                // Example: motion things A ("open_door") and B (null) plus sensor S give the
                // single entry [A, S].
                if(showType == 2) {
                    if (motionList.size() > 0){
                        for(SMThing smThing : motionList) {
                            // The null check comes before equals because alarmType stays null
                            // unless a setter has assigned it.
                            if(smThing.alarmType == null || !smThing.alarmType.equals("open_door"))
                                continue;

                            smThing.moduleTypeId = smModule.typeId;

                            if(sensorList.size() > 0){
                                ret.add(new SMThing[]{smThing, sensorList.get(0)});
                            }
                            else{
                                ret.add(new SMThing[]{smThing});
                            }
                        }
                    }
                }
                else{
                    // Only the first motion thing with an "open_door" alarm is kept. It is
                    // attached to every low-health sensor of this module when showType is 0.
                    SMThing doorThing = null;
                    for (SMThing smThing : motionList) {
                        if (smThing.alarmType == null || !smThing.alarmType.equals("open_door"))
                            continue;
                        doorThing = smThing;
                        break;
                    }

                    for (SMThing smThing : sensorList) {
                        // Example for showType 0: sensors with oee 0.80 and 0.99 plus open-door
                        // motion thing D give only [sensor at 0.80, D]. When showType is 1 this
                        // test fails, and the else-if still catches a low-health sensor that has a
                        // "break" alarm.
                        if (smThing.oee < 0.95 && showType == 0) {
                            smThing.moduleTypeId = smModule.typeId;

                            if (doorThing == null) {
                                ret.add(new SMThing[]{smThing});
                            } else {
                                ret.add(new SMThing[]{smThing, doorThing});
                            }
                        } else if (showType == 1 && smThing.alarmType != null && smThing.alarmType.equals("break")) {
                            smThing.moduleTypeId = smModule.typeId;

                            ret.add(new SMThing[]{smThing});
                        }
                    }                }
            }
            else {
                // Modules without doors apply the same health and "break" rules, always producing
                // single-element entries.
                for (SMThing smThing : smModule.things) {
                    if (smThing.oee < 0.95 && showType == 0){
                        smThing.moduleTypeId = smModule.typeId;

                        ret.add(new SMThing[]{smThing});
                    }
                    else if (showType == 1 && smThing.alarmType != null && smThing.alarmType.equals("break")){
                        smThing.moduleTypeId = smModule.typeId;

                        ret.add(new SMThing[]{smThing});
                    }
                }
            }
        }

        return ret;
    }


    /**
     * One map layer: its id, a scale factor, the tile address string and the point where the tiles
     * start.
     */
    public static class SMMaps extends StorableObject<SMMaps> {


        @JsonValue(jsonName = "map_id")
        private Integer mapId;

        @JsonValue(jsonName = "scale_calc")
        private Double scaleCalc;

        @JsonValue(jsonName = "tile_address")
        private String tileAddress;

        @JsonValue(jsonName = "tile_origin")
        private Point tileOrigin;

        public Integer getMapId() {
            return mapId;
        }


        public String getTileAddress() {
            return tileAddress;
        }

        public Point getTileOrigin() { return tileOrigin; }

        public Double getScaleCalc() { return scaleCalc; }



    }


    /**
     * A module placed on the map, with its identifiers, outline polygon, type, settings and
     * things. The temperature helpers resolve a thing id to the thing whose device supplies the
     * reading.
     */
    public static class SMModule extends StorableObject<SMModule> {
        /**
         * Has no JsonValue mapping, so it keeps its default of 0 until a caller assigns it
         * directly, which the public modifier allows.
         */
        public int storeId = 0;

        @JsonValue(jsonName = "module_id")
        private Integer moduleId;

        @JsonValue(jsonName = "namespace_id")
        private String namespaceId;

        @JsonValue(jsonName = "instance_id")
        private String instanceId;

        @JsonValue(jsonName = "nickname")
        private String nickname;

        /**
         * Outline of the module as an ordered point array; StoreMap.updateModuleLocation replaces
         * it as a whole.
         */
        @JsonValue(jsonName = "location")
        private Point[] location;

        @JsonValue(jsonName = "class")
        private String className;

        @JsonValue(jsonName = "type")
        private String type;

        /**
         * Copied into each thing that getStoreEquipmentHealthWithOpenDoors selects, so the thing
         * can report its module type without a reference back to the module.
         */
        @JsonValue(jsonName = "type_id")
        private int typeId;

        @JsonValue(jsonName = "settings")
        private SMSettings settings;

        @JsonValue(jsonName = "things")
        private SMThing[] things;

        /**
         * @return the store id
         */
        public int getStoreId() {
            return storeId;
        }


        /**
         * @return the module id
         */
        public Integer getModuleId() {
            return moduleId;
        }

        /**
         * @return the namespace id
         */
        public String getNamespaceId() {
            return namespaceId;
        }

        /**
         * @return the instance id
         */
        public String getInstanceId() {
            return instanceId;
        }

        /**
         * @return the instance id formatted
         */
        public String getFormattedInstanceId() {
            return Utils.addSymbolsToInstance(instanceId, "-");
        }

        /**
         * @return the nickname
         */
        public String getNickname() {
            return nickname;
        }

        /**
         * @return the name
         */
        public String getNicknameOrInstance() {
            if (nickname == null || nickname.isEmpty()) {
                // The fallback label joins the raw namespace id, " : " and the formatted instance
                // id. Unlike the thing-level label, the namespace is not hyphenated here.
                return namespaceId + " : " + getFormattedInstanceId();
            } else {
                return nickname;
            }
        }

        /**
         * @return the location
         */
        public Point[] getLocation() {
            return location;
        }

        /**
         * @return the className
         */
        public String getClassName() {
            return className;
        }

        /**
         * @return the type
         */
        public String getType() {
            return type;
        }

        /**
         * @return the typeId
         */
        public int getTypeId() {
            return typeId;
        }


        /**
         * @return the settings
         */
        public SMSettings getSettings() {
            return settings;
        }

        /**
         * @return the things
         */
        public SMThing[] getThings() {
            return things;
        }

        /**
         * @param array the things to set
         */
        public void setThings(SMThing[] array){
            things = array;
        }

        /**
         * @param thingID the thing to search for
         */
        public Double getThingTemperature(int thingID){
            // Returns null only when no thing resolves. A resolved device without a temperature
            // yields 0.0, because SMDevice.getTemperature substitutes 0d.
            SMThing smThing = findTemperatureThing(thingID);
            if(smThing != null){
                return smThing.getDevice().getTemperature();
            }else {
                return null;
            }
        }

        /**
         * Resolves thingID to the thing whose device should supply the temperature. A match
         * without a device ends the search with null, and a match whose device has no motion flag
         * is returned at once. If a match has motion, the search falls back to the first thing in
         * the module with a non-motion device, or null if there is none. Example: things [M(id 5,
         * motion), T(id 6, no motion)] with thingID 5 resolve to T.
         */
        private SMThing findTemperatureThing(int thingID) {

            SMThing ret = null;
            // Records that a match had a motion device. The loop keeps scanning, so a later
            // non-motion thing with the same id is still returned directly.
            boolean foundMotionSensor = false;

            for(SMThing smThing : things){
                if(smThing.thingId == thingID){
                    if(smThing.device == null) return null;

                    if(!smThing.hasMotion()){
                        return smThing;
                    }else {
                        foundMotionSensor = smThing.hasMotion();
                    }
                }
            }
            // the requested thing is a motion sensor: fall back to the first thing with a non-motion device
            if(foundMotionSensor){
                for(SMThing smThing : things){
                    if(smThing.device == null) continue;

                    if(!smThing.hasMotion()){
                        return smThing;
                    }
                }
            }

            // Reached when nothing matched, or when a motion match found no non-motion fallback;
            // ret is still null at this point.
            return ret;
        }

        /**
         * @param thingID the thing to search for
         */
        public String getThingTemperatureString(int thingID) {
            // Because getThingTemperature substitutes 0.0 for a missing reading, "--" here only
            // means that no thing resolved.
            Double temperature = getThingTemperature(thingID);
            if(temperature == null){
                return "--";
            }else {
                // The pattern #.## keeps at most two decimals and drops trailing zeros, and the
                // decimal separator is fixed to a dot whatever the default locale. So 4.567 prints
                // as "4.57" and 5.0 as "5".
                DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
                symbols.setDecimalSeparator('.');
                symbols.setGroupingSeparator(',');
                DecimalFormat formatter = new DecimalFormat("#.##", symbols);
                return formatter.format(temperature);
            }
        }

        /**
         * @param thingID the thing to search for
         */
        public String getThingTemperatureLastString(int thingID) {

            // Unlike getThingTemperatureString, this separates the two missing cases: "N/A" when
            // no thing resolves and "--" when the resolved device has no last temperature.
            SMThing smThing = findTemperatureThing(thingID);
            if(smThing == null){
                return "N/A";
            }

            // findTemperatureThing only returns things that have a device, so getDevice() is
            // non-null here.
            Double temperature = smThing.getDevice().getTemperatureLast();
            if(temperature == null){
                return "--";
            }else {
                DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
                symbols.setDecimalSeparator('.');
                symbols.setGroupingSeparator(',');
                DecimalFormat formatter = new DecimalFormat("#.##", symbols);
                return formatter.format(temperature);
            }
        }

        /**
         * @param thingID the thing to search for
         */
        public String getThingTemperatureColor(int thingID){
            // The colour is chosen from the state computed by getDeviceAlarmType, which includes
            // "offline" for devices not detected within the last hour. Returns null when no thing
            // resolves.
            SMThing smThing = findTemperatureThing(thingID);
            if(smThing != null){
                String alarmType = smThing.getDeviceAlarmType();
                return Utils.getAlarmColor(alarmType);
            }else {
                return null;
            }
        }

        /**
         * @return the type name
         */
        public String getTypeName() {
            // Returns the module type only when the display_type_name setting equals 1; any other
            // value gives null.
            if(settings.displayTypeName()) {
                return type;
            }

            return null;
        }

        /**
         * @return the thing ids
         */
        public int[] getThingIds() {
            // Thing ids in array order, each Integer unboxed into the int array.
            int[] ret = new int[things.length];

            for(int i = 0;i<things.length;i++){
                ret[i] = things[i].thingId;
            }

            return  ret;
        }

    }


    /**
     * Per-module display flags sent as integers. Each has a raw getter and a Boolean accessor that
     * is true only for the value 1, so 0, 2 or any other number reads as false.
     */
    public static class SMSettings extends StorableObject<SMSettings> {


        @JsonValue(jsonName = "can_has_doors")
        private Integer canHasDoors;

        @JsonValue(jsonName = "display_type_name")
        private Integer displayTypeName;

        @JsonValue(jsonName = "show_device_id_instead_thing_id")
        private Integer showDeviceId;

        @JsonValue(jsonName = "use_store_map_cabinet_circle_marker")
        private Integer useCircleMarker;

        @JsonValue(jsonName = "store_map_module_color")
        private String moduleColor;

        /**
         * @return the displayTypeName
         */
        public Boolean displayTypeName() {
            return displayTypeName == 1;
        }

        /**
         * @return the displayTypeName
         */
        public Integer getDisplayTypeName() {
            return displayTypeName;
        }

        /**
         * @return the canHasDoors
         */
        public Boolean canHasDoors() {
            return canHasDoors == 1;
        }

        /**
         * @return the canHasDoors
         */
        public Integer getCanHasDoors() {
            return canHasDoors;
        }


        /**
         * @return the showDeviceId
         */
        public Boolean showDeviceId() {
            return showDeviceId == 1;
        }


        /**
         * @return the showDeviceId
         */
        public Integer getShowDeviceId() {
            return showDeviceId;
        }


        /**
         * @return the useCircleMarker
         */
        public Boolean useCircleMarker() {
            return useCircleMarker == 1;
        }

        /**
         * @return the useCircleMarker
         */
        public Integer getUseCircleMarker() {
            return useCircleMarker;
        }

        /**
         * @return the color
         */
        public String getModuleColor() {
            return moduleColor;
        }
    }


    /**
     * Holds a bare point array; it has no JsonValue mappings and only a getter.
     */
    public static class SMMLocation {
        private Point[] location;

        public Point[] getLocation() {
            return location;
        }
    }

    /**
     * A map coordinate. Both values are boxed Doubles, so either may be null, and the setters move
     * the point in place.
     */
    public static class Point extends StorableObject<Point> {
        @JsonValue(jsonName = "x")
        private Double x;

        @JsonValue(jsonName = "y")
        private Double y;

        /**
         * @return the x
         */
        public Double getX() {
            return x;
        }

        /**
         * @param x the x to set
         */
        public void setX(Double x) {
            this.x = x;
        }


        /**
         * @return the y
         */
        public Double getY() {
            return y;
        }

        /**
         * @param y the y to set
         */
        public void setY(Double y) {
            this.y = y;
        }
    }

    /**
     * One monitored item inside a module: ids, health ratio, position, linked device and product,
     * plus two fields that are set locally rather than mapped from JSON.
     */
    public static class SMThing extends StorableObject<SMThing> {
        @JsonValue(jsonName = "thing_id")
        private Integer thingId;

        @JsonValue(jsonName = "namespace_id")
        private String namespaceId;

        @JsonValue(jsonName = "instance_id")
        private String instanceId;

        @JsonValue(jsonName = "nickname")
        private String nickname;

        /**
         * A ratio scaled by 100 in getEquipmentHealthPercentage. The store filters treat any value
         * below 0.95 as low.
         */
        @JsonValue(jsonName = "oee")
        private Double oee;

        @JsonValue(jsonName = "disable_alarm_status")
        private String disableAlarmStatus;

        @JsonValue(jsonName = "location")
        private Point location;

        /**
         * Has no JsonValue mapping. StoreMap.getStoreEquipmentHealthWithOpenDoors writes the
         * owning module's typeId here; until then it is 0.
         */
        private int moduleTypeId;

        @JsonValue(jsonName = "device")
        private SMDevice device;

        @JsonValue(jsonName = "product")
        private SMProduct product;

        /**
         * Has no JsonValue mapping and is set here only through setAlarmType and
         * StoreMap.setThingAlarmType. It is separate from the device's alarmType, which
         * getDeviceAlarmType and isDisabled read instead.
         */
        private String alarmType;

        // List of valid alarm types
        private final List<String> alarmTypesList = Arrays.asList("break", "critical_temperature", "temperature_attention", "open_door", "turned_off", "alarm_disabled", "defrost");


        /**
         * @return the thingId
         */
        public Integer getThingId() {
            return thingId;
        }


        /**
         * @return the namespace id
         */
        public String getNamespaceId() {
            return namespaceId;
        }

        /**
         * @return the namespace id
         */
        public String getFormattedNamespaceId() {
            // Hyphenates only four-character ids, so "1234" becomes "12-34"; ids of any other
            // length are returned unchanged.
            if (namespaceId.length() != 4) {
                return namespaceId;
            } else {
                String left = namespaceId.substring(0, 2);
                String right = namespaceId.substring(2, 4);

                return left + "-" + right;
            }
        }


        /**
         * @return the instance id
         */
        public String getInstanceId() {
            return instanceId;
        }


        /**
         * @return the instance id formatted
         */
        public String getFormattedInstanceId() {
            return Utils.addSymbolsToInstance(instanceId, "-");
        }


        /**
         * @return the device namespace and instance id formatted
         */
        public String getFormattedDeviceNamespaceInstanceId() {
            // Returns a six-dash placeholder without a device. Otherwise it returns the device's
            // hyphenated namespace and formatted instance, separated by a space.
            if (device == null) {
                return "------";
            } else {
                return device.getFormattedNamespaceId() + " " + device.getFormattedInstanceId();
            }
        }


        /**
         * @return the nickname
         */
        public String getNickname() {
            return nickname;
        }

        /**
         * @return the name
         */
        public String getNicknameOrInstance() {
            if (nickname == null || nickname.isEmpty()) {
                return getFormattedNamespaceId() + " " + getFormattedInstanceId();
            } else {
                return nickname;
            }
        }

        /**
         * @return the location
         */
        public Point getLocation() {
            return location;
        }

        /**
         * @return the equipment health
         */
        public int getEquipmentHealthPercentage() {
            // A missing oee reads as 0 percent. Otherwise it is rounded to the nearest whole
            // percent, e.g. 0.956 becomes 95.6 and returns 96.
            if (oee == null) {
                return 0;
            } else {
                return (int) Math.round(oee * 100);
            }
        }

        /**
         * @return the disable_alarm_status
         */
        public String getDisableAlarmStatus() {
            return disableAlarmStatus;
        }

        /**
         * @return the device
         */
        public SMDevice getDevice() {
            return device;
        }

        /**
         * @return the getProduct
         */
        public SMProduct getProduct() {
            return product;
        }

        public String getAlarmType() {
            return alarmType;
        }

        public void setAlarmType(String alarmType) {
            this.alarmType = alarmType;
        }

        public int getModuleTypeId(){
            return moduleTypeId;
        }

        /**
         * A thing without a device counts as non-motion.
         */
        public boolean hasMotion() {
            if(device == null){
                return false;
            }else {
                return device.hasMotion();
            }
        }
        /**
         * @return whether the device alarm is disabled
         */
        public boolean isDisabled() {
            // True only when the device's own alarm type is "alarm_disabled"; the thing-level
            // alarmType plays no part.
            return device != null && device.alarmType.equals("alarm_disabled");
        }



        /**
         * @return the device alarm type, or "offline" when the device has not been detected in the last hour
         */
        public String getDeviceAlarmType() {
            // A missing device gives "offline".
            if(device == null){
                return "offline";
            }

            // A device counts as online when its detect timestamp plus 3,600,000 ms (one hour) is
            // later than now. A reading 59 minutes old is online, one 61 minutes old is not, and a
            // missing detect time or timestamp counts as offline.
            Boolean isOnline = device.getDetectTime() == null || device.getDetectTime().getTimestamp() == null ? false : (device.getDetectTime().getTimestamp() +3600000 > System.currentTimeMillis());

            String alarmType = device.alarmType;

            // "alarm_disabled" is reported even for an offline device. Types in the valid list map
            // to themselves, "misconfigured_defrost" maps to "defrost", and any other type maps to
            // "no_alarm".
            if(isOnline || alarmType.equals("alarm_disabled")) {

                if (alarmTypesList.contains(alarmType)) {
                    return alarmType;
                }

                if (alarmType.equals("misconfigured_defrost")) {
                    return "defrost";
                }

                return "no_alarm";
            }
            else {
                return "offline";
            }
        }

        /**
         * @return the formatted dateTime of the last detection
         */
        public String getFormattedDetectTime() {
            // Returns "--" when the device, its detect time or its timestamp is missing.
            if (device == null || device.getDetectTime() == null) {
                return "--";
            } else {
                Long timestamp = device.getDetectTime().timestamp;

                if (timestamp == null) {
                    return "--";
                } else {
                    // The age in whole seconds picks the format. Under 60 s it is a two-digit
                    // seconds string, so 7 s gives "07s atrás". Otherwise it is an absolute date
                    // and time in the default zone. A future timestamp gives a negative age, which
                    // is below 60 and takes the short form.
                    long diff = new Date().getTime() - timestamp;
                    diff = diff / 1000;
                    if (diff < 60) {
                        return String.format(Locale.getDefault(), "%02ds atrás", diff);
                    } else {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                        return sdf.format(new Date(timestamp));
                    }
                }
            }
        }

        /**
         * @return the last device humidity formatted
         */
        public String getFormattedDeviceHumidity() {
            if (device == null) {
                return "--";
            } else {
                // Formats humidityLast. getFormattedDeviceMediaHumidity below formats the humidity
                // field the same way, with a dot as the decimal separator and at most two
                // decimals.
                if (device.humidityLast == null) {
                    return "--";
                } else {
                    DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
                    symbols.setDecimalSeparator('.');
                    symbols.setGroupingSeparator(',');
                    DecimalFormat formatter = new DecimalFormat("#.##", symbols);
                    return formatter.format(device.humidityLast);
                }
            }
        }

        /**
         * @return the device humidity formatted
         */
        public String getFormattedDeviceMediaHumidity() {
            if (device == null) {
                return "--";
            } else {
                if (device.humidity == null) {
                    return "--";
                } else {
                    DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
                    symbols.setDecimalSeparator('.');
                    symbols.setGroupingSeparator(',');
                    DecimalFormat formatter = new DecimalFormat("#.##", symbols);
                    return formatter.format(device.humidity);
                }
            }
        }

    }

    /**
     * The physical device behind a thing: identifiers, current and last temperature and humidity,
     * capability flags, last detection time, and its current and past alarms.
     */
    public static class SMDevice extends StorableObject<SMDevice> {

        @JsonValue(jsonName = "device_id")
        private Integer deviceId;

        @JsonValue(jsonName = "namespace_id")
        private String namespaceId;

        @JsonValue(jsonName = "instance_id")
        private String instanceId;

        @JsonValue(jsonName = "type")
        private String type;

        @JsonValue(jsonName = "temperature")
        private Double temperature;

        @JsonValue(jsonName = "temperature_last")
        private Double temperatureLast;

        @JsonValue(jsonName = "detect_time")
        private SMDate detectTime;

        /**
         * An integer flag compared against 1 by getHasTemp, which keeps null as its own case.
         */
        @JsonValue(jsonName = "has_temp")
        private Integer hasTemp;

        @JsonValue(jsonName = "has_humidity")
        private Boolean hasHumidity;

        @JsonValue(jsonName = "humidity")
        private Double humidity;

        @JsonValue(jsonName = "humidity_last")
        private Double humidityLast;

        /**
         * An integer flag compared against 1 by hasMotion, which turns null into false.
         */
        @JsonValue(jsonName = "has_motion")
        private Integer hasMotion;

        @JsonValue(jsonName = "alarm_id")
        private Integer alarmId;

        @JsonValue(jsonName = "alarm_type")
        private String alarmType;

        @JsonValue(jsonName = "alarm_date")
        private SMDate alarmDate;

        @JsonValue(jsonName = "alarms")
        private SMAlarm[] alarms;

        /**
         * @return the device id
         */
        public Integer getDeviceId() {
            return deviceId;
        }

        /**
         * @return the namespace id
         */
        public String getNamespaceId() {
            return namespaceId;
        }

        /**
         * @return the namespace id
         */
        public String getFormattedNamespaceId() {
            if (namespaceId.length() != 4) {
                return namespaceId;
            } else {
                String left = namespaceId.substring(0, 2);
                String right = namespaceId.substring(2, 4);

                return left + "-" + right;
            }
        }

        /**
         * @return the instance id
         */
        public String getInstanceId() {
            return instanceId;
        }

        /**
         * @return the instance id
         */
        public String getFormattedInstanceId() {
            return Utils.addSymbolsToInstance(instanceId, "-");
        }

        /**
         * @return the temperature
         */
        public Double getTemperature() {
            // Substitutes 0.0 for a missing reading. Use getNullableTemperature to tell a missing
            // value from a real zero.
            if (temperature == null) {
                return 0d;
            } else {
                return temperature;
            }
        }

        /**
         * @return the temperature
         */
        public Double getTemperatureLast() {
            return temperatureLast;
        }

        /**
         * @return the temperature
         */
        public Double getNullableTemperature() {
            return temperature;
        }

        /**
         * @return the detect_time
         */
        public SMDate getDetectTime() {
            return detectTime;
        }

        /**
         * @return the alarm id
         */
        public Integer getAlarmId() {
            return alarmId;
        }

        /**
         * @return the alarm type
         */
        public String getAlarmType() {
            return alarmType;
        }

        /**
         * @return the alarm date
         */
        public SMDate getAlarmDate() {
            return alarmDate;
        }

        /**
         * @return the alarms
         */
        public SMAlarm[] getAlarms() {
            return alarms;
        }

        /**
         * @return the hasMotion
         */
        public Integer getMotion() {
            return hasMotion;
        }

        /**
         * @return the hasMotion
         */
        public Boolean hasMotion() {
            if (hasMotion == null) {
                return false;
            }

            return hasMotion == 1;
        }

        /**
         * @return the hasTemp
         */
        public Boolean getHasTemp() {
            // Three states: null when the flag is absent, true for 1, and false for any other
            // value.
            if (hasTemp == null) {
                return null;
            }

            return hasTemp == 1;
        }

        /**
         * @return the HumiditySensor
         */
        public boolean isHasHumidity() {
            // True when the humidity flag is set, or when the device type equals one specific type
            // string, which counts as humidity-capable even without the flag.
            return (hasHumidity != null && hasHumidity) || type.equals("beacon_dusun");
        }


        /**
         * @return the humidity
         */
        public Double getHumidity() {
            return humidity;
        }


        /**
         * @return the humidity last
         */
        public Double getHumidityLast() {
            return humidityLast;
        }
    }

    /**
     * One entry in a device's alarm list: its type and its start time.
     */
    public static class SMAlarm extends StorableObject<SMAlarm> {
        @JsonValue(jsonName = "alarm_type")
        private String alarmType;

        @JsonValue(jsonName = "alarm_start")
        private SMDate alarmStart;

        /**
         * @return the alarm type
         */
        public String getAlarmType() {
            return alarmType;
        }

        /**
         * @return the alarm date
         */
        public SMDate getAlarmStart() {
            return alarmStart;
        }
    }

    /**
     * Wraps a millisecond epoch timestamp sent under the JSON key "v". The online check in
     * getDeviceAlarmType compares it directly with System.currentTimeMillis.
     */
    public static class SMDate extends StorableObject<SMDate> {
        @JsonValue(jsonName = "v")
        private Long timestamp;

        /**
         * @return the timestamp
         */
        public Long getTimestamp() {
            return timestamp;
        }

        /**
         * @return the formatted timestamp
         */
        public String getFormattedTime() {
            // Formats in the JVM default time zone, so the same timestamp can print differently on
            // machines set to different zones.
            if (timestamp == null) {
                return "--";
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                return sdf.format(new Date(timestamp));
            }
        }

        public String getLocalFormattedTime() {
            return getLocalFormattedTime("dd/MM/yyyy HH:mm:ss");
        }

        /**
         * Formats with the given pattern, but in UTC whatever the default zone. Timestamp 0 always
         * prints as 01/01/1970 00:00:00 with the default pattern.
         */
        public String getLocalFormattedTime(String format) {
            if (timestamp == null) {
                return "--";
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

                return sdf.format(new Date(timestamp));
            }
        }
    }

    /**
     * The product assigned to a thing: its name, its section, and minimum and maximum temperature
     * values as nullable Doubles.
     */
    public static class SMProduct extends StorableObject<SMProduct> {
        @JsonValue(jsonName = "name")
        private String name;

        @JsonValue(jsonName = "temperature_min")
        private Double temperatureMin;

        @JsonValue(jsonName = "temperature_max")
        private Double temperatureMax;

        @JsonValue(jsonName = "section")
        private String section;

        /**
         * @return the name
         */
        public String getName() {
            return name;
        }

        /**
         * @return the min temperature
         */
        public Double getTemperatureMin() {
            return temperatureMin;
        }

        /**
         * @return the max temperature
         */
        public Double getTemperatureMax() {
            return temperatureMax;
        }


        /**
         * @return the section
         */
        public String getSection() {
            return section;
        }
    }
}
