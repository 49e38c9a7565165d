package com.torrotix.drivers.rally.soap.v1_05.domain;

/**
 * A Rally project, named by its ref.
 */
public class Project extends WSObject {
}
