/*
 * Part of the working replacement for the PSGN game-network SDK (no registry serves it): the
 * callback through which the SDK answers a request.
 */
package com.quabelia.psgn;

import java.util.HashMap;

public interface PSGNHandler {

    void onComplete(HashMap<String, Object> values);

    void onFail(HashMap<String, Object> values);
}
