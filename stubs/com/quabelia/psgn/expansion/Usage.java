/*
 * Part of the working replacement for the PSGN SDK's expansions (no registry serves it): one usage
 * of an expansion, as its catalogue entry gives it; it prints as that JSON.
 */
package com.quabelia.psgn.expansion;

import org.json.JSONObject;

public class Usage {

    private final JSONObject usage;

    Usage(JSONObject usage) {
        this.usage = usage;
    }

    @Override
    public String toString() {
        return usage.toString();
    }
}
