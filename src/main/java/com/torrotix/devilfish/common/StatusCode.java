package com.torrotix.devilfish.common;

/**
 * The status that answers each unit of the dvlf protocol.
 */
public enum StatusCode {
    OK,
    INTERNAL_ERROR,
    SERVICE_NOT_FOUND,
    SERVICE_METHOD_NOT_FOUND
}
