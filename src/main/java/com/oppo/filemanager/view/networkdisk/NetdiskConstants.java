/*
 * Three public string constants, each equal to its own name in lower case.
 */
package com.oppo.filemanager.view.networkdisk;

public class NetdiskConstants {
	public static final String NETDISK_PATH = "netdisk_path";
    public static final String PICKED_PATH = "picked_path";
    public static final String PICKED_POSITION = "picked_position";   
}
