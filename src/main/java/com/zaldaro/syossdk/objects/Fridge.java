/*
 * Describes a fridge module read from JSON: nullable Integer module and store ids, namespace and
 * instance ids, a class name, a deleted flag and the Thing array it contains.
 */
package com.zaldaro.syossdk.objects;

import com.zaldaro.syossdk.restapi.JsonValue;
import com.zaldaro.syossdk.restapi.StorableObject;

public class Fridge extends StorableObject<Fridge> {
    @JsonValue(jsonName = "module_id")
    private Integer moduleId;
    @JsonValue(jsonName = "namespace_id")
    private String namespaceId;
    @JsonValue(jsonName = "instance_id")
    private String instanceId;
    /**
     * Named className because class is a Java keyword and cannot be a field name; the annotation
     * still maps it to the JSON key class.
     */
    @JsonValue(jsonName = "class")
    private String className;
    @JsonValue(jsonName = "store_id")
    private Integer storeId;
    @JsonValue(jsonName = "deleted")
    private boolean deleted;
    @JsonValue(jsonName = "things")
    private Thing[] things;

    public Integer getModuleId() {
        return moduleId;
    }

    public String getNamespaceId() {
        return namespaceId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getClassName() {
        return className;
    }

    public Integer getStoreId() {
        return storeId;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public Thing[] getThings() {
        return things;
    }
}
