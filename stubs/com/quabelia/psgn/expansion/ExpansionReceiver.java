/*
 * Part of the working replacement for the PSGN SDK's expansions (no registry serves it): the
 * callback through which a server call answers.
 */
package com.quabelia.psgn.expansion;

public interface ExpansionReceiver {

    void receiveExpansions(PSGNExpansion[] expansions);

    void cantReceiveExpansions();
}
