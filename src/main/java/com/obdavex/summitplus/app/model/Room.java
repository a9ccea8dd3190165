/*
 * Serializable room record holding id, name, maximum capacity and the place name as text, all set
 * once in the constructor.
 */
package com.obdavex.summitplus.app.model;

import java.io.Serializable;

/**
 * 演讲房间类
 *
 */
public class Room implements Serializable {

	private static final long serialVersionUID = 1L;
	/**房间id*/
	private int roomuid;
	/**房间名称*/
	private String name;
	/**最大容纳量*/
	private int maxcapacity;
	/**所在地点*/
	private String place;

	public Room(int roomuid, String name, int maxcapacity, String place) {
		this.roomuid = roomuid;
		this.name = name;
		this.maxcapacity = maxcapacity;
		this.place = place;
	}
}
