/*
 * Wraps the bundle list and holds no logic; a list that is never set is null.
 */
package com.garveto.jinyong.to;

import java.util.List;

/**
 * The bundles of the DM book store (GET /bundles).
 */
public class BundleListTo {

    private List<BundlesTo> bundles;

    public List<BundlesTo> getBundles() {
        return bundles;
    }
}
