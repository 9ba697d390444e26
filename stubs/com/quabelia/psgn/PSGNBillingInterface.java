/*
 * Part of the working replacement for the PSGN game-network SDK (no registry serves it): the
 * callback through which the store answers purchases and restores.
 */
package com.quabelia.psgn;

import java.util.HashMap;

public interface PSGNBillingInterface {

    void onCancel(HashMap<String, Object> values);

    void onFail(HashMap<String, Object> values);

    void onRestore(HashMap<String, Object> values);

    void onSuccess(HashMap<String, Object> values);
}
