/* Replaces the sibling module kd.tsc.tsrbd: data locks kept in the host's lock table. */
package kd.tsc.tsrbd.business.domain.common.service;

import kd.bos.servicehelper.MutexServiceHelper;

public class TscMutexHelper {

    /** Drops the current user's lock of the operation on the row. */
    public static void releaseMutex(String entity, Long id, String operation) {
        MutexServiceHelper.release(entity, id, operation);
    }
}
