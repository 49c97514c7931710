/*
 * An empty Serializable root type, so its subclasses can be Java-serialized.
 */
package com.torvidex.base;

import java.io.Serializable;

public class Base implements Serializable {

}
