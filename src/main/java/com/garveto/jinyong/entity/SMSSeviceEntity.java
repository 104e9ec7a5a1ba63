package com.garveto.jinyong.entity;

/**
 * The service that issued an SMS code.
 */
public class SMSSeviceEntity {

    private String service;

    public String getService() {
        return service;
    }
}
