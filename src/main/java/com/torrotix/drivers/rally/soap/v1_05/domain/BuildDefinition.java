package com.torrotix.drivers.rally.soap.v1_05.domain;

/**
 * A Rally build definition, named by its ref.
 */
public class BuildDefinition extends WSObject {
}
