package com.baidu.location;

/**
 * 百度定位 LocationClientOption 的替身（该 SDK 无处可取）：LocationClient 的设置。
 * 替身用到 openGps（是否用 GPS）、isNeedAddress（是否查地址）和 scanSpan（定位间隔，
 * 小于 1000 毫秒只定位一次）；其余设置只记下：坐标不做坐标系转换，按系统给出的原样上报。
 */
public class LocationClientOption {

	boolean openGps = false;
	boolean isNeedAddress = false;
	int scanSpan = 0;
	boolean needDeviceDirect = false;
	String addrType = null;
	String coorType = null;
	int priority = 0;
	String prodName = null;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
		this.needDeviceDirect = needDeviceDirect;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}
}
