package com.baidu.mapapi.map;

/**
 * 百度地图 MyLocationData 的替身（该 SDK 无处可取）：交给地图的我的位置数据，用 Builder 构造。
 */
public class MyLocationData {

	public final double latitude;
	public final double longitude;
	/** 精度半径（米） */
	public final float accuracy;
	/** 方向，顺时针 0-360 */
	public final float direction;

	MyLocationData(double latitude, double longitude, float accuracy, float direction) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
		this.direction = direction;
	}

	public static class Builder {

		private double latitude = 0;
		private double longitude = 0;
		private float accuracy = 0;
		private float direction = 0;

		public Builder latitude(double latitude) {
			this.latitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			this.longitude = longitude;
			return this;
		}

		public Builder accuracy(float accuracy) {
			this.accuracy = accuracy;
			return this;
		}

		public Builder direction(float direction) {
			this.direction = direction;
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(latitude, longitude, accuracy, direction);
		}
	}
}
