package com.torrotix.devilfish.client;

import java.io.Serializable;

/**
 * Where a client reaches a service.
 */
public interface ServiceEndpoint extends Serializable {
}
