package com.torrotix.drivers.rally.soap.v1_05.domain;

/**
 * What the service's read returns: any of the domain objects below, which all extend it.
 */
public class WSObject extends DomainObject {
}
