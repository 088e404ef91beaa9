/* Stand-in for the host platform: fresh ids from the store. */
package kd.bos.orm;

import host.Store;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entity) {
        return Store.newId();
    }
}
