package com.torvidex.bean;

import java.io.Serializable;

/** The certification centre's data (LaunchActivity); its steps are read from AuthBean. */
public class LaunchBean implements Serializable {
}
