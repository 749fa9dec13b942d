/*
 * Callback through which PTCRegistration delivers a recipient's field definitions, or null when
 * the operation yields no recipient.
 */
package com.vellaria.transflodocscan.api.registration;

import com.vellaria.transflodocscan.api.base.PTCListener;
import com.vellaria.transflodocscan.api.entity.PTCRecipientDefinition;

public interface PTCRecipientDefinitionListener extends PTCListener {

    void onRecipientDefinition(PTCRecipientDefinition definition);

}
