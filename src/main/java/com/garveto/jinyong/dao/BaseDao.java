package com.garveto.jinyong.dao;

import java.io.Serializable;

/**
 * Base of the server's records.
 */
public class BaseDao implements Serializable {


}
