/*
 * Holds one store's map: a tile image path that is joined to the host address, the tile origin and
 * scale, and an array of modules that each carry an array of things. The lookups and nickname
 * updates walk the modules and their things in order and act on the first match. They edit the
 * shared objects in place, so every holder of this map sees the change. Inside this class the name
 * Thing means the nested Thing class, not the separate Thing type in the same package. The lookup
 * and update methods expect modules, and each module's things, to be non-null.
 */
package com.zaldaro.syossdk.objects;

import com.zaldaro.syossdk.Utils;

/**
 * Store map data: tile image, origin, scale and the modules placed on it.
 */
public class StoreMapData {
    public int storeId;
    public String tileAddress;
    public StoreMap.Point tileOrigin;
    public Double scaleCalc;
    public Module[] modules;


    public String getTileAddress() {
        return tileAddress;
    }

    /**
     * Builds the full address by putting Utils.HOST_URL in front of the stored path, with no
     * separator added between them.
     */
    public String getMapImageAddress() {
        return Utils.HOST_URL + tileAddress;
    }

    public StoreMap.Point getTileOrigin() {
        return tileOrigin;
    }

    public Double getScaleCalc() {
        return scaleCalc;
    }

    public Module[] getModules() {
        return modules;
    }

    /**
     * Returns the first module with the given id, or null when none matches; if ids repeat, later
     * modules with that id are never reached.
     */
    public Module getModule(int moduleId) {
        for(Module m : this.getModules()) {
            if(m.moduleId == moduleId) {
                return m;
            }
        }
        return null;
    }

    /**
     * Scans the things of every module and returns the module that holds the first thing with this
     * id, or null if no module has it.
     */
    public Module getModuleWithThing(int thingId) {
        for(Module m : this.getModules()) {
            for(Thing t : m.things) {
                if(t.id == thingId) {
                    return m;
                }
            }
        }
        return null;
    }

    /**
     * Sets the nickname only on the first module with this id and then stops; an unknown id
     * changes nothing.
     */
    public void updateModuleNickname(int moduleId, String nickname) {
        for(Module m : this.getModules()) {
            if(m.moduleId == moduleId) {
                m.nickname = nickname;
                return;
            }
        }
    }

    /**
     * Only modules whose id matches are searched. The first matching thing inside them is renamed
     * and the method returns, so an unknown module id or thing id changes nothing.
     */
    public void updateThingNickname(int moduleId, int thingId, String nickname) {
        for(Module m : this.getModules()) {
            if(m.moduleId == moduleId) {
                for(Thing t : m.things) {
                    if(t.id == thingId) {
                        t.nickname = nickname;
                        return;
                    }
                }
            }
        }
    }

    public static class Module  {
        public int moduleId;
        public String nickname;
        public String namespaceId;
        public String instanceId;
        public String typeName;
        public StoreMap.Point[] location;
        public String colorString;
        public boolean useCircleMarker;
        public boolean showDeviceIdInsteadThingId;
        public Thing[] things;

        public int getModuleId() {
            return moduleId;
        }

        /**
         * Falls back to namespaceId and instanceId joined by a space when no nickname is set; for
         * example, namespace A1 and instance B2 give A1 B2, and a null part prints as null.
         */
        public String getNickname() {
            if(nickname == null || nickname.isEmpty()) {
                return namespaceId + " " + instanceId;
            }
            return nickname;
        }

        public String getTypeName() {
            return typeName;
        }

        public StoreMap.Point[] getLocation() {
            return location;
        }

        public String getColorString() {
            return colorString;
        }

        public boolean isUseCircleMarker() {
            return useCircleMarker;
        }

        public boolean isShowDeviceIdInsteadThingId() {
            return showDeviceIdInsteadThingId;
        }

        public Thing[] getThings() {
            return things;
        }

        /**
         * Returns the first thing with this id in this module, or null when there is none.
         */
        public Thing getThing(int thingId) {
            for(Thing t : things) {
                if (t.id == thingId) {
                    return t;
                }
            }
            return null;
        }

        /**
         * Narrows this module to a single thing. When the id is found, things is replaced by a
         * one-element array holding it and true is returned; otherwise things stays as it was and
         * false is returned. The module object is shared with the enclosing map data, so later
         * lookups through it see only the kept thing.
         */
        public boolean setModuleWithThing(int thingId) {
            Thing t = null;
            for(Thing tt : things) {
                if (tt.id == thingId) {
                    t = tt;
                    break;
                }
            }
            if(t == null) {
                return false;
            }
            this.things = new Thing[]{t};
            return true;
        }

    }

    public static class Thing {
        public int id;
        public String nickname;
        public String namespaceId;
        public String instanceId;
        public StoreMap.Point location;
        public boolean isDoor;
        public String alarmType;
        public String disabledStatus;
        public String section;
        public String temperature;
        public String product;
        public String deviceNamespaceId;
        public String deviceInstanceId;

        public int getId() {
            return id;
        }

        /**
         * Uses the same fallback as the module nickname: the namespace and instance ids separated
         * by a space when nickname is null or empty.
         */
        public String getNickname() {
            if(nickname == null || nickname.isEmpty()) {
                return namespaceId + " " + instanceId;
            }
            return nickname;
        }

        public StoreMap.Point getLocation() {
            return location;
        }

        public String getDeviceNamespaceId() {
            return deviceNamespaceId;
        }

        public String getDeviceInstanceId() {
            return deviceInstanceId;
        }

        /**
         * Builds a display name from the device namespace and instance ids. A namespace of four
         * characters is split in half with a dash, any other non-empty one is kept as it is, and
         * either is followed by " : ", so namespace ABCD gives the prefix AB-CD : . With a null or
         * empty namespace, only the instance part is returned, after Utils.addSymbolsToInstance
         * has processed it with a dash.
         */
        public String getFormattedDeviceName() {
            String fullDeviceNamespaceIdName = "";
            if(deviceNamespaceId != null && !deviceNamespaceId.isEmpty()) {
                if(deviceNamespaceId.length() == 4) { //Add a - in the middle: (ex: 0C70 -> 0C-70)
                    fullDeviceNamespaceIdName += deviceNamespaceId.substring(0,2) + "-";
                    fullDeviceNamespaceIdName += deviceNamespaceId.substring(2,4);
                } else
                    fullDeviceNamespaceIdName += deviceNamespaceId;
                fullDeviceNamespaceIdName += " : ";
            }
            fullDeviceNamespaceIdName += Utils.addSymbolsToInstance(deviceInstanceId,"-");
            return fullDeviceNamespaceIdName;
        }

        public String getTemperature() {
            return temperature;
        }

        public String getAlarmType() {
            return alarmType;
        }

        public String getProduct() {
            return product;
        }

        public String getSection() {
            return section;
        }

        public boolean isDoor() {
            return isDoor;
        }

        /**
         * The color is worked out from alarmType by Utils.getAlarmColor each time; it is not
         * stored.
         */
        public String getColorString() {
            return Utils.getAlarmColor(alarmType);
        }

        /**
         * alarmType must be non-null. For alarm_disabled the separate disabledStatus is returned;
         * any other type T gets a suffix and becomes T_title.
         */
        public String getStatus() {
            if(alarmType.equals("alarm_disabled"))
                return disabledStatus;
            else
                return alarmType + "_title";
        }
    }
}
