/*
 * Wraps a single url string; it is not java.net.URL, so files that use both must qualify one of
 * them.
 */
package com.garveto.jinyong.dao;

/**
 * A file's address, from POST /download and GET /today/current_section.
 */
public class URL {

    private String url;

    public String getUrl() {
        return url;
    }
}
