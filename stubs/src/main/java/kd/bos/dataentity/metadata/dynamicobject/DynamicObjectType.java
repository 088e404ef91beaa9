// Stand-in for the host platform: the type of a DynamicObject; its properties are the keys
// the object holds.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicObjectType {

    private final String name;
    private DynamicObject owner;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public void bind(DynamicObject object) {
        this.owner = object;
    }

    public String getName() {
        return name;
    }

    public List<IDataEntityProperty> getProperties() {
        List<IDataEntityProperty> properties = new ArrayList<>();
        if (owner != null) {
            for (String key : owner.getValues().keySet()) {
                properties.add(() -> key);
            }
        }
        return properties;
    }
}
