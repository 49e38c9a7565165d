package com.torrotix.drivers.rally.soap.v1_05.domain;

/**
 * A Rally workspace, named by its ref.
 */
public class Workspace extends WSObject {
}
